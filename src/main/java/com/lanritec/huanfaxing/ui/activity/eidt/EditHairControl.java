/*
 * Keeps the edit screen's hair selectors in a consistent selected state and supplies fixed lists
 * of colour and hair options. The constructor stores five TextViews and preselects girl and long,
 * and initEditHair must be called afterwards to attach their click handlers. Gender and length
 * form two groups, and a gender tap also resets length to long. Every tap notifies the single
 * OnClickListener so the caller can react to the new selection.
 */
package com.lanritec.huanfaxing.ui.activity.eidt;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanritec.huanfaxing.R;
import com.lanritec.huanfaxing.bean.EditColorBean;
import com.lanritec.huanfaxing.bean.EditHairBean;

import java.util.ArrayList;
import java.util.List;

public class EditHairControl {

    public TextView mTvHairGirl;

    public TextView mTvHairBoy;

    public TextView mTvHairLong;

    public TextView mTvHairHalfLong;

    public TextView mTvHairShort;

    public EditHairControl(TextView tvHairGirl, TextView tvHairBoy, TextView tvHairLong, TextView tvHairHalfLong, TextView tvHairShort) {
        mTvHairGirl = tvHairGirl;
        mTvHairBoy = tvHairBoy;
        mTvHairLong = tvHairLong;
        mTvHairHalfLong = tvHairHalfLong;
        mTvHairShort = tvHairShort;
        // This starting state is the same one a tap on the girl selector produces.
        mTvHairGirl.setSelected(true);
        mTvHairLong.setSelected(true);
    }

    /**
     * Every selector tap calls this listener without a null check, so setOnClickListener must run
     * before the user can tap any of the five views.
     */
    public OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void click();
    }

    /**
     * Builds a new list of twelve unselected entries on each call. The first entry holds the
     * mipmap id ic_hair_color_no, while the other eleven hold colour values already resolved
     * through ContextCompat for the given context. The same int field therefore means a drawable
     * at index 0 and a colour at every other index.
     */
    public List<EditColorBean> getEditColorBeans(Context context) {
        List<EditColorBean> mEditColorBeans = new ArrayList<>();
        mEditColorBeans.add(new EditColorBean(false, R.mipmap.ic_hair_color_no));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_1D1511)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_D39B95)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_C1687A)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_AF5E5E)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_C7A583)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_D77936)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_6E8BBD)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_A89B83)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_BEC99C)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_B7B5B9)));
        mEditColorBeans.add(new EditColorBean(false, ContextCompat.getColor(context, R.color.color_9681A5)));
        return mEditColorBeans;
    }

    /**
     * Returns a new list of two unselected entries: index 0 uses ic_edit_no_hair and index 1 uses
     * ic_hair.
     */
    public List<EditHairBean> getEditHairBeans() {
        List<EditHairBean> mEditHairBeans = new ArrayList<>();
        mEditHairBeans.add(new EditHairBean(false, R.mipmap.ic_edit_no_hair));
        mEditHairBeans.add(new EditHairBean(false, R.mipmap.ic_hair));
        return mEditHairBeans;
    }

    public void initEditHair() {
        mTvHairGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a gender also resets the length group to long, so after any gender tap
                // the length is long, whatever was chosen before.
                mTvHairGirl.setSelected(true);
                mTvHairBoy.setSelected(false);
                mTvHairLong.setSelected(true);
                mTvHairHalfLong.setSelected(false);
                mTvHairShort.setSelected(false);
                mOnClickListener.click();
            }
        });
        mTvHairBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvHairGirl.setSelected(false);
                mTvHairBoy.setSelected(true);
                mTvHairLong.setSelected(true);
                mTvHairHalfLong.setSelected(false);
                mTvHairShort.setSelected(false);
                mOnClickListener.click();
            }
        });
        mTvHairLong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length taps change only the three length views and leave the gender choice as it
                // was.
                mTvHairLong.setSelected(true);
                mTvHairHalfLong.setSelected(false);
                mTvHairShort.setSelected(false);
                mOnClickListener.click();
            }
        });
        mTvHairHalfLong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvHairLong.setSelected(false);
                mTvHairHalfLong.setSelected(true);
                mTvHairShort.setSelected(false);
                mOnClickListener.click();
            }
        });
        mTvHairShort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvHairLong.setSelected(false);
                mTvHairHalfLong.setSelected(false);
                mTvHairShort.setSelected(true);
                mOnClickListener.click();
            }
        });
    }

}
