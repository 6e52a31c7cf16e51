/*
 * Describes a downloadable resource as received from JSON and can be kept through Java
 * serialization. Gson fills the fields directly: four use snake_case JSON names through
 * @SerializedName, and the rest use their field names. The getters and setters only read and write
 * the matching field.
 */
package com.uc.sticker.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ResourceDetail -
 */
public class ResourceDetail implements Serializable
{
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String shareUrl;

    private int resType;

    /**
     * size is kept as the string the JSON supplies; nothing here parses it into a number.
     */
    private String size;

    /**
     * Gson reads this field from the JSON key "download_address", not "downloadAddress".
     */
    @SerializedName("download_address")
    private String downloadAddress;

    /**
     * publishId is a long, so the JSON value must be numeric or Gson fails when parsing.
     */
    private long publishId;

    @SerializedName("file_name")
    private String fileName;

    private String icon;

    private String signature;

    /**
     * Gson reads packageName and versionCode from snake_case JSON keys. versionCode stays a
     * string, unlike Config.getGPVersion, which parses its version code to an int.
     */
    @SerializedName("package_name")
    private String packageName;

    @SerializedName("version_code")
    private String versionCode;

    public String getDownloadAddress()
    {
        return this.downloadAddress;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public String getIcon()
    {
        return this.icon;
    }

    public String getPackageName()
    {
        return this.packageName;
    }

    public long getPublishId()
    {
        return this.publishId;
    }

    public int getResType()
    {
        return this.resType;
    }

    public String getShareUrl()
    {
        return this.shareUrl;
    }

    public String getSignature()
    {
        return this.signature;
    }

    public String getSize()
    {
        return this.size;
    }

    public String getVersionCode()
    {
        return this.versionCode;
    }

    public void setDownloadAddress(String downloadAddress)
    {
        this.downloadAddress = downloadAddress;
    }

    /**
     * The parameter is named filename but is stored in fileName, which Gson fills from
     * "file_name".
     */
    public void setFileName(String filename)
    {
        this.fileName = filename;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setPublishId(long publishId)
    {
        this.publishId = publishId;
    }

    public void setResType(int resType)
    {
        this.resType = resType;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public void setVersionCode(String versionCode)
    {
        this.versionCode = versionCode;
    }
}
