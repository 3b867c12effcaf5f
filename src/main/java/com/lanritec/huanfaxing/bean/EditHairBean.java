package com.lanritec.huanfaxing.bean;

/**
 * A hair style entry: a selection flag and its R.mipmap image.
 */
public class EditHairBean {
    private boolean selected;
    private int resId;

    public EditHairBean(boolean selected, int resId) {
        this.selected = selected;
        this.resId = resId;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getResId() {
        return this.resId;
    }
}
