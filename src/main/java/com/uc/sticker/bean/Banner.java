/*
 * Carries one banner's picture link, target link, title and description between Android components
 * as a Parcelable; dataSource and bannerType are public fields with no accessors.
 */
package com.uc.sticker.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {

    /**
     * Both public fields are set directly and parceled last, after desc, so their position must
     * match in the two Parcel methods.
     */
    public String dataSource;
    public int bannerType;

    private int id;
    private String picUrl;
    private String hrefUrl;
    private String title;
    private String desc;

    public Banner() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes: id, picUrl, hrefUrl, title, desc, bannerType,
     * dataSource. One value out of step misreads every later field.
     */
    protected Banner(Parcel in) {
        id = in.readInt();
        picUrl = in.readString();
        hrefUrl = in.readString();
        title = in.readString();
        desc = in.readString();
        bannerType = in.readInt();
        dataSource = in.readString();
    }

    /**
     * The Creator Android uses to rebuild a Banner from a Parcel; newArray returns an array of
     * nulls of the given size.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(picUrl);
        dest.writeString(hrefUrl);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeInt(bannerType);
        dest.writeString(dataSource);
    }

    public String getDesc() {
        return desc;
    }

    public String getHrefUrl() {
        return hrefUrl;
    }

    public int getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }
    
    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    public void setHrefUrl(String hrefUrl) {
        this.hrefUrl = hrefUrl;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
}
