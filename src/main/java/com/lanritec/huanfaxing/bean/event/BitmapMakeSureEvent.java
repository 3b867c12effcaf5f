/*
 * Carries a File, a String tag and a youngOrOld string together, plus two untyped extra slots;
 * every field is mutable and unchecked.
 */
package com.lanritec.huanfaxing.bean.event;

import java.io.File;

public class BitmapMakeSureEvent {
    private String mTag;
    private File mFile;
    /**
     * mEx1 and mEx2 are not set by the constructor, so they stay null until setEx1 or setEx2 is
     * called.
     */
    private Object mEx1;
    private Object mEx2;
    private String mYoungOrOld;

    public BitmapMakeSureEvent(File file, String tag, String youngOrOld) {
        this.mFile = file;
        this.mTag = tag;
        this.mYoungOrOld = youngOrOld;
    }

    public File getFile() {
        return this.mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    /**
     * Returns Object, so callers must cast to whatever type was stored through setEx1.
     */
    public Object getEx1() {
        return this.mEx1;
    }

    public void setEx1(Object ex1) {
        this.mEx1 = ex1;
    }

    public Object getEx2() {
        return this.mEx2;
    }

    public void setEx2(Object ex2) {
        this.mEx2 = ex2;
    }

    public String getYoungOrOld() {
        return this.mYoungOrOld;
    }

    public void setYoungOrOld(String youngOrOld) {
        this.mYoungOrOld = youngOrOld;
    }

    public String getTag() {
        return this.mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }
}
