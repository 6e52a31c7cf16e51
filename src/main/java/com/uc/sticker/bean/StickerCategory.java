/*
 * A parcelable category record of id, name and picture URL, rebuilt from a Parcel through CREATOR.
 */
package com.uc.sticker.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * StickerCategory.
 */
public class StickerCategory implements Parcelable
{
    public int id;
    public String name;
    public String pictureUrl;

    public StickerCategory()
    {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected StickerCategory(Parcel in)
    {
        id = in.readInt();
        name = in.readString();
        pictureUrl = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order is the contract with the Parcel constructor: a new field must go at the same
        // position in both, or every later field is read from the wrong place.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(pictureUrl);
    }

    public static final Creator<StickerCategory> CREATOR = new Creator<StickerCategory>()
    {
        @Override
        public StickerCategory createFromParcel(Parcel in)
        {
            return new StickerCategory(in);
        }

        @Override
        public StickerCategory[] newArray(int size)
        {
            // The array's slots start as null.
            return new StickerCategory[size];
        }
    };
}
