/*
 * Holds one color choice as a selected flag plus an int color value, both set in the constructor
 * and changeable later through setters without any checks.
 */
package com.lanritec.huanfaxing.bean;

public class EditColorBean {
    private boolean selected;
    private int resColor;

    public EditColorBean(boolean selected, int resColor) {
        this.selected = selected;
        this.resColor = resColor;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getResColor() {
        return this.resColor;
    }

    public void setResColor(int resColor) {
        this.resColor = resColor;
    }
}
