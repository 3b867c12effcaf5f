package com.lanritec.huanfaxing.ui.widget.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * A picture placed on a {@link StickerView}: its matrix maps the sticker's own
 * (0,0)-(width,height) box into view coordinates. Flips are applied when drawing, so the
 * matrix (and with it the border and icon corners) stays unflipped.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public abstract void draw(@NonNull Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    @NonNull
    public abstract Drawable getDrawable();

    @NonNull
    public abstract Sticker setDrawable(@NonNull Drawable drawable);

    @NonNull
    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(@NonNull Matrix m) {
        matrix.set(m);
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public void setFlippedHorizontally(boolean flipped) {
        flippedHorizontally = flipped;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    public void setFlippedVertically(boolean flipped) {
        flippedVertically = flipped;
    }

    /** Applies the matrix and the flips; the caller saves and restores the canvas. */
    protected void applyTransform(@NonNull Canvas canvas) {
        canvas.concat(matrix);
        if (flippedHorizontally || flippedVertically) {
            canvas.scale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1,
                    getWidth() / 2f, getHeight() / 2f);
        }
    }

    /** Corners in the sticker's own space: left-top, right-top, left-bottom, right-bottom (x,y pairs). */
    @NonNull
    public float[] getBoundPoints() {
        float w = getWidth(), h = getHeight();
        return new float[]{0, 0, w, 0, 0, h, w, h};
    }

    /** The same four corners mapped into view coordinates. */
    @NonNull
    public float[] getMappedBoundPoints() {
        float[] pts = getBoundPoints();
        matrix.mapPoints(pts);
        return pts;
    }

    @NonNull
    public PointF getMappedCenterPoint() {
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** True when the view point (x, y) lies on the sticker's (rotated, scaled) box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }
}
