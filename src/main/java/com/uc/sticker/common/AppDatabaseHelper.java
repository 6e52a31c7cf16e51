package com.uc.sticker.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLiteOpenHelper that opens its database for writing when it is created and keeps it in
 * openDatabase for the subclass's queries.
 */
public abstract class AppDatabaseHelper extends SQLiteOpenHelper {

    protected SQLiteDatabase openDatabase;

    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        openDatabase = getWritableDatabase();
    }
}
