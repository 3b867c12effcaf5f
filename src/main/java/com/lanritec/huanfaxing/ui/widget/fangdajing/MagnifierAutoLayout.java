package com.lanritec.huanfaxing.ui.widget.fangdajing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lanritec.huanfaxing.ui.widget.sticker.StickerView;

/**
 * Draws, over its children, a round magnified copy of a {@link StickerView} around the touch point
 * while a finger is down. The circle sits in the top-left corner (leftSpace, topSpace) and, with
 * auto move, jumps to the top-right corner when the finger comes near it.
 */
public class MagnifierAutoLayout extends FrameLayout {

    private MagnifierBuilder builder;
    private StickerView target;
    private boolean showing;
    private boolean drawingTarget;
    private boolean onRight;
    private float touchX, touchY; // in target coordinates
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final int[] myLocation = new int[2];
    private final int[] targetLocation = new int[2];

    public MagnifierAutoLayout(Context context) {
        this(context, null);
    }

    public MagnifierAutoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        builder = new MagnifierBuilder(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(Color.argb(200, 255, 64, 129));
        dotPaint.setStrokeWidth(DisplayUtil.dip2px(context, 1));
    }

    public void setMagnifierBuilder(MagnifierBuilder builder) {
        this.builder = builder;
        invalidate();
    }

    /**
     * Feeds a touch event whose coordinates are those of a view placed (leftMargin, topMargin)
     * inside {@code view}. Down/move with one finger show the magnifier, anything else hides it.
     */
    public void setTouch(float leftMargin, float topMargin, MotionEvent event, StickerView view) {
        target = view;
        int action = event.getActionMasked();
        showing = event.getPointerCount() == 1
                && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        touchX = event.getX() + leftMargin;
        touchY = event.getY() + topMargin;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showing || target == null || drawingTarget || target.getWidth() == 0) return;

        // touch point in this layout's coordinates
        getLocationInWindow(myLocation);
        target.getLocationInWindow(targetLocation);
        float x = touchX + targetLocation[0] - myLocation[0];
        float y = touchY + targetLocation[1] - myLocation[1];

        float r = builder.radius;
        float leftCx = builder.leftSpace + r;
        float rightCx = getWidth() - builder.leftSpace - r;
        float cy = builder.topSpace + r;
        if (builder.autoMove) {
            // switch sides when the finger enters the area of the circle in use
            float cx = onRight ? rightCx : leftCx;
            if (Math.hypot(x - cx, y - cy) < r * 1.5f) onRight = !onRight;
        } else {
            onRight = false;
        }
        float cx = onRight ? rightCx : leftCx;

        int save = canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawColor(Color.WHITE);
        canvas.translate(cx, cy);
        canvas.scale(builder.scaleRate, builder.scaleRate);
        canvas.translate(-touchX, -touchY);
        drawingTarget = true; // the target may contain this layout
        try {
            target.draw(canvas);
        } finally {
            drawingTarget = false;
        }
        canvas.restoreToCount(save);

        canvas.drawCircle(cx, cy, r / 10, dotPaint);
        strokePaint.setStrokeWidth(builder.strokeWidth);
        canvas.drawCircle(cx, cy, r, strokePaint);
    }
}
