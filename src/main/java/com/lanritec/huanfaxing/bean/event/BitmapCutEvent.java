/*
 * Bundles a Bitmap with three strings for sex, hair and img into one mutable value; the
 * constructor takes them in bitmap, sex, hair, img order, which differs from the field declaration
 * order.
 */
package com.lanritec.huanfaxing.bean.event;

import android.graphics.Bitmap;

public class BitmapCutEvent {
    private Bitmap mBitmap;
    private String mHair;
    private String mImg;
    private String mSex;

    /**
     * Arguments are assigned by position, so swapping two strings at a call site still compiles
     * but stores them under the wrong fields.
     */
    public BitmapCutEvent(Bitmap bitmap, String sex, String hair, String img) {
        this.mBitmap = bitmap;
        this.mSex = sex;
        this.mHair = hair;
        this.mImg = img;
    }

    public String getImg() {
        return this.mImg;
    }

    public void setImg(String img) {
        this.mImg = img;
    }

    public String getSex() {
        return this.mSex;
    }

    public void setSex(String sex) {
        this.mSex = sex;
    }

    public String getHair() {
        return this.mHair;
    }

    public void setHair(String hair) {
        this.mHair = hair;
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }
}
