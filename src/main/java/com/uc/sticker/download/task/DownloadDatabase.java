/*
 * Stores download tasks, their byte-range segments and downloaded sticker specials in a SQLite
 * database reached through a lazily created singleton. Callers turn a DownloadTask or
 * DownloadSegment into column values with the static to...Values helpers and write them with the
 * insert, save and update methods. The query methods rebuild objects by handing their cursors to
 * parseTasks, parseTaskMap or parseSpecials. A task and its segments are linked only by the shared
 * unique_id column, which holds the task's getUrl value. Write methods return 0 on success and -2
 * when an exception is caught, and mostly -1 when an insert failed or no row matched; queries that
 * return objects give null when an exception is caught.
 */
package com.uc.sticker.download.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.uc.sticker.bean.DownloadStickerSpecial;
import com.uc.sticker.common.AppDatabaseHelper;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadDatabase extends AppDatabaseHelper {
    private static final String TAG = DownloadDatabase.class.getSimpleName();
    /**
     * Table holding one row per task. The ALTER statements in createTables name this table
     * literally rather than through this field, so the two must stay equal.
     */
    public static String taskTable = "dowload_task";
    /**
     * Table holding the segments of each task, linked to the task by unique_id and numbered by
     * segId.
     */
    public static String segTable = "dowload_seg";
    /**
     * Shared instance built by getInstance; the constructor is private, so getInstance is the only
     * way to obtain one.
     */
    private static DownloadDatabase instance = null;

    /**
     * Each task getter is written to a fixed column, and parseTasks and parseTaskMap read that
     * same column back into the matching setter (unique_id to setUrl, download_url to setDownloadUrl,
     * and so on). These three methods must change together. unique_id is the key that every task
     * update and delete matches on.
     */
    public static ContentValues toTaskValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("unique_id", task.getUrl());
        values.put("download_url", task.getDownloadUrl());
        values.put("local_path", task.getFilePath());
        values.put("temp_path", task.getTempFilePath());
        values.put("icon_url", task.getHash());
        values.put("show_name", task.getName());
        values.put("file_size", task.getFileSize());
        values.put("download_size", task.getDownloadedSize());
        values.put("res_type", task.getUpdateType());
        values.put("state", task.getStatus());
        values.put("time", task.getLastUpdateTime());
        values.put("err_code", task.getErrorCode());
        values.put("bp_support", task.isResumable());
        values.put("extend_map", task.toExtendString());
        values.put("picture_url", task.desc);
        values.put("thumb_picture_url", task.category);
        values.put("stat_picture_url", task.shareUrl);
        values.put("share_home_url", task.appTitle);
        values.put("url_tag", task.iconUrl);
        values.put("update_time", task.updateTime);
        values.put("email", task.email);
        values.put("res_size", task.resSize);
        values.put("name", task.stickerName);
        values.put("share_type", task.shareType);
        values.put("share_time", task.sortKey);
        values.put("download_single", task.downloadSingle);
        values.put("share_special_id", task.shareSpecialId);
        values.put("share_short_url", task.extra);
        values.put("sticker_id", task.stickerId);
        values.put("silence_download", task.silentSticker ? 1 : 0);
        return values;
    }

    /**
     * The segment table's columns are, in order, _id, unique_id, segId, offset, segSize,
     * downloadSize and state. querySegments and querySegmentsGrouped read them back by those
     * positions 0 to 6, so offset carries getStart, segSize carries getSize and downloadSize
     * carries getDownloaded.
     */
    public static ContentValues toSegmentValues(DownloadSegment segment) {
        ContentValues values = new ContentValues();
        values.put("unique_id", segment.getUrl());
        values.put("segId", segment.getSegId());
        values.put("offset", segment.getStart());
        values.put("segSize", segment.getSize());
        values.put("downloadSize", segment.getDownloaded());
        values.put("state", segment.getState());
        return values;
    }

    private DownloadDatabase(Context context) {
        // Opens the database file named "downloader" at schema version 2. With SQLiteOpenHelper
        // semantics, a new file runs onCreate and a file at version 1 runs onUpgrade.
        super(context, "downloader", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // These fifteen columns take positions 0 to 14, _id through extend_map. parseTasks and
        // parseTaskMap read them by those fixed indexes, so a column inserted here would shift
        // every later read.
        sb.append("CREATE TABLE ").append(taskTable).append("(").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("unique_id").append(" TEXT, ").append("download_url").append(" TEXT, ").append("local_path").append(" TEXT, ").append("temp_path").append(" TEXT, ").append("icon_url").append(" TEXT, ").append("show_name").append(" TEXT, ")
                .append("file_size").append(" INTEGER, ").append("download_size").append(" INTEGER, ").append("res_type").append(" INTEGER, ").append("state").append(" INTEGER, ").append("time").append(" BIGINT, ").append("err_code").append(" INTEGER, ").append("bp_support").append(" BOOLEAN, ").append("extend_map").append(" TEXT);");
        Log.i("dbtrace", taskTable + ":" + sb.toString());
        db.execSQL(sb.toString());
        sb.delete(0, sb.length());
        // The seven segment columns defined here are the positions 0 to 6 that the segment readers
        // use.
        sb.append("CREATE TABLE ").append(segTable).append("(").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("unique_id").append(" TEXT, ").append("segId").append(" INTEGER, ").append("offset").append(" INTEGER, ").append("segSize").append(" INTEGER, ").append("downloadSize").append(" INTEGER, ").append("state").append(" INTEGER);");
        Log.i("dbtrace", segTable + ":" + sb.toString());
        db.execSQL(sb.toString());
        sb.delete(0, sb.length());
        // A fresh install runs the same version-2 step that an upgrade runs, so both reach one
        // schema. The ALTERs append their columns after extend_map, which leaves indexes 0 to 14
        // unchanged.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs each step after oldVersion up to newVersion in turn. For example, oldVersion 1 and
        // newVersion 2 start at newVer 2, call migrateToVersion(db, 2), then stop when newVer
        // becomes 3.
        int newVer = oldVersion + 1;
        while (newVer <= newVersion) {
            migrateToVersion(db, newVer);
            newVer = newVer + 1;
        }
    }

    private void migrateToVersion(SQLiteDatabase db, int newVer) {
        // Only version 2 has a step; any other version number passes through the switch without
        // changing the schema.
        switch (newVer) {
            case 2:
                createTables(db);
                break;
        }
    }

    private void createTables(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // Creates the special table with columns id, download_sticker_special_icon, download_time
        // and name, in that order. parseSpecials reads them as positions 0 to 3, and id is the
        // primary key, so two specials cannot share an id.
        sb.append("CREATE TABLE ").append("download_sticker_special").append("(").append("id").append(" INTEGER NOT NULL PRIMARY KEY UNIQUE, ").append("download_sticker_special_icon").append(" TEXT ,").append("download_time").append(" INTEGER ,").append("name").append(" TEXT);");
        Logger.logDebug(TAG, sb.toString());
        db.execSQL(sb.toString());
        sb.delete(0, sb.length());

        // SQLite rejects ADD COLUMN for a name that already exists, so these statements can run
        // only once per database. The columns are declared TEXT or INTEGER here, whatever Java
        // type toTaskValues writes into them.
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN picture_url TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN thumb_picture_url TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN stat_picture_url TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN share_home_url TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN url_tag TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN update_time TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN email TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN res_size TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN name TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN share_type TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN share_time TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN download_single TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN share_special_id INTEGER;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN share_short_url TEXT;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN sticker_id INTEGER;");
        db.execSQL("ALTER TABLE dowload_task ADD COLUMN silence_download INTEGER;");
    }

    /**
     * Maps a special onto the four columns of download_sticker_special, the inverse of
     * parseSpecials.
     */
    private ContentValues specialToValues(DownloadStickerSpecial special) {
        ContentValues cv = new ContentValues();
        cv.put("id", special.id);
        cv.put("download_sticker_special_icon", special.stickerSpecialIconUrl);
        cv.put("download_time", special.downloadTime);
        cv.put("name", special.name);
        return cv;
    }

    /**
     * Double-checked creation inside a lock on the class keeps two threads from both building an
     * instance. The application context is used, so the instance is not tied to any activity.
     */
    public static DownloadDatabase getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase(StickerApp.getAppContext());
                }
            }
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * On success, the new row id is stored on the task through setRowId and the method returns 0.
     * A failed insert returns -1 and leaves the task's row id untouched.
     */
    public int insertTask(DownloadTask task) {
        int ret = 0;
        try {
            ContentValues cv_task = toTaskValues(task);
            // SQLiteDatabase.insert reports failure as -1 instead of throwing. unique_id has no
            // UNIQUE constraint, so inserting the same task twice creates two rows.
            long offset = openDatabase.insert(taskTable, null, cv_task);
            if (offset == -1) {
                ret = -1;
            } else {
                task.setRowId(offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        }
        return ret;
    }

    /**
     * Returns -1 when the insert fails, which also covers a special whose id is already stored,
     * because id is the primary key.
     */
    public int insertSpecial(DownloadStickerSpecial special) {
        int ret = 0;
        try {
            ContentValues cv_special = specialToValues(special);
            long rowId = openDatabase.insert("download_sticker_special", null, cv_special);
            if (rowId == -1) {
                ret = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        }
        return ret;
    }

    /**
     * Clears every special. An empty table deletes zero rows and so returns -1, even though
     * nothing went wrong.
     */
    public int deleteAllSpecials() {
        int ret = 0;
        try {
            int rows = openDatabase.delete("download_sticker_special", null, null);
            if (rows <= 0) {
                ret = -1;
            }
        } catch (Exception e) {
            ret = -2;
        }
        return ret;
    }

    /**
     * Removes only task rows whose unique_id equals url; that task's segment rows stay until
     * deleteSegments is called with the same url.
     */
    public int deleteTask(String url) {
        int ret = 0;
        try {
            int rows = openDatabase.delete(taskTable, "unique_id=?", new String[]{String.valueOf(url)});
            if (rows <= 0) {
                ret = -1;
            }
        } catch (Exception e) {
            ret = -2;
        }
        return ret;
    }

    /**
     * Rewrites every mapped column of the rows whose unique_id equals the task's getUrl. If no
     * such row exists it returns -1 and does not insert one, so a task must first pass through
     * insertTask.
     */
    public int saveTask(DownloadTask task) {
        int ret = 0;
        try {
            int rows = openDatabase.update(taskTable, DownloadDatabase.toTaskValues(task), "unique_id=?", new String[]{String.valueOf(task.getUrl())});
            if (rows <= 0) {
                ret = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        }
        return ret;
    }

    /**
     * Each of these one-purpose updaters fills a ContentValues with only the columns it changes
     * and delegates to updateTask.
     */
    public int updateDownloadSize(String url, int downloadSize) {
        ContentValues cv = new ContentValues();
        cv.put("download_size", downloadSize);
        return updateTask(url, cv);
    }

    public int updateTaskState(String url, int state, int err, String extend) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        cv.put("err_code", err);
        cv.put("extend_map", extend);
        return updateTask(url, cv);
    }

    public int updateFileSize(String url, int fileSize, boolean bpSupport, String extend) {
        ContentValues cv = new ContentValues();
        cv.put("file_size", fileSize);
        cv.put("bp_support", bpSupport);
        cv.put("extend_map", extend);
        return updateTask(url, cv);
    }

    /**
     * Only the keys present in values change; all other columns keep their stored values. Every
     * row with that unique_id is updated, and matching none returns -1.
     */
    public int updateTask(String url, ContentValues values) {
        int ret = 0;
        try {
            int rows = openDatabase.update(taskTable, values, "unique_id=?", new String[]{String.valueOf(url)});
            if (rows <= 0) {
                ret = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        }
        return ret;
    }

    public int updateDownloadUrl(String url, String downloadUrl) {
        ContentValues cv = new ContentValues();
        cv.put("download_url", downloadUrl);
        return updateTask(url, cv);
    }


    /**
     * Deletes all segments of one task. A task that has no segments returns -1.
     */
    public int deleteSegments(String url) {
        int ret = 0;
        try {
            int rows = openDatabase.delete(segTable, "unique_id=?", new String[]{String.valueOf(url)});
            if (rows <= 0) {
                ret = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        }
        return ret;
    }

    /**
     * All deletes run in one transaction. An empty list commits nothing and returns 0.
     */
    public int deleteTasks(List<DownloadTask> uniqs) {
        int ret = 0;
        try {
            openDatabase.beginTransaction();
            for (DownloadTask task : uniqs) {
                if (openDatabase.delete(taskTable, "unique_id=?", new String[]{String.valueOf(task.getUrl())}) <= 0) {
                    // Returning here skips setTransactionSuccessful, so the finally block's
                    // endTransaction rolls back the deletes already made for earlier tasks in the
                    // list.
                    return -1;
                }
            }
            openDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        } finally {
            openDatabase.endTransaction();
        }
        return ret;
    }

    /**
     * The single insert is wrapped in a transaction, and the row id is set on the segment before
     * the commit.
     */
    public int insertSegment(DownloadSegment segment) {
        int ret = 0;
        try {
            openDatabase.beginTransaction();
            ContentValues cv_segs = toSegmentValues(segment);
            long rowId = openDatabase.insert(segTable, null, cv_segs);
            if (rowId == -1) {
                // This early return skips setTransactionSuccessful, so endTransaction in the
                // finally block rolls the transaction back.
                return -1;
            }
            segment.setRowId(rowId);
            openDatabase.setTransactionSuccessful();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        } finally {
            openDatabase.endTransaction();
        }
        return ret;
    }

    /**
     * All or nothing: one failed insert rolls back the whole list. Each segment receives its row
     * id through setRowId as it is inserted.
     */
    public int insertSegments(List<DownloadSegment> segments) {
        int ret = 0;
        try {
            openDatabase.beginTransaction();
            for (DownloadSegment segment : segments) {
                ContentValues cv_segs = toSegmentValues(segment);
                long rowId = openDatabase.insert(segTable, null, cv_segs);
                if (rowId == -1) {
                    return -1;
                }
                segment.setRowId(rowId);
            }
            openDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        } finally {
            openDatabase.endTransaction();
        }
        return ret;
    }

    /**
     * Rewrites all columns of each segment in one transaction, matching rows by the bound
     * unique_id and by segId, which is written into the clause as an int.
     */
    public int updateSegments(List<DownloadSegment> segments) {
        int ret = 0;
        try {
            openDatabase.beginTransaction();
            for (DownloadSegment segment : segments) {
                ContentValues cv_segs = toSegmentValues(segment);
                int rows = openDatabase.update(segTable, cv_segs, "unique_id=? and segId=" + segment.getSegId(), new String[]{String.valueOf(segment.getUrl())});
                if (rows == -1) {
                    return -1;
                }
            }
            openDatabase.setTransactionSuccessful();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        } finally {
            openDatabase.endTransaction();
        }
        return ret;
    }

    /**
     * Updates the columns given in cv for the one segment matched by url and segId, returning -1
     * when no row matches.
     */
    public int updateSegment(String url, int segId, ContentValues cv) {
        int ret = 0;
        try {
            int rows = openDatabase.update(segTable, cv, "unique_id=? and segId=" + segId, new String[]{String.valueOf(url)});
            if (rows <= 0) {
                ret = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        }
        return ret;
    }

    /**
     * Writes the given value into the segSize column of the matched segment.
     */
    public int updateSegmentSize(String url, int segId, int downloadSize) {
        ContentValues cv = new ContentValues();
        cv.put("segSize", downloadSize);
        return updateSegment(url, segId, cv);
    }

    /**
     * Returns every task keyed by its unique_id. The finally block closes the cursor only after
     * parseTaskMap has read it to the end, so no row is lost.
     */
    public android.support.v4.util.ArrayMap<String, DownloadTask> queryAllTasks() {
        Cursor cursor = null;
        android.support.v4.util.ArrayMap<String, DownloadTask> taskMap = null;
        try {
            cursor = openDatabase.rawQuery("select * from " + taskTable, null);
            return parseTaskMap(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return taskMap;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Parses the matching rows into a map and looks url up in it. A url with no row therefore
     * yields null, the same as a caught exception.
     */
    public DownloadTask queryTask(String url) {
        Cursor cursor = null;
        DownloadTask task = null;
        try {
            cursor = openDatabase.rawQuery("select * from " + taskTable + " where unique_id = ?", new String[]{String.valueOf(url)});
            android.support.v4.util.ArrayMap<String, DownloadTask> tasks = parseTaskMap(cursor);
            task = tasks.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return task;
    }

    /**
     * Pages through tasks whose download_single is 1 and silence_download is 0, newest time first.
     * For example, offset 20 and limit 10 return the 21st to the 30th such task. A row whose
     * silence_download is NULL does not match =0.
     */
    public List<DownloadTask> querySingleTasks(int offset, int limit) {
        Cursor cursor = null;
        List<DownloadTask> taskList = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(taskTable).append(" WHERE ").append("download_single").append("=" + 1 + " AND ").append("silence_download").append("=" + 0 + " ").append(" ORDER BY ").append("time").append(" DESC LIMIT ").append(limit).append(" OFFSET ").append(offset);
            cursor = openDatabase.rawQuery(sb.toString(), null);
            taskList = parseTasks(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return taskList;
    }

    /**
     * Pages through tasks of one share_type ordered by share_time descending, the column that
     * toTaskValues fills from sortKey. The type is bound as a parameter, and String.valueOf turns
     * a null type into the text "null".
     */
    public List<DownloadTask> queryTasksByShareType(String type, int offset, int limit) {
        Cursor cursor = null;
        List<DownloadTask> taskList = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(taskTable).append(" WHERE ").append("share_type").append("=? ").append("ORDER BY ").append("share_time").append(" DESC LIMIT ").append(limit).append(" OFFSET ").append(offset);
            cursor = openDatabase.rawQuery(sb.toString(), new String[]{String.valueOf(type)});
            taskList = parseTasks(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return taskList;
    }

    /**
     * Counts the rows through the cursor of a full select and returns 0 when an exception is
     * caught.
     */
    public int countTasksByShareType(String type) {
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(taskTable).append(" WHERE ").append("share_type").append("=?");
            cursor = openDatabase.rawQuery(sb.toString(), new String[]{String.valueOf(type)});
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Pages through tasks of one special. There is no ORDER BY clause, so the query itself does
     * not fix the order of a page.
     */
    public List<DownloadTask> queryTasksBySpecialId(int specialId, int offset, int limit) {
        Cursor cursor = null;
        List<DownloadTask> taskList = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(taskTable).append(" WHERE ").append("share_special_id").append("=" + specialId).append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
            cursor = openDatabase.rawQuery(sb.toString(), null);
            taskList = parseTasks(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return taskList;
    }

    /**
     * Selects by the primary key, so at most one row comes back; when none does, null is returned.
     */
    public DownloadStickerSpecial querySpecial(int specialId) {
        Cursor cursor = null;
        DownloadStickerSpecial special = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append("download_sticker_special").append(" WHERE  ").append("id").append("=").append(specialId);
            cursor = openDatabase.rawQuery(sb.toString(), null);
            List<DownloadStickerSpecial> list = parseSpecials(cursor);
            if (list != null && list.size() > 0) {
                special = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return special;
    }

    /**
     * Pages through specials with the most recent download_time first.
     */
    public List<DownloadStickerSpecial> querySpecials(int offset, int limit) {
        Cursor cursor = null;
        List<DownloadStickerSpecial> specials = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append("download_sticker_special").append(" ORDER BY ").append("download_time").append(" DESC LIMIT ").append(limit).append(" OFFSET ").append(offset);
            cursor = openDatabase.rawQuery(sb.toString(), null);
            specials = parseSpecials(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return specials;
    }

    /**
     * Reads every segment and groups them by unique_id, keeping cursor order within each group. An
     * empty table yields an empty map, while a caught exception yields null.
     */
    public android.support.v4.util.ArrayMap<String, CopyOnWriteArrayList<DownloadSegment>> querySegmentsGrouped() {
        Cursor cursor = null;
        try {
            cursor = openDatabase.rawQuery("select * from " + segTable, null);
            android.support.v4.util.ArrayMap<String, CopyOnWriteArrayList<DownloadSegment>> segMap = new android.support.v4.util.ArrayMap<>();
            while (cursor.moveToNext()) {
                DownloadSegment segment = new DownloadSegment();
                // Column 0 is the row id, which insertSegment also stores through setRowId.
                segment.setRowId((long) cursor.getInt(0));
                segment.setUrl(cursor.getString(1));
                segment.setSegId(cursor.getInt(2));
                // Values are read by column position, not by name: 3 is offset, 4 is segSize, 5 is
                // downloadSize and 6 is state.
                segment.setDownloaded(cursor.getInt(5));
                segment.setStart(cursor.getInt(3));
                segment.setSize(cursor.getInt(4));
                segment.setState(cursor.getInt(6));
                String key = segment.getUrl();
                // The first segment seen for a url creates its list; later segments for that url
                // are appended to the same list.
                CopyOnWriteArrayList<DownloadSegment> vals = segMap.get(key);
                if (vals == null) {
                    vals = new CopyOnWriteArrayList<>();
                    segMap.put(key, vals);
                }
                vals.add(segment);
            }
            return segMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the segments of one task in cursor order. The list is created only when the first
     * row arrives, so a task without segments returns null rather than an empty list.
     */
    public List<DownloadSegment> querySegments(String url) {
        Cursor cursor = null;
        CopyOnWriteArrayList<DownloadSegment> vals = null;
        try {
            cursor = openDatabase.rawQuery("select * from " + segTable + " where unique_id = ?", new String[]{String.valueOf(url)});
            while (cursor.moveToNext()) {
                if (vals == null) {
                    vals = new CopyOnWriteArrayList<>();
                }
                DownloadSegment segment = new DownloadSegment();
                segment.setRowId((long) cursor.getInt(0));
                segment.setUrl(cursor.getString(1));
                segment.setSegId(cursor.getInt(2));
                segment.setDownloaded(cursor.getInt(5));
                segment.setStart(cursor.getInt(3));
                segment.setSize(cursor.getInt(4));
                segment.setState(cursor.getInt(6));
                vals.add(segment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCursor(cursor);
        }
        return vals;
    }

    /**
     * Builds one DownloadTask per row and keeps duplicate unique_id rows as separate entries. The
     * cursor is consumed to its end and is left for the caller to close.
     */
    public List<DownloadTask> parseTasks(Cursor cursor) {
        List<DownloadTask> tasks = new ArrayList<>();
        while (cursor.moveToNext()) {
            DownloadTask task = new DownloadTask();
            task.setRowId(cursor.getLong(0));
            task.setUrl(cursor.getString(1));
            task.setDownloadUrl(cursor.getString(2));
            task.setFilePath(cursor.getString(3));
            // Position 5 is icon_url, the column toTaskValues fills from getHash, so the two stay
            // paired.
            task.setHash(cursor.getString(5));
            task.setFileSize(cursor.getInt(7));
            task.setDownloadedSize(cursor.getInt(8));
            task.setTempFilePath(cursor.getString(4));
            task.setName(cursor.getString(6));
            task.setUpdateType(cursor.getInt(9));
            task.setStatus(cursor.getInt(10));
            task.setLastUpdateTime(cursor.getLong(11));
            task.setErrorCode(cursor.getInt(12));
            // bp_support is written from a boolean, which ContentValues stores as 1 or 0, so any
            // positive value reads back as resumable.
            task.setResumable(cursor.getInt(13) > 0);
            String extend_map = cursor.getString(14);
            // The same extend_map text is passed both to setChecksum and to parseExtendMap.
            task.setChecksum(extend_map);
            task.parseExtendMap(extend_map);
            // Columns added in schema version 2 are looked up by name
            task.desc = cursor.getString(cursor.getColumnIndex("picture_url"));
            task.category = cursor.getString(cursor.getColumnIndex("thumb_picture_url"));
            task.shareUrl = cursor.getString(cursor.getColumnIndex("stat_picture_url"));
            task.appTitle = cursor.getString(cursor.getColumnIndex("share_home_url"));
            task.iconUrl = cursor.getString(cursor.getColumnIndex("url_tag"));
            task.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            task.email = cursor.getString(cursor.getColumnIndex("email"));
            task.resSize = cursor.getString(cursor.getColumnIndex("res_size"));
            task.stickerName = cursor.getString(cursor.getColumnIndex("name"));
            task.shareType = cursor.getString(cursor.getColumnIndex("share_type"));
            task.sortKey = cursor.getLong(cursor.getColumnIndex("share_time"));
            task.downloadSingle = cursor.getInt(cursor.getColumnIndex("download_single"));
            task.shareSpecialId = cursor.getInt(cursor.getColumnIndex("share_special_id"));
            task.stickerId = cursor.getInt(cursor.getColumnIndex("sticker_id"));
            task.extra = cursor.getString(cursor.getColumnIndex("share_short_url"));
            // Only the value 1 counts as silent, which matches the 1 or 0 that toTaskValues
            // writes.
            task.silentSticker = cursor.getInt(cursor.getColumnIndex("silence_download")) == 1;
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Same row mapping as parseTasks, but keyed by getUrl. If two rows share a unique_id, the one
     * read later replaces the earlier one in the map.
     */
    public android.support.v4.util.ArrayMap<String, DownloadTask> parseTaskMap(Cursor cursor) {
        android.support.v4.util.ArrayMap<String, DownloadTask> tasks = new android.support.v4.util.ArrayMap<>();
        while (cursor.moveToNext()) {
            DownloadTask task = new DownloadTask();
            task.setRowId(cursor.getLong(0));
            task.setUrl(cursor.getString(1));
            task.setDownloadUrl(cursor.getString(2));
            task.setFilePath(cursor.getString(3));
            task.setHash(cursor.getString(5));
            task.setFileSize(cursor.getInt(7));
            task.setDownloadedSize(cursor.getInt(8));
            task.setTempFilePath(cursor.getString(4));
            task.setName(cursor.getString(6));
            task.setUpdateType(cursor.getInt(9));
            task.setStatus(cursor.getInt(10));
            task.setLastUpdateTime(cursor.getLong(11));
            task.setErrorCode(cursor.getInt(12));
            task.setResumable(cursor.getInt(13) > 0);
            String extend_map = cursor.getString(14);
            task.setChecksum(extend_map);
            task.parseExtendMap(extend_map);
            task.desc = cursor.getString(cursor.getColumnIndex("picture_url"));
            task.category = cursor.getString(cursor.getColumnIndex("thumb_picture_url"));
            task.shareUrl = cursor.getString(cursor.getColumnIndex("stat_picture_url"));
            task.appTitle = cursor.getString(cursor.getColumnIndex("share_home_url"));
            task.iconUrl = cursor.getString(cursor.getColumnIndex("url_tag"));
            task.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            task.email = cursor.getString(cursor.getColumnIndex("email"));
            task.resSize = cursor.getString(cursor.getColumnIndex("res_size"));
            task.stickerName = cursor.getString(cursor.getColumnIndex("name"));
            task.shareType = cursor.getString(cursor.getColumnIndex("share_type"));
            task.sortKey = cursor.getLong(cursor.getColumnIndex("share_time"));
            task.downloadSingle = cursor.getInt(cursor.getColumnIndex("download_single"));
            task.shareSpecialId = cursor.getInt(cursor.getColumnIndex("share_special_id"));
            task.stickerId = cursor.getInt(cursor.getColumnIndex("sticker_id"));
            task.extra = cursor.getString(cursor.getColumnIndex("share_short_url"));
            task.silentSticker = cursor.getInt(cursor.getColumnIndex("silence_download")) == 1;
            // The map key is the task's unique_id, which queryTask relies on to find its result.
            tasks.put(task.getUrl(), task);
        }
        return tasks;
    }

    /**
     * Returns null only for a null cursor; a cursor with no rows gives an empty list. Fields are
     * read by position: 0 id, 1 icon, 2 download_time, 3 name.
     */
    public List<DownloadStickerSpecial> parseSpecials(Cursor cursor) {
        List<DownloadStickerSpecial> specials = null;
        if (cursor != null) {
            specials = new ArrayList<>();
            while (cursor.moveToNext()) {
                DownloadStickerSpecial special = new DownloadStickerSpecial();
                special.id = cursor.getInt(0);
                special.stickerSpecialIconUrl = cursor.getString(1);
                special.name = cursor.getString(3);
                special.downloadTime = cursor.getLong(2);
                specials.add(special);
            }
        }
        return specials;
    }

}
