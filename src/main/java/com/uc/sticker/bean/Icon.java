/*
 * Plain holder for an icon's status code, two strings and a mainSwitch flag, all public fields.
 */
package com.uc.sticker.bean;

/**
 * Icon.
 */
public class Icon {
    public int status;//图标状态，正常100；红点101
    public String normal;
    public String abnormal;
    public boolean mainSwitch;//总开关字段
}
