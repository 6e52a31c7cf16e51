/*
 * Pairs a Sticker with a shareF string in public fields; the empty constructor leaves both null.
 */
package com.uc.sticker.bean;

/**
 * FloatSticker
 */
public class FloatSticker {
    public Sticker sticker;
    public String shareF;
    public FloatSticker(){}
    public FloatSticker(String shareF, Sticker sticker){
        this.sticker = sticker;
        this.shareF = shareF;
    }
}
