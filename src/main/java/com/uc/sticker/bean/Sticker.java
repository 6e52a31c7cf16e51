/*
 * Model of a single sticker that is filled from server data, passed between components as a
 * Parcelable, or rebuilt from a finished DownloadTask through convertToSticker. writeToParcel and
 * the Parcel constructor handle twenty-two fields in one fixed order. Two getters,
 * getShareShortUrl and getStickerDownloadFilePath, look up the DownloadManager task keyed by
 * statPictureUrl and return a value only while that task reports completed status. statPictureUrl
 * therefore acts as the link between a sticker and its download.
 */
package com.uc.sticker.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;

import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;

/**
 * Sticker.
 */
public class Sticker implements Parcelable
{
    private int id;
    private String name;
    private String pictureUrl;
    private String thumbPictureUrl;
    private String resSize;
    private long categoryId;
    private String categoryName;
    private String email;
    /**
     * A new sticker starts at status 0 until setStickerStatus or the parcel supplies another
     * value.
     */
    private int stickerStatus = 0;
    /**
     * This flag is not written to the parcel, so a sticker rebuilt from a Parcel always has false
     * here.
     */
    public boolean isAddMulitipleDownload = false;
    private String updateTime;
    private String shareUrl;
    private long resourceId;
    private String shareHomeUrl;
    private String statPictureUrl;
    public String urlTag;
    public String mainPictureUrl;
    public String tagPickUrl;
    public int shareSpecialId;
    public String shareShortUrl;
    public String newPickUrl;
    public String screenshotUrl;

    public int tag;

    public Sticker()
    {
    }

    /**
     * The twenty-two reads must follow writeToParcel exactly. Note that tag is read between
     * shareShortUrl and tagPickUrl, which is not its declaration order.
     */
    protected Sticker(Parcel in)
    {
        id = in.readInt();
        name = in.readString();
        pictureUrl = in.readString();
        thumbPictureUrl = in.readString();
        resSize = in.readString();
        categoryId = in.readLong();
        categoryName = in.readString();
        email = in.readString();
        stickerStatus = in.readInt();
        updateTime = in.readString();
        shareUrl = in.readString();
        resourceId = in.readLong();
        shareHomeUrl = in.readString();
        statPictureUrl = in.readString();
        urlTag = in.readString();
        mainPictureUrl = in.readString();
        shareSpecialId = in.readInt();
        shareShortUrl = in.readString();
        tag = in.readInt();
        tagPickUrl = in.readString();
        newPickUrl = in.readString();
        screenshotUrl = in.readString();
    }

    /**
     * Rebuilds a Sticker from a DownloadTask. Whatever stored the task must use the same mapping:
     * url to pictureUrl, hash to thumbPictureUrl, downloadUrl to statPictureUrl, updateTime to updateTime,
     * email to email, stickerId to id, fileSize to the byte size.
     */
    public static Sticker convertToSticker(DownloadTask task)
    {
        // The mapping reuses task fields as listed above. statPictureUrl is set from downloadUrl,
        // so getShareShortUrl and getStickerDownloadFilePath on the result find this same task
        // again.
        Sticker sticker = new Sticker();
        sticker.setPictureUrl(task.getUrl());
        sticker.setThumbPictureUrl(task.getHash());
        sticker.setName(task.getName());
        sticker.setShareHomeUrl(task.getShareHomeUrl());
        sticker.setStatPictureUrl(task.getDownloadUrl());
        // This update time is only a starting value; a sticker_updatetime entry in the checksum
        // overrides it.
        sticker.setUpdateTime(task.updateTime);
        sticker.setEmail(task.email);
        sticker.setId(task.stickerId);
        // resSize becomes a human-readable size string formatted for the current context, not a
        // raw byte count.
        sticker.setResSize(Formatter.formatFileSize(StickerApp.getAppContext(), task.getFileSize()));
        // extra data is stored as "key-->value" pairs joined by "<>"
        String[] keyValues = task.getChecksum().split("<>");
        // getChecksum() must not return null, or split throws. An empty checksum splits into a
        // single empty segment, which has no "-->" and is skipped. For example,
        // "sticker_shareUrl-->s1<>sticker_updatetime-->t2" sets shareUrl to s1 and replaces
        // updateTime with t2.
        for (String s : keyValues)
        {
            String[] keyValue = s.split("-->");
            // A segment must split into exactly two parts. A segment with no "-->", or a value
            // that itself contains "-->", gives some other part count and is dropped.
            if (keyValue != null && keyValue.length == 2)
            {
                // Keys are compared ignoring case, unknown keys are ignored, and when a key
                // repeats, its last occurrence wins.
                if (keyValue[0].equalsIgnoreCase("sticker_shareUrl"))
                {
                    sticker.setShareUrl(keyValue[1]);
                } else if (keyValue[0].equalsIgnoreCase("sticker_updatetime"))
                {
                    sticker.setUpdateTime(keyValue[1]);
                } else if (keyValue[0].equalsIgnoreCase("sticker_share_home_Url"))
                {
                    // A sticker_share_home_Url entry overrides the value taken from
                    // task.getShareHomeUrl() above, just as sticker_email overrides task.email.
                    sticker.setShareHomeUrl(keyValue[1]);
                } else if (keyValue[0].equalsIgnoreCase("sticker_email"))
                {
                    sticker.setEmail(keyValue[1]);
                } else if (keyValue[0].equalsIgnoreCase("sticker_newpicurl"))
                {
                    sticker.newPickUrl = keyValue[1];
                }
            }
        }
        return sticker;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order defines the parcel layout. isAddMulitipleDownload is the only instance
        // field left out.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(pictureUrl);
        dest.writeString(thumbPictureUrl);
        dest.writeString(resSize);
        dest.writeLong(categoryId);
        dest.writeString(categoryName);
        dest.writeString(email);
        dest.writeInt(stickerStatus);
        dest.writeString(updateTime);
        dest.writeString(shareUrl);
        dest.writeLong(resourceId);
        dest.writeString(shareHomeUrl);
        dest.writeString(statPictureUrl);
        dest.writeString(urlTag);
        dest.writeString(mainPictureUrl);
        dest.writeInt(shareSpecialId);
        dest.writeString(shareShortUrl);
        dest.writeInt(tag);
        dest.writeString(tagPickUrl);
        dest.writeString(newPickUrl);
        dest.writeString(screenshotUrl);
    }

