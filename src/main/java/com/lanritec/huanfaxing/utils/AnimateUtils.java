package com.lanritec.huanfaxing.utils;

import android.view.View;

/**
 * Alpha fades for showing and hiding panels.
 */
public class AnimateUtils {
    private static final long DURATION = 300L;

    /** Makes the view visible and fades it in. */
    public static void fadeIn(View view) {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(DURATION).start();
    }

    /** Fades the view out and leaves it INVISIBLE (it keeps its space). */
    public static void fadeOut(View view) {
        fadeOutTo(view, View.INVISIBLE);
    }

    /** Fades the view out and leaves it GONE. */
    public static void fadeOutGone(View view) {
        fadeOutTo(view, View.GONE);
    }

    private static void fadeOutTo(View view, int visibility) {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(visibility);
            return;
        }
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(() -> {
            view.setVisibility(visibility);
            view.setAlpha(1f);
        }).start();
    }
}
