/*
 * A banner record whose public fields are filled straight from JSON, with an explicit key mapping
 * only for data-source. It is copied through a Parcel in the order the fields are declared.
 */
package com.uc.sticker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BannerBean implements Parcelable {

    public int appType;
    public int bannerType;
    /**
     * A Java name cannot contain the hyphen in this key, so the annotation maps it; every other
     * field uses its own name as its key.
     */
    @SerializedName("data-source")
    public String dataSource;
    public String detail;
    public int id;
    public String jumpUrl;
    public String picture;
    public int specialId;
    public int specialType;
    public String title;
    public String type;
    public long updateTime;
    public String urltag;

    public BannerBean() {
        super();
    }

    /**
     * Reads each field in declaration order, matching writeToParcel. updateTime is the only long,
     * so its readLong/writeLong pair must stay at the same position.
     */
    protected BannerBean(Parcel in) {
        appType = in.readInt();
        bannerType = in.readInt();
        dataSource = in.readString();
        detail = in.readString();
        id = in.readInt();
        jumpUrl = in.readString();
        picture = in.readString();
        specialId = in.readInt();
        specialType = in.readInt();
        title = in.readString();
        type = in.readString();
        updateTime = in.readLong();
        urltag = in.readString();
    }

    /**
     * The Creator Android calls to rebuild instances; newArray only allocates an array of nulls of
     * the given size.
     */
    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel in) {
            return new BannerBean(in);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        dest.writeInt(bannerType);
        dest.writeString(dataSource);
        dest.writeString(detail);
        dest.writeInt(id);
        dest.writeString(jumpUrl);
        dest.writeString(picture);
        dest.writeInt(specialId);
        dest.writeInt(specialType);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeLong(updateTime);
        dest.writeString(urltag);
    }
}