    /**
     * Android locates this static CREATOR, and StickerHome also passes it to createTypedArrayList
     * to read its lists.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>()
    {
        @Override
        public Sticker createFromParcel(Parcel in)
        {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size)
        {
            return new Sticker[size];
        }
    };

    public long getCategoryId()
    {
        return categoryId;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public String getEmail()
    {
        return email;
    }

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

    public String getResSize()
    {
        return resSize;
    }

    public long getResourceId()
    {
        return resourceId;
    }

    public String getShareHomeUrl()
    {
        return shareHomeUrl;
    }

    public String getShareShortUrl()
    {
        // The short URL cached in shareShortUrl, given only once the download task keyed by
        // statPictureUrl has completed.
        DownloadTask downloadTask = DownloadManager.getInstance().getTask(statPictureUrl);
        // A task that is missing or not yet complete gives null even when shareShortUrl holds a
        // value; the field itself still travels through the parcel.
        if (downloadTask != null && downloadTask.isCompletedStatus())
        {
            return shareShortUrl;
        }
        return null;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    public String getStatPictureUrl()
    {
        return statPictureUrl;
    }

    public String getStickerDownloadFilePath()
    {
        // This is null when no task is registered under statPictureUrl or the download is
        // unfinished, so callers must handle null for stickers that are not yet downloaded.
        DownloadTask downloadTask = DownloadManager.getInstance().getTask(statPictureUrl);
        if (downloadTask != null && downloadTask.isCompletedStatus())
        {
            return downloadTask.getFilePath();
        }
        return null;
    }

    public int getStickerStatus()
    {
        return stickerStatus;
    }

    public String getThumbPictureUrl()
    {
        return thumbPictureUrl;
    }

    public String getUpdateTime()
    {
        return updateTime;
    }

    public boolean isAddMulitipleDownload()
    {
        return isAddMulitipleDownload;
    }

    public void setCategoryId(long categoryId)
    {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setIsAddMulitipleDownload(boolean addMulitipleDownload)
    {
        isAddMulitipleDownload = addMulitipleDownload;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPictureUrl(String pictureUrl)
    {
        this.pictureUrl = pictureUrl;
    }

    public void setResSize(String resSize)
    {
        this.resSize = resSize;
    }

    public void setResourceId(long resourceId)
    {
        this.resourceId = resourceId;
    }

    public void setShareHomeUrl(String shareHomeUrl)
    {
        this.shareHomeUrl = shareHomeUrl;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    public void setStatPictureUrl(String statPictureUrl)
    {
        this.statPictureUrl = statPictureUrl;
    }

    public void setStickerStatus(int stickerStatus)
    {
        this.stickerStatus = stickerStatus;
    }

    public void setThumbPictureUrl(String thumbPictureUrl)
    {
        this.thumbPictureUrl = thumbPictureUrl;
    }

    public void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
    }
}
