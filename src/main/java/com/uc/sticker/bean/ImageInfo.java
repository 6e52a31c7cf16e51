/*
 * Serializable bean holding an image's ctime, size, md5 hash, folder and num through plain getters
 * and setters.
 */
package com.uc.sticker.bean;

import java.io.Serializable;

/**
 * ImageInfo.
 */
public class ImageInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so Java computes one from the class structure; adding or
     * changing members changes it and makes older serialized instances unreadable.
     */
    private long ctime;
    private int size;
    private String md5;
    private int folder;
    private int num;

    public long getCtime() {
        return ctime;
    }

    public int getFolder() {
        return folder;
    }

    public String getMd5() {
        return md5;
    }

    public int getNum() {
        return num;
    }

    public int getSize() {
        return size;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setFolder(int folder) {
        this.folder = folder;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
