// Stand-in for MNClearEditText (com.maning.library.MClearEditText): implements only what the app uses.
package com.maning.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText that shows a clear icon at its right end while it has focus and text; a tap on the icon
 * empties it. Optionally draws a line along its bottom. Attributes: R.styleable.MClearEditText.
 */
public class MClearEditText extends AppCompatEditText {

    private Drawable mClearIcon;
    private boolean mDisableClear;
    private boolean mShowBottomLine;
    private Paint mLinePaint;

    public MClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MClearEditText);
        int lineColor = a.getColor(R.styleable.MClearEditText_mClearEditText_bottomLineColor, Color.LTGRAY);
        float lineWidth = a.getDimension(R.styleable.MClearEditText_mClearEditText_bottomLineWidth, 1f);
        mDisableClear = a.getBoolean(R.styleable.MClearEditText_mClearEditText_disableClear, false);
        int leftSize = a.getDimensionPixelSize(R.styleable.MClearEditText_mClearEditText_leftDrawableSize, 0);
        int rightSize = a.getDimensionPixelSize(R.styleable.MClearEditText_mClearEditText_rightDrawableSize, 0);
        mShowBottomLine = a.getBoolean(R.styleable.MClearEditText_mClearEditText_showBottomLine, false);
        a.recycle();

        mLinePaint = new Paint();
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(lineWidth);

        Drawable[] d = getCompoundDrawables();
        if (d[0] != null && leftSize > 0) {
            d[0].setBounds(0, 0, leftSize, leftSize);
            setCompoundDrawables(d[0], d[1], d[2], d[3]);
        }
        mClearIcon = ContextCompat.getDrawable(context, R.drawable.mn_mclearedittext_clear_icon);
        if (rightSize > 0) {
            mClearIcon.setBounds(0, 0, rightSize, rightSize);
        } else {
            mClearIcon.setBounds(0, 0, mClearIcon.getIntrinsicWidth(), mClearIcon.getIntrinsicHeight());
        }
        updateClearIcon();
    }

    private boolean isClearShown() {
        return !mDisableClear && hasFocus() && length() > 0;
    }

    private void updateClearIcon() {
        // Also reached from the super constructor (setText), before the icon exists.
        if (mClearIcon == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        Drawable right = isClearShown() ? mClearIcon : null;
        if (d[2] != right) {
            setCompoundDrawables(d[0], d[1], right, d[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && isClearShown()
                && event.getX() >= getWidth() - getPaddingRight() - mClearIcon.getBounds().width()) {
            setText("");
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowBottomLine) {
            // The canvas is scrolled with the text: draw in view coordinates.
            float y = getScrollY() + getHeight() - mLinePaint.getStrokeWidth() / 2f;
            canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mLinePaint);
        }
    }
}
