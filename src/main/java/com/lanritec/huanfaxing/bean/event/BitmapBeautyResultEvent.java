/*
 * Carries a File, a resulting Bitmap and a String tag as one value; each object is stored by
 * reference exactly as passed to the constructor and can be read or replaced through its getter
 * and setter pair.
 */
package com.lanritec.huanfaxing.bean.event;

import android.graphics.Bitmap;

import java.io.File;

public class BitmapBeautyResultEvent {
    private File mFile;
    private Bitmap mNewBitmap;
    private String mTag;

    public BitmapBeautyResultEvent(File file, Bitmap bitmap, String tag) {
        this.mFile = file;
        this.mNewBitmap = bitmap;
        this.mTag = tag;
    }

    public Bitmap getNewBitmap() {
        return this.mNewBitmap;
    }

    public void setNewBitmap(Bitmap bitmap) {
        this.mNewBitmap = bitmap;
    }

    public String getTag() {
        return this.mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public File getFile() {
        return this.mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }
}
