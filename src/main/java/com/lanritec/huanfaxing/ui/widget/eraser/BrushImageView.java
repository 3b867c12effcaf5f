package com.lanritec.huanfaxing.ui.widget.eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the eraser brush: a circle of radius {@link #width} at the touch point. The touch point
 * (centerx, centery) is in the coordinates of the erased image view, which sits leftMargin/topMargin
 * inside this view; the circle is drawn {@link #offset} above it, where the eraser works.
 */
public class BrushImageView extends AppCompatImageView {

    public float leftMargin;
    public float topMargin;
    public float centerx;
    public float centery;
    public float width;
    public int offset;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushImageView(Context context) {
        this(context, null);
    }

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.argb(90, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.5f * density);
        strokePaint.setColor(Color.argb(220, 255, 64, 129));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width <= 0) return;
        float x = leftMargin + centerx;
        float y = topMargin + centery - offset;
        canvas.drawCircle(x, y, width, fillPaint);
        canvas.drawCircle(x, y, width, strokePaint);
    }
}
