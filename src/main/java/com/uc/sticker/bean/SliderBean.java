/*
 * Describes one slider banner item, filled by Gson from JSON and passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor handle all eleven fields in one fixed
 * order. specialId comes last in that order even though it is declared first, so the declaration
 * order is not the wire order.
 */
package com.uc.sticker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * sticker slider
 */
public class SliderBean implements Parcelable
{
    /**
     * The int constants have the type of the int field bannerType, and the string constants that
     * of the string field type.
     */
    public static final int TYPE_STICKER_ALBUM_BANNER = 2;
    public static final String TYPE_MUSIC_ALBUM = "musicAlbum";
    public static final String TYPE_USER_BANNER = "userBanner";
    public static final int TYPE_JUMP_APP_BANNER = 4;

    /**
     * specialId is public, has no getter or setter, and is still parcelled as the final int.
     */
    public int specialId;
    String picture;
    int id;
    String detail;
    String title;
    String jumpUrl;
    long updateTime;
    int bannerType;
    @SerializedName("data-source")
    String datasource;
    String type;
    String urltag;
    public SliderBean(){}
    /**
     * Reads run in the same order writeToParcel writes: picture, id, detail, title, jumpUrl,
     * updateTime, bannerType, datasource, type, urltag, specialId. Any reordering or new field
     * must change both methods together.
     */
    protected SliderBean(Parcel in)
    {
        picture = in.readString();
        id = in.readInt();
        detail = in.readString();
        title = in.readString();
        jumpUrl = in.readString();
        updateTime = in.readLong();
        bannerType = in.readInt();
        datasource = in.readString();
        type = in.readString();
        urltag = in.readString();
        specialId = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getBannerType()
    {
        return bannerType;
    }

    public String getDatasource()
    {
        return datasource;
    }

    public String getDetail()
    {
        return detail;
    }

    public int getId()
    {
        return id;
    }

    public String getJumpUrl()
    {
        return jumpUrl;
    }

    public String getPicture()
    {
        return picture;
    }

    public String getTitle()
    {
        return title;
    }

    public String getType()
    {
        return type;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    /**
     * The accessor is named UrlTag, but the field it reads and writes is the lowercase urltag.
     */
    public String getUrlTag()
    {
        return urltag;
    }

    public void setBannerType(int bannerType)
    {
        this.bannerType = bannerType;
    }

    public void setDatasource(String datasource)
    {
        this.datasource = datasource;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setJumpUrl(String jumpUrl)
    {
        this.jumpUrl = jumpUrl;
    }

    public void setPicture(String picture)
    {
        this.picture = picture;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setUrlTag(String urltag)
    {
        this.urltag = urltag;
    }

    /**
     * The write order here defines the parcel layout that the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(picture);
        dest.writeInt(id);
        dest.writeString(detail);
        dest.writeString(title);
        dest.writeString(jumpUrl);
        dest.writeLong(updateTime);
        dest.writeInt(bannerType);
        dest.writeString(datasource);
        dest.writeString(type);
        dest.writeString(urltag);
        dest.writeInt(specialId);
    }

    /**
     * Android locates this static CREATOR to rebuild SliderBean instances from a Parcel.
     */
    public static final Creator<SliderBean> CREATOR = new Creator<SliderBean>()
    {
        @Override
        public SliderBean createFromParcel(Parcel in)
        {
            return new SliderBean(in);
        }

        @Override
        public SliderBean[] newArray(int size)
        {
            return new SliderBean[size];
        }
    };
}
