/*
 * Keeps an ordered list of stickers, where the last is drawn on top and hit first, plus one
 * current sticker. Stickers added before layout wait in unplaced until onSizeChanged positions
 * them. onInterceptTouchEvent claims a down that lands on an icon or sticker. onTouchEvent then
 * picks a mode on down and pointer-down, rebuilds the matrix from a snapshot on each move, and
 * reports results to the listener on up. Icon events call zoomCurrentSticker and
 * rotateCurrentSticker, which reuse midPoint, oldDistance, oldRotation and downMatrix as stored at
 * down.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that draws movable stickers over its children. The current sticker gets a border
 * and the corner icons; one finger drags it, two fingers zoom/rotate it, icons act through their
 * {@link StickerIconEvent}. Touches that miss every sticker go to the children.
 * <p>
 * Locked: stickers cannot be moved and the controls are hidden; a touch-down on a sticker is
 * still reported through {@link OnStickerOperationListener#onStickerTouchedDown} (a listener may
 * unlock there, and the gesture then goes on). In eraser mode ({@link #setEraserShow}) every touch
 * goes to the children and the stickers are drawn half transparent so the picture under them
 * stays visible.
 */
public class StickerView extends FrameLayout {

    /**
     * Values for currentMode, which is NONE between gestures and after a two-finger zoom ends.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM_WITH_TWO_FINGER = 2, ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    /**
     * Holds stickers added while the view had zero width or height. It is always a subset of
     * stickers, emptied in onSizeChanged and kept in step by removeCurrentSticker and replace.
     */
    private final List<Sticker> unplaced = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Snapshot of the current sticker's matrix at the start of a gesture. Each move rebuilds
     * moveMatrix from it, so changes never pile up from one move event to the next.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    /**
     * Radius given to every icon by setIcons: 14dp, which is 42 px at density 3.
     */
    private final float iconRadius;
    /**
     * A DRAG that ends within this distance of the down point on both axes counts as a click.
     */
    private final int touchSlop;

    private boolean showIcons = true;
    private boolean showBorder = true;
    private boolean locked;
    private boolean constrained;
    private boolean eraserShow;

    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private int currentMode = NONE;
    /**
     * Gesture baseline: the down point, plus the distance and angle in degrees from midPoint to
     * the finger, or between the two fingers.
     */
    private float downX, downY, oldDistance, oldRotation;
    /**
     * Pivot for scaling and rotation: the sticker's centre for icon gestures, or the point between
     * both fingers for a two-finger zoom.
     */
    private PointF midPoint = new PointF();
    /**
     * lastClickTime and lastClickedSticker are the time and target of the previous click, used to
     * detect a double tap.
     */
    private long lastClickTime;
    private Sticker lastClickedSticker;

