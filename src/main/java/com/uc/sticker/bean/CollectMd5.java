/*
 * Pairs a device imei with a list of ImageInfo entries; for Java serialization to succeed, each
 * ImageInfo in the list must itself be Serializable.
 */
package com.uc.sticker.bean;

import java.io.Serializable;
import java.util.List;

/** 设备imei及其图片信息集合 . */
public class CollectMd5 implements Serializable {

    private String imei;
    private List<ImageInfo> images;
    
    public List<ImageInfo> getImages() {
        return images;
    }
    
    public String getImei() {
        return imei;
    }
    
    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }
    
    public void setImei(String imei) {
        this.imei = imei;
    }
}
