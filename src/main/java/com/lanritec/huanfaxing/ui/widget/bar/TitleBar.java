/*
 * A FrameLayout with three child views built in code: a 44dp back image on the left, a centred
 * single-line title and a right text. The texts are read once from the bar_title and
 * bar_rightTitle attributes, and setTitle can change the title later. Every child sends its clicks
 * to onClick, which passes them to whichever OnTitleBarListener is set at that moment.
 */
package com.lanritec.huanfaxing.ui.widget.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritec.huanfaxing.R;

/**
 * A title bar: back arrow on the left, title in the centre and an optional right text. The texts
 * come from app:bar_title and app:bar_rightTitle; clicks go to the OnTitleBarListener.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {
    private final ImageView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;
    private OnTitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(dp(44));

        mLeftView = new ImageView(context);
        mLeftView.setImageResource(R.drawable.ic_bar_back);
        mLeftView.setScaleType(ImageView.ScaleType.CENTER);
        mLeftView.setContentDescription("返回");
        // 44dp wide and as tall as the bar, a roughly square touch area for the back arrow.
        addView(mLeftView, new LayoutParams(dp(44), LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // 60dp on each side keeps a long title clear of the back arrow and right text, and it is
        // ellipsized at the end.
        titleParams.leftMargin = dp(60);
        titleParams.rightMargin = dp(60);
        addView(mTitleView, titleParams);

        mRightView = new TextView(context);
        mRightView.setTextColor(Color.parseColor("#333333"));
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightView.setGravity(Gravity.CENTER);
        mRightView.setPadding(dp(12), 0, dp(12), 0);
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        // The array is recycled right after the two strings are read. The right text is set
        // afterwards from the saved string.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTitleView.setText(a.getString(R.styleable.TitleBar_bar_title));
        String right = a.getString(R.styleable.TitleBar_bar_rightTitle);
        a.recycle();
        mRightView.setText(right);
        // A null or empty right text hides the view, so it takes no space and gets no clicks.
        mRightView.setVisibility(TextUtils.isEmpty(right) ? GONE : VISIBLE);

        mLeftView.setOnClickListener(this);
        mTitleView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
    }

    /**
     * Truncates to int. For example, 44dp at density 2.75 gives 121px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public OnTitleBarListener getOnTitleBarListener() {
        return mListener;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is dropped.
        if (mListener == null) {
            return;
        }
        if (v == mLeftView) {
            mListener.onLeftClick(v);
        } else if (v == mTitleView) {
            mListener.onTitleClick(v);
        } else if (v == mRightView) {
            mListener.onRightClick(v);
        }
    }
}