    private OnStickerOperationListener onStickerOperationListener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(1.5f * density);
        borderPaint.setShadowLayer(2 * density, 0, 0, Color.GRAY);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, then stickers in list order, so later stickers cover earlier ones
        // and the children.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            if (eraserShow) {
                // Each sticker gets its own offscreen layer at alpha 128 of 255, about half
                // opacity, so the sticker is faded as a whole after it is drawn.
                int save = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 128);
                sticker.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                sticker.draw(canvas);
            }
        }
        // Controls are drawn only for a current sticker, and never while locked or in eraser mode.
        if (handlingSticker == null || locked || eraserShow) return;
        // p holds the left-top, right-top, left-bottom and right-bottom corners as x,y pairs. The
        // outline goes LT, RT, RB, LB and back to LT, hence indexes 0, 2, 6, 4.
        float[] p = handlingSticker.getMappedBoundPoints();
        if (showBorder) {
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
            canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint);
        }
        if (showIcons) {
            for (BitmapStickerIcon icon : icons) {
                // Corner i has x at p[2i] and y at p[2i+1]. For example, RIGHT_BOTOM maps to 3,
                // which reads p[6] and p[7].
                int corner = cornerIndex(icon.getPosition());
                icon.setX(p[corner * 2]);
                icon.setY(p[corner * 2 + 1]);
                icon.draw(canvas);
            }
        }
    }

    /**
     * Any position other than the three listed, including LEFT_TOP, maps to the left-top corner.
     */
    private static int cornerIndex(int position) {
        switch (position) {
            case BitmapStickerIcon.RIGHT_TOP: return 1;
            case BitmapStickerIcon.LEFT_BOTTOM: return 2;
            case BitmapStickerIcon.RIGHT_BOTOM: return 3;
            default: return 0;
        }
    }

    /**
     * Renders the view (children, stickers fully opaque, controls as currently shown) into a
     * bitmap of the view's size.
     */
    @NonNull
    public Bitmap createBitmap() {
        // The view must already have a nonzero size, because Bitmap.createBitmap rejects zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Eraser mode is turned off only for this synchronous draw, so the bitmap gets opaque
        // stickers and the border and icons unless locked. It is restored afterwards.
        boolean eraser = eraserShow;
        eraserShow = false;
        draw(new Canvas(bitmap));
        eraserShow = eraser;
        return bitmap;
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In eraser mode the view never intercepts, so children get every touch.
        if (eraserShow) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only downs over an icon or a sticker are taken from the children. When locked, a
            // down on a sticker is still intercepted here, so the children do not get it, even
            // though onTouchDown then returns false.
            return findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eraserShow) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for the down means this view receives no further events of that
                // gesture.
                if (!onTouchDown(event)) return false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a zoom only when the view is unlocked, a sticker is
                // current and no icon gesture is running. The baseline is taken between pointers 0
                // and 1. downMatrix is re-snapshotted so the zoom starts from where any drag left
                // the sticker.
                if (!locked && handlingSticker != null && currentMode != ICON && event.getPointerCount() >= 2) {
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    midPoint = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    downMatrix.set(handlingSticker.getMatrix());
                    currentMode = ZOOM_WITH_TWO_FINGER;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the zoom. The remaining finger moves nothing until the
                // next down, because handleMove does nothing in NONE.
                if (currentMode == ZOOM_WITH_TWO_FINGER && handlingSticker != null && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerZoomFinished(handlingSticker);
                }
                if (currentMode == ZOOM_WITH_TWO_FINGER) currentMode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up, so a cancelled drag can still be reported as a click
                // or a finished drag.
                onTouchUp(event);
                break;
        }
        return true;
    }

    /**
     * Returns whether this view keeps the gesture. Icons are checked before stickers, so an icon
     * on a corner wins over the sticker beneath it. The listener is called before the lock check,
     * so it can unlock and let the drag start.
     */
    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        currentIcon = findIcon(downX, downY);
        if (currentIcon != null) {
            currentMode = ICON;
            // findIcon only returns an icon when there is a current sticker, so prepareGesture
            // always has one here.
            prepareGesture();
            currentIcon.onActionDown(this, event);
            return true;
        }
        Sticker hit = findSticker(downX, downY);
        if (hit == null) return false;
        // The hit sticker becomes current even when locked, but no border or icons are drawn while
        // locked.
        handlingSticker = hit;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerTouchedDown(hit);
        invalidate();
        if (locked) return false;
        currentMode = DRAG;
        prepareGesture();
        return true;
    }

    /** Remembers the current sticker's matrix and the down point relative to its centre. */
    private void prepareGesture() {
        // Example: with the centre at (100, 100) and a down at (130, 140), oldDistance is 50 and
        // oldRotation is about 53.13 degrees.
        downMatrix.set(handlingSticker.getMatrix());
        midPoint = handlingSticker.getMappedCenterPoint();
        oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
        oldRotation = angle(midPoint.x, midPoint.y, downX, downY);
    }

    private void handleMove(MotionEvent event) {
        if (handlingSticker == null) return;
        switch (currentMode) {
            case DRAG:
                moveMatrix.set(downMatrix);
                // Moves by the offset from the down point, so a down at (10, 10) and a move to
                // (40, 30) shift the snapshot by (30, 20).
                moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                handlingSticker.setMatrix(moveMatrix);
                constrain(handlingSticker);
                break;
            case ZOOM_WITH_TWO_FINGER:
                // Skips the move when two fingers came down on the same point, to avoid dividing
                // by zero.
                if (event.getPointerCount() < 2 || oldDistance == 0) break;
                float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
                float scale = distance(x0, y0, x1, y1) / oldDistance;
                moveMatrix.set(downMatrix);
                // Scales and rotates about the starting midpoint, then shifts by how far the
                // midpoint moved, so the sticker follows both fingers. Fingers going from 100 to
                // 150 px apart give a scale of 1.5.
                moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                moveMatrix.postRotate(angle(x0, y0, x1, y1) - oldRotation, midPoint.x, midPoint.y);
                moveMatrix.postTranslate((x0 + x1) / 2 - midPoint.x, (y0 + y1) / 2 - midPoint.y);
                handlingSticker.setMatrix(moveMatrix);
                constrain(handlingSticker);
                break;
            case ICON:
                if (currentIcon != null) currentIcon.onActionMove(this, event);
                break;
        }
    }

    private void onTouchUp(MotionEvent event) {
        long now = SystemClock.uptimeMillis();
        if (currentMode == ICON && currentIcon != null) {
            currentIcon.onActionUp(this, event);
        } else if (currentMode == DRAG && handlingSticker != null && onStickerOperationListener != null) {
            // A release within touchSlop on both axes is a click; anything else ends a drag. A
            // second click on the same sticker within the double-tap timeout also reports a double
            // tap, after its click.
            if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                onStickerOperationListener.onStickerClicked(handlingSticker);
                if (lastClickedSticker == handlingSticker
                        && now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    onStickerOperationListener.onStickerDoubleTapped(handlingSticker);
                }
                // Every click resets the reference, including the second click of a double tap, so
                // three quick taps report two double taps.
                lastClickedSticker = handlingSticker;
                lastClickTime = now;
            } else {
                onStickerOperationListener.onStickerDragFinished(handlingSticker);
            }
        }
        currentMode = NONE;
        currentIcon = null;
        invalidate();
    }

    @Nullable
    private BitmapStickerIcon findIcon(float x, float y) {
        // Icons can be hit only under the same conditions in which they are drawn. Eraser mode is
        // not checked here because both touch methods return early in that mode.
        if (locked || !showIcons || handlingSticker == null) return null;
        float[] p = handlingSticker.getMappedBoundPoints();
        for (BitmapStickerIcon icon : icons) {
            int corner = cornerIndex(icon.getPosition());
            // Positions are recomputed from the current matrix, because the ones set during the
            // last draw may be out of date.
            icon.setX(p[corner * 2]);
            icon.setY(p[corner * 2 + 1]);
            if (icon.isHit(x, y)) return icon;
        }
        return null;
    }

    /** Topmost sticker under the point. */
    @Nullable
    private Sticker findSticker(float x, float y) {
        // Searches from the end because later stickers are drawn on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    /** Keeps the sticker's centre inside the view when constrained. */
    private void constrain(Sticker sticker) {
        if (!constrained) return;
        PointF c = sticker.getMappedCenterPoint();
        // Example: with width 1080 and a centre at x = 1200, dx is -120, which pulls the centre
        // back to the right edge. The shift goes straight into the sticker's matrix, after
        // setMatrix has copied moveMatrix.
        float dx = Math.max(0, Math.min(getWidth(), c.x)) - c.x;
        float dy = Math.max(0, Math.min(getHeight(), c.y)) - c.y;
        if (dx != 0 || dy != 0) sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // Angle in degrees, from -180 to 180, measured with screen y pointing down.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    // ---------------------------------------------------------------- operations used by icon events

    /** Scales the current sticker about its centre by (distance of the finger)/(distance at down). */
    public void zoomCurrentSticker(@NonNull MotionEvent event) {
        // Called by icon events during an ICON gesture, using the baseline set by prepareGesture
        // at down. A down 50 px from the centre and a finger now 100 px away give a scale of 2. No
        // constraint is applied.
        if (handlingSticker == null || oldDistance == 0) return;
        float scale = distance(midPoint.x, midPoint.y, event.getX(), event.getY()) / oldDistance;
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        handlingSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /** Rotates the current sticker about its centre by the angle the finger turned since down. */
    public void rotateCurrentSticker(@NonNull MotionEvent event) {
        if (handlingSticker == null) return;
        // Because screen y points down, a finger that turns from 0 to 90 degrees rotates the
        // sticker 90 degrees clockwise on screen.
        float degrees = angle(midPoint.x, midPoint.y, event.getX(), event.getY()) - oldRotation;
        moveMatrix.set(downMatrix);
        moveMatrix.postRotate(degrees, midPoint.x, midPoint.y);
        handlingSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /** @param direction 1 horizontal, 2 vertical, 3 both */
    public void flipCurrentSticker(int direction) {
        if (handlingSticker == null) return;
        // Bit 1 toggles the horizontal flip and bit 2 the vertical flip, so a second call with the
        // same direction undoes the first.
        if ((direction & 1) != 0) handlingSticker.setFlippedHorizontally(!handlingSticker.isFlippedHorizontally());
        if ((direction & 2) != 0) handlingSticker.setFlippedVertically(!handlingSticker.isFlippedVertically());
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerFlipped(handlingSticker);
        invalidate();
    }

    public boolean removeCurrentSticker() {
        Sticker removed = handlingSticker;
        // Only a sticker still in the list is removed. Afterwards no sticker is current until the
        // next touch, add or replace.
        if (removed == null || !stickers.remove(removed)) return false;
        unplaced.remove(removed);
        handlingSticker = null;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerDeleted(removed);
        invalidate();
        return true;
    }

    // ---------------------------------------------------------------- stickers

    /**
     * Adds the sticker as the current one, centred on the visible part of the view at half the
     * size that would fit it (placed once the view has a size).
     */
    public void addSticker(@NonNull Sticker sticker) {
        stickers.add(sticker);
        handlingSticker = sticker;
        // The sticker waits in unplaced until the view has a size, and is then placed in
        // onSizeChanged.
        if (getWidth() == 0 || getHeight() == 0) unplaced.add(sticker);
        else place(sticker);
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerAdded(sticker);
        invalidate();
    }

    private void place(Sticker sticker) {
        Rect area = new Rect();
        // getLocalVisibleRect returns false when no part of the view is visible, and then the
        // whole view is used.
        if (!getLocalVisibleRect(area) || area.isEmpty()) area.set(0, 0, getWidth(), getHeight());
        // Example: a 1080x1920 area and a 400x200 sticker give min(2.7, 9.6) / 2 = 1.35. The
        // sticker becomes 540x270 with its left-top at (270, 825). setScale discards any earlier
        // matrix.
        float scale = Math.min(area.width() / (float) sticker.getWidth(), area.height() / (float) sticker.getHeight()) / 2;
        Matrix m = sticker.getMatrix();
        m.setScale(scale, scale);
        m.postTranslate(area.centerX() - sticker.getWidth() * scale / 2, area.centerY() - sticker.getHeight() * scale / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change to zero size leaves pending stickers waiting for the next nonzero size.
        if (w == 0 || h == 0) return;
        for (Sticker sticker : unplaced) place(sticker);
        unplaced.clear();
    }

    /**
     * Puts the sticker in place of the current one: same centre, width, rotation and flips.
     * Returns false when there is no current sticker.
     */
    public boolean replace(@Nullable Sticker sticker) {
        if (sticker == null || handlingSticker == null) return false;
        int index = stickers.indexOf(handlingSticker);
        if (index < 0) return false;
        PointF oldCenter = handlingSticker.getMappedCenterPoint();
        // Matching widths: a 200 px old sticker and a 100 px new one give a scale of 2. The height
        // then follows the new sticker's own aspect ratio.
        float scale = handlingSticker.getWidth() / (float) sticker.getWidth();
        Matrix m = new Matrix(handlingSticker.getMatrix());
        // preScale scales in the sticker's own space, keeping the old rotation and translation;
        // the centres are then matched by a shift.
        m.preScale(scale, scale);
        sticker.setMatrix(m);
        PointF newCenter = sticker.getMappedCenterPoint();
        sticker.getMatrix().postTranslate(oldCenter.x - newCenter.x, oldCenter.y - newCenter.y);
        sticker.setFlippedHorizontally(handlingSticker.isFlippedHorizontally());
        sticker.setFlippedVertically(handlingSticker.isFlippedVertically());
        stickers.set(index, sticker);
        // A replaced sticker that was still pending stays pending in the same slot, so it is
        // placed once the view has a size.
        int pending = unplaced.indexOf(handlingSticker);
        if (pending >= 0) unplaced.set(pending, sticker);
        handlingSticker = sticker;
        invalidate();
        return true;
    }

    @Nullable
    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    // ---------------------------------------------------------------- properties

    @NonNull
    public List<BitmapStickerIcon> getIcons() {
        // Returns the live list, so icons added through it keep their own radius and cause no
        // redraw.
        return icons;
    }

    public void setIcons(@NonNull List<BitmapStickerIcon> newIcons) {
        icons.clear();
        icons.addAll(newIcons);
        // Overrides each icon's radius with the view's density-based one.
        for (BitmapStickerIcon icon : icons) icon.setIconRadius(iconRadius);
        invalidate();
    }

    public boolean getShowIcons() {
        return showIcons;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
    }

    public boolean getShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isConstrained() {
        return constrained;
    }

    public void setConstrained(boolean constrained) {
        // Causes no redraw, and takes effect on the next drag or two-finger move.
        this.constrained = constrained;
    }

    /** Eraser mode: touches pass to the children, stickers are drawn half transparent without controls. */
    public void setEraserShow(boolean show) {
        eraserShow = show;
        invalidate();
    }

    @Nullable
    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public void setOnStickerOperationListener(@Nullable OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    /**
     * Callbacks come from touch handling and from the public sticker operations. Adding, deleting
     * and flipping are reported. Replacing and icon-driven zoom or rotate are not.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
