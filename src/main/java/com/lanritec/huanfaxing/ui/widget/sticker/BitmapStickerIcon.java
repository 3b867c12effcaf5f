/*
 * Draws itself as a square drawable centred on a point that the sticker view sets before each draw
 * or hit test. It ignores the inherited sticker matrix and flips, and it tests hits with a circle
 * of the same radius. Its own StickerIconEvent methods only forward to the attached iconEvent.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * A control drawn at one corner of the current sticker (see {@link #getPosition()}); touches on it
 * are handed to its {@link #getIconEvent() iconEvent}.
 */
public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {

    /**
     * StickerView maps these to corner indexes 0-3 of the mapped bound points, and any other value
     * is treated as left-top.
     */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTOM = 3;

    private final int position;
    private StickerIconEvent iconEvent;
    private float x;
    private float y;
    /**
     * Stays 30 px until StickerView.setIcons replaces it with the view's own density-based radius.
     */
    private float iconRadius = 30f;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.position = gravity;
    }

    /** Draws the icon as a square of side 2*radius centred on (x, y). */
    @Override
    public void draw(@NonNull Canvas canvas) {
        getDrawable().setBounds((int) (x - iconRadius), (int) (y - iconRadius),
                (int) (x + iconRadius), (int) (y + iconRadius));
        getDrawable().draw(canvas);
    }

    public boolean isHit(float px, float py) {
        float dx = px - x, dy = py - y;
        // Compares squared distances to avoid a square root. With radius 30 and offset (18, 24),
        // 900 <= 900 counts as a hit. The corners of the drawn square lie outside this circle.
        return dx * dx + dy * dy <= iconRadius * iconRadius;
    }

    public int getPosition() {
        return position;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getIconRadius() {
        return iconRadius;
    }

    public void setIconRadius(float iconRadius) {
        this.iconRadius = iconRadius;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // With no iconEvent set, a touch on the icon still starts an ICON gesture in StickerView
        // but has no effect.
        if (iconEvent != null) iconEvent.onActionDown(stickerView, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionMove(stickerView, event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionUp(stickerView, event);
    }
}
