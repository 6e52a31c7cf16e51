/*
 * Wraps an array of upload strings; the setter stores and the getter returns that same array
 * reference.
 */
package com.uc.sticker.bean;

/**
 * UploadImage.
 */
public class UploadImage {
    private String[] uploads;

    public String[] getUploads() {
        return uploads;
    }

    public void setUploads(String[] uploads) {
        this.uploads = uploads;
    }
}
