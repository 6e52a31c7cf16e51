/*
 * Parcelable record of a downloaded sticker special, holding an id, icon URL, name and download
 * time. writeToParcel and the Parcel constructor handle the four fields in the same order, and
 * CREATOR lets Android rebuild instances from a Parcel.
 */
package com.uc.sticker.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DownloadStickerSpecial.
 */
public class DownloadStickerSpecial implements Parcelable
{
    //sticker id
    public int id;
    public String stickerSpecialIconUrl;
    //sticker name
    public String name;

    public long downloadTime;
    public DownloadStickerSpecial()
    {
    }

    /**
     * The read order must match writeToParcel exactly (int, string, string, long). A field added
     * to one method must be added at the same position in the other, or every later value is read
     * misaligned.
     */
    protected DownloadStickerSpecial(Parcel in)
    {
        id = in.readInt();
        stickerSpecialIconUrl = in.readString();
        name = in.readString();
        downloadTime = in.readLong();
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
        dest.writeString(stickerSpecialIconUrl);
        dest.writeString(name);
        dest.writeLong(downloadTime);
    }

    /**
     * Android looks up this static CREATOR by name to unparcel the class. newArray only allocates
     * an array of nulls.
     */
    public static final Parcelable.Creator<DownloadStickerSpecial> CREATOR = new Parcelable.Creator<DownloadStickerSpecial>()
    {
        @Override
        public DownloadStickerSpecial createFromParcel(Parcel source)
        {
            return new DownloadStickerSpecial(source);
        }

        @Override
        public DownloadStickerSpecial[] newArray(int size)
        {
            return new DownloadStickerSpecial[size];
        }
    };
}
