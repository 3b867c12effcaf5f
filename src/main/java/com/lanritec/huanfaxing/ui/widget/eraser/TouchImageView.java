/*
 * Keeps its own image matrix and applies it with MATRIX scale type. Setting a bitmap or drawable,
 * or a size change, refits the image to the view and resets the zoom limits to 1x to 5x of the
 * fitted scale. Touch moves change the matrix: two fingers pinch about their midpoint and pan by
 * how far the midpoint moves, and one finger pans only when pan is on. After every move
 * keepImageInView corrects the translation before the matrix is applied.
 */
package com.lanritec.huanfaxing.ui.widget.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image and lets the user zoom (two-finger pinch) and pan (two
 * fingers, or one finger when pan is on). {@link #getCurrentZoom()} and {@link #getTransForm()}
 * give the image matrix itself: view point = image pixel * zoom + translation.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM_FACTOR = 5f;
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private final Matrix imageMatrix = new Matrix();
    private final float[] values = new float[9];
    private boolean pan;
    /**
     * Bounds on the absolute matrix scale. fitImage sets both from the fitted scale.
     */
    private float minScale = 1f, maxScale = MAX_ZOOM_FACTOR;
    private int mode = NONE;
    private float lastX, lastY, lastDistance;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** One-finger panning on or off; two fingers always zoom and pan. */
    public void setPan(boolean pan) {
        this.pan = pan;
    }

    /** Image pixels to view pixels scale of the current matrix. */
    public float getCurrentZoom() {
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Position of the image's top-left corner in the view. */
    public PointF getTransForm() {
        imageMatrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Centres the whole image in the view (fit-center) and resets the zoom limits. */
    private void fitImage() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        // Waits until there is both a drawable with a known size and a laid-out view.
        // onSizeChanged calls it again later.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Example: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54, a 1080x540
        // image shifted down 690px, and a maxScale of 2.7.
        float scale = Math.min(vw / dw, vh / dh);
        minScale = scale;
        maxScale = scale * MAX_ZOOM_FACTOR;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // One finger only drags with pan on. Otherwise it does nothing until a second
                // finger comes down.
                mode = pan ? DRAG : NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startZoom(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // Two pointers seen without a ZOOM start record the midpoint and spacing and
                    // skip this event, so the image does not jump.
                    if (mode != ZOOM) {
                        startZoom(event);
                        break;
                    }
                    float midX = midX(event), midY = midY(event);
                    float distance = spacing(event);
                    float factor = lastDistance > 0 ? distance / lastDistance : 1f;
                    float current = getCurrentZoom();
                    // Clamps so the new scale stays within [minScale, maxScale]. For example, at
                    // current 2.0 with max 2.7, a factor of 1.5 becomes 1.35, and at minScale any
                    // shrink becomes 1.
                    factor = Math.max(minScale / current, Math.min(maxScale / current, factor));
                    imageMatrix.postScale(factor, factor, midX, midY);
                    // Pans by the midpoint's movement since the last event, so two fingers both
                    // zoom and move the image.
                    imageMatrix.postTranslate(midX - lastX, midY - lastY);
                    lastX = midX;
                    lastY = midY;
                    lastDistance = distance;
                } else if (mode == DRAG) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                keepImageInView();
                setImageMatrix(imageMatrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // continue with the finger that stays down
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                mode = pan ? DRAG : NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Every event is consumed, so the view receives the whole gesture.
        return true;
    }

    private void startZoom(MotionEvent event) {
        if (event.getPointerCount() < 2) return;
        lastX = midX(event);
        lastY = midY(event);
        lastDistance = spacing(event);
        mode = ZOOM;
    }

    /** An image larger than the view leaves no gap at its edges; a smaller one stays centred. */
    private void keepImageInView() {
        Drawable d = getDrawable();
        if (d == null) return;
        imageMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float w = d.getIntrinsicWidth() * scale, h = d.getIntrinsicHeight() * scale;
        float tx = values[Matrix.MTRANS_X], ty = values[Matrix.MTRANS_Y];
        // Applied after each move, so panning and zooming past an edge snap back on the same
        // event.
        float dx = fix(tx, w, getWidth()), dy = fix(ty, h, getHeight());
        if (dx != 0 || dy != 0) imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Returns the shift needed on one axis. Content that fits is centred: 540 in 1920 at trans 0
     * gives 690. Larger content loses any gap: content 1500 in view 1080 at trans 100 gives -100,
     * and at trans -600 the right edge is at 900, giving +180.
     */
    private static float fix(float trans, float content, float view) {
        if (content <= view) return (view - content) / 2 - trans;
        if (trans > 0) return -trans;
        if (trans + content < view) return view - (trans + content);
        return 0;
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private static float midX(MotionEvent e) {
        return (e.getX(0) + e.getX(1)) / 2;
    }

    private static float midY(MotionEvent e) {
        return (e.getY(0) + e.getY(1)) / 2;
    }
}
