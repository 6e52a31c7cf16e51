/*
 * A parcelable sticker album of id, name, cover and icon picture URLs, a count and its sticker
 * list, which is parcelled element by element through Sticker.CREATOR.
 */
package com.uc.sticker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * StickerSpecial: an album of stickers.
 */
public class StickerSpecial implements Parcelable
{
    private int id;
    private String name;
    private String pictureUrl;
    private int count;
    private List<Sticker> stickers;
    public String iconPictureUrl;

    public StickerSpecial()
    {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected StickerSpecial(Parcel in)
    {
        id = in.readInt();
        name = in.readString();
        pictureUrl = in.readString();
        count = in.readInt();
        // A null list round-trips as null, since writeTypedList marks it with -1 and
        // createTypedArrayList returns null for that.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        iconPictureUrl = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(pictureUrl);
        dest.writeInt(count);
        // The sticker list sits between count and iconPictureUrl, the same slot the constructor
        // reads it from.
        dest.writeTypedList(stickers);
        dest.writeString(iconPictureUrl);
    }

    public static final Creator<StickerSpecial> CREATOR = new Creator<StickerSpecial>()
    {
        @Override
        public StickerSpecial createFromParcel(Parcel in)
        {
            return new StickerSpecial(in);
        }

        @Override
        public StickerSpecial[] newArray(int size)
        {
            return new StickerSpecial[size];
        }
    };

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getPictureUrl()
    {
        return pictureUrl;
    }

    /**
     * count is parcelled on its own and nothing here ties it to stickers.size(), so the two can
     * differ.
     */
    public int getCount()
    {
        return count;
    }

    public List<Sticker> getStickers()
    {
        // Returns the held list itself, so changes made through it show in this album.
        return stickers;
    }
}
