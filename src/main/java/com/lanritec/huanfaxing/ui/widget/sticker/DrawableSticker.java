/*
 * Draws a drawable under the sticker's matrix and flips, and takes the sticker box from the
 * drawable's intrinsic size.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/** A sticker showing a drawable at its intrinsic size (before the sticker's matrix). */
public class DrawableSticker extends Sticker {

    private Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // save and restore undo the concat and flip done by applyTransform, so later stickers draw
        // in the view's own coordinates.
        canvas.save();
        applyTransform(canvas);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        // A drawable without an intrinsic size reports -1 here, which gives the sticker an empty
        // box.
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @NonNull
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @NonNull
    @Override
    public DrawableSticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        return this;
    }
}
