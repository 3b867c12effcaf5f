/*
 * Pairs a Bitmap with a checked flag as plain mutable state with no validation, so a null bitmap
 * is stored and returned as given.
 */
package com.lanritec.huanfaxing.bean;

import android.graphics.Bitmap;

public class PuzzleBean {
    private Bitmap mBitmap;
    private boolean mChecked;

    /**
     * Leaves the checked flag at the boolean default of false.
     */
    public PuzzleBean(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public PuzzleBean(boolean checked, Bitmap bitmap) {
        this.mChecked = checked;
        this.mBitmap = bitmap;
    }

    public boolean isChecked() {
        return this.mChecked;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }
}
