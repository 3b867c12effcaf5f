package com.lanritec.huanfaxing.ui.widget.fangdajing;

import android.content.Context;

/** Settings of a {@link MagnifierAutoLayout}; sizes in pixels. */
public class MagnifierBuilder {

    int radius;
    float scaleRate = 1.5f;
    boolean autoMove = true;
    int strokeWidth;
    int leftSpace;
    int topSpace;

    public MagnifierBuilder(Context context) {
        radius = DisplayUtil.dip2px(context, 50);
        strokeWidth = DisplayUtil.dip2px(context, 3);
        leftSpace = DisplayUtil.dip2px(context, 10);
        topSpace = DisplayUtil.dip2px(context, 10);
    }

    /** Radius of the magnifier circle. */
    public MagnifierBuilder widthMagnifierRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /** How much the content is enlarged. */
    public MagnifierBuilder widthMagnifierScaleRate(float scaleRate) {
        this.scaleRate = scaleRate;
        return this;
    }

    /** Move the circle to the other side when the finger comes near it. */
    public MagnifierBuilder widthMagnifierShouldAutoMoveMagnifier(boolean autoMove) {
        this.autoMove = autoMove;
        return this;
    }

    /** Width of the circle's outline. */
    public MagnifierBuilder widthMagnifierStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /** Gap between the circle and the left (or right) edge of the layout. */
    public MagnifierBuilder widthMagnifierLeftSpace(int leftSpace) {
        this.leftSpace = leftSpace;
        return this;
    }

    /** Gap between the circle and the top edge of the layout. */
    public MagnifierBuilder widthMagnifierTopSpace(int topSpace) {
        this.topSpace = topSpace;
        return this;
    }
}
