// Stand-in for AndroidAutoSize (me.jessyan.autosize): implements only what the app calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Screen adaptation by density: the density is set so that the screen's width (or height) in dp
 * equals the design size. Activities default to a 360 dp wide design.
 */
public final class AutoSize {

    static final float DEFAULT_DESIGN_WIDTH_DP = 360f;

    private AutoSize() {
    }

    /** Adapts every Activity when it is created and again when it starts (the metrics may be shared). */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                adapt(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void adapt(Activity activity) {
        if (activity instanceof CancelAdapt) {
            cancelAdapt(activity);
        } else if (activity instanceof CustomAdapt) {
            autoConvertDensityOfCustomAdapt(activity, (CustomAdapt) activity);
        } else {
            convert(activity, DEFAULT_DESIGN_WIDTH_DP, true);
        }
    }

    public static void autoConvertDensityOfCustomAdapt(Activity activity, CustomAdapt customAdapt) {
        convert(activity, customAdapt.getSizeInDp(), customAdapt.isBaseOnWidth());
    }

    /** Puts the system density back on the activity and the application. */
    public static void cancelAdapt(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        setDensity(activity.getResources().getDisplayMetrics(), system.density, system.densityDpi, system.scaledDensity);
        setDensity(activity.getApplication().getResources().getDisplayMetrics(), system.density, system.densityDpi, system.scaledDensity);
    }

    private static void convert(Activity activity, float sizeInDp, boolean baseOnWidth) {
        convert(activity.getResources(), sizeInDp, baseOnWidth);
        convert(activity.getApplication().getResources(), sizeInDp, baseOnWidth);
    }

    static void convert(Resources resources, float sizeInDp, boolean baseOnWidth) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        int screenPx = baseOnWidth ? system.widthPixels : system.heightPixels;
        float density = screenPx / sizeInDp;
        // Keeps the user's font scale.
        float scaledDensity = density * (system.scaledDensity / system.density);
        setDensity(resources.getDisplayMetrics(), density, (int) (density * DisplayMetrics.DENSITY_DEFAULT), scaledDensity);
    }

    private static void setDensity(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        metrics.density = density;
        metrics.densityDpi = densityDpi;
        metrics.scaledDensity = scaledDensity;
    }
}
