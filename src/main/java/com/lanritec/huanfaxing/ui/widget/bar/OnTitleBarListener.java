package com.lanritec.huanfaxing.ui.widget.bar;

import android.view.View;

/**
 * Clicks on the parts of a TitleBar.
 */
public interface OnTitleBarListener {
    void onLeftClick(View view);

    void onTitleClick(View view);

    void onRightClick(View view);
}
