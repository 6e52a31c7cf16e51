/*
 * Groups the four home-screen lists (recommended, top, new and categories) that Gson fills from
 * the JSON keys given in @SerializedName. The class travels as a Parcelable: each list is written
 * as a typed list and read back with the element type's CREATOR, in the same fixed order. Getters
 * and setters expose the list references directly.
 */
package com.uc.sticker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * StickerHome
 */
public class StickerHome implements Parcelable
{
    //推荐列表
    @SerializedName("recommend")
    List<Sticker> recommends;
    //最热列表
    @SerializedName("tops")
    List<Sticker> topList;
    //最新列表
    @SerializedName("news")
    List<Sticker> newList;
    //分类列表
    @SerializedName("categorys")
    List<StickerCategory> categoryList;

    public StickerHome()
    {
    }

    /**
     * The lists must be read in the order written, each with its matching CREATOR. A list written
     * as null by writeTypedList comes back as null here, not as an empty list.
     */
    protected StickerHome(Parcel in)
    {
        recommends = in.createTypedArrayList(Sticker.CREATOR);
        topList = in.createTypedArrayList(Sticker.CREATOR);
        newList = in.createTypedArrayList(Sticker.CREATOR);
        categoryList = in.createTypedArrayList(StickerCategory.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each element is written through its own writeToParcel, so a layout change in Sticker or
        // StickerCategory also changes how this parcel is read.
        dest.writeTypedList(recommends);
        dest.writeTypedList(topList);
        dest.writeTypedList(newList);
        dest.writeTypedList(categoryList);
    }

    /**
     * Android uses this CREATOR to rebuild StickerHome instances from a Parcel.
     */
    public static final Creator<StickerHome> CREATOR = new Creator<StickerHome>()
    {
        @Override
        public StickerHome createFromParcel(Parcel in)
        {
            return new StickerHome(in);
        }

        @Override
        public StickerHome[] newArray(int size)
        {
            return new StickerHome[size];
        }
    };

    public List<StickerCategory> getCategoryList()
    {
        return categoryList;
    }

    public List<Sticker> getNewList()
    {
        return newList;
    }

    public List<Sticker> getRecommends()
    {
        return recommends;
    }

    public List<Sticker> getTopList()
    {
        return topList;
    }

    public void setCategoryList(List<StickerCategory> categoryList)
    {
        this.categoryList = categoryList;
    }

    public void setNewList(List<Sticker> newList)
    {
        this.newList = newList;
    }

    public void setRecommends(List<Sticker> recommends)
    {
        this.recommends = recommends;
    }

    public void setTopList(List<Sticker> topList)
    {
        this.topList = topList;
    }
}
