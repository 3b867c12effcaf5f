package com.lanritec.huanfaxing.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanritec.huanfaxing.base.BaseApplication;

/**
 * Screen size in px and dp to px. Uses the application's display metrics (so dp follows the
 * density the app's layouts use), or the system's before the application exists.
 */
public class DisplayUtils {

    private static DisplayMetrics metrics() {
        Resources res = BaseApplication.mInstance != null
                ? BaseApplication.mInstance.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    public static int getWidthPx() {
        return metrics().widthPixels;
    }

    public static int getHeightPx() {
        return metrics().heightPixels;
    }

    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }
}
