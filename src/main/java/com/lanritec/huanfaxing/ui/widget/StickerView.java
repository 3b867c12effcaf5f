/*
 * Holds a stack of bitmap stickers, each with a matrix that maps bitmap pixels to view pixels.
 * Touches pick the topmost sticker under the finger and move it to the end of the list, so it
 * draws on top. A one-finger move translates the sticker, and a second finger scales and rotates
 * it about the starting midpoint. Both rebuild the matrix from a snapshot taken when the gesture
 * began. Stickers added before layout wait in unplaced until onSizeChanged gives the view a size.
 */
package com.lanritec.huanfaxing.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of bitmap stickers: each added bitmap can be dragged and, with two fingers, zoomed and
 * rotated. The selected sticker shows a delete corner (top left, calls onDelete) and a check
 * corner (bottom right, calls onCheck with the stickers rendered at the view's size).
 */
public class StickerView extends View {

    /** Java on purpose: implementers declare onCheck's bitmap as nullable or not. */
    public interface checkListener {
        void onDelete();

        void onCheck(Bitmap bmp);
    }

    /**
     * Gesture state: NONE ignores moves, DRAG follows one finger and ZOOM follows two.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private static final class Item {
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();

        Item(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Returns the four bitmap corners mapped into view coordinates as x,y pairs in the order
         * top-left, top-right, bottom-right, bottom-left. So p[0],p[1] is the delete corner and
         * p[4],p[5] is the check corner, even after rotation.
         */
        float[] corners() {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            float[] p = {0, 0, w, 0, w, h, 0, h};
            matrix.mapPoints(p);
            return p;
        }

        /**
         * Maps the touch point back into bitmap pixels, so the hit test follows rotation and scale
         * exactly. A matrix that cannot be inverted, such as a zero scale, counts as a miss.
         */
        boolean contains(float x, float y) {
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse)) return false;
            float[] p = {x, y};
            inverse.mapPoints(p);
            return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final List<Item> unplaced = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Matrix of the focused sticker when the current gesture started. Each move sets the matrix
     * from this snapshot plus the total change, so small per-event errors do not add up.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * 12dp. Corner taps count within 1.5 times this, which is 18dp.
     */
    private final float cornerRadius;

    private Item focused;
    private checkListener listener;
    private int mode = NONE;
    private float downX, downY, downDistance, downAngle, downMidX, downMidY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 12 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setColor(Color.WHITE);
    }

    public void setCheckListener(checkListener listener) {
        this.listener = listener;
    }

    /** Adds the bitmap as a new selected sticker, centred, at half the size that fits the view. */
    public void addBitImage(Bitmap bitmap) {
        Item item = new Item(bitmap);
        items.add(item);
        focused = item;
        if (getWidth() == 0 || getHeight() == 0) unplaced.add(item);
        else place(item);
        invalidate();
    }

    private void place(Item item) {
        Bitmap bitmap = item.bitmap;
        // Half of the fit-inside scale. For example, a 1000x800 view and a 500x500 bitmap give
        // min(2, 1.6)/2 = 0.8, a 400x400 sticker translated to (300, 200).
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight()) / 2;
        item.matrix.setScale(scale, scale);
        item.matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) return;
        // Places the stickers that were added while the view had no size, using the first non-zero
        // size.
        for (Item item : unplaced) place(item);
        unplaced.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawItems(canvas);
        if (focused == null) return;
        float[] p = focused.corners();
        linePaint.setColor(Color.WHITE);
        // j wraps from 3 back to 0, so the four lines close the outline.
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], linePaint);
        }
        float r = cornerRadius, s = r * 0.45f;
        // delete corner: red disc with a white cross
        fillPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawCircle(p[0], p[1], r, fillPaint);
        canvas.drawLine(p[0] - s, p[1] - s, p[0] + s, p[1] + s, linePaint);
        canvas.drawLine(p[0] - s, p[1] + s, p[0] + s, p[1] - s, linePaint);
        // check corner: green disc with a white tick
        fillPaint.setColor(Color.rgb(0x43, 0xA0, 0x47));
        canvas.drawCircle(p[4], p[5], r, fillPaint);
        canvas.drawLine(p[4] - s, p[5], p[4] - s / 3, p[5] + s * 0.7f, linePaint);
        canvas.drawLine(p[4] - s / 3, p[5] + s * 0.7f, p[4] + s, p[5] - s * 0.6f, linePaint);
    }

    private void drawItems(Canvas canvas) {
        for (Item item : items) canvas.drawBitmap(item.bitmap, item.matrix, bitmapPaint);
    }

    /** The stickers alone, without the controls, at the view's size. */
    private Bitmap renderResult() {
        // ARGB_8888 keeps everything outside the stickers transparent.
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawItems(new Canvas(result));
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                if (focused != null) {
                    float[] p = focused.corners();
                    // The delete corner is tested first, so if both corner areas cover the touch
                    // on a small sticker, the sticker is deleted.
                    if (Math.hypot(x - p[0], y - p[1]) <= cornerRadius * 1.5f) {
                        items.remove(focused);
                        unplaced.remove(focused);
                        focused = null;
                        invalidate();
                        if (listener != null) listener.onDelete();
                        return true;
                    }
                    if (Math.hypot(x - p[4], y - p[5]) <= cornerRadius * 1.5f) {
                        focused = null;
                        invalidate();
                        if (listener != null) listener.onCheck(renderResult());
                        return true;
                    }
                }
                focused = null;
                // Walks from the end because later items are drawn on top. The loop stops at the
                // first hit.
                for (int i = items.size() - 1; i >= 0 && focused == null; i--) {
                    if (items.get(i).contains(x, y)) focused = items.get(i);
                }
                invalidate();
                // Touching empty space clears the selection and returns false, so the view does
                // not take the rest of that gesture.
                if (focused == null) return false;
                items.remove(focused);
                items.add(focused); // selected sticker on top
                downX = x;
                downY = y;
                downMatrix.set(focused.matrix);
                mode = DRAG;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Takes a snapshot of spacing, angle and midpoint for the two first pointers. With
                // no sticker selected, the pointer is ignored.
                if (focused != null && event.getPointerCount() >= 2) {
                    downDistance = spacing(event);
                    downAngle = angle(event);
                    downMidX = (event.getX(0) + event.getX(1)) / 2;
                    downMidY = (event.getY(0) + event.getY(1)) / 2;
                    downMatrix.set(focused.matrix);
                    mode = ZOOM;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (focused == null) return true;
                if (mode == DRAG) {
                    focused.matrix.set(downMatrix);
                    focused.matrix.postTranslate(x - downX, y - downY);
                } else if (mode == ZOOM && event.getPointerCount() >= 2 && downDistance > 0) {
                    float scale = spacing(event) / downDistance;
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    focused.matrix.set(downMatrix);
                    focused.matrix.postScale(scale, scale, downMidX, downMidY);
                    focused.matrix.postRotate(angle(event) - downAngle, downMidX, downMidY);
                    focused.matrix.postTranslate(midX - downMidX, midY - downMidY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // After a two-finger gesture, the remaining finger does not drag until a new touch
                // starts.
                mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    /**
     * atan2 in degrees. Only the difference from downAngle is used.
     */
    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
