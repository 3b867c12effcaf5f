// Stand-in for AndroidAutoSize (me.jessyan.autosize): implements only what the app calls.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    /** Applies the default design (360 dp wide) to these resources. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSize.convert(resources, AutoSize.DEFAULT_DESIGN_WIDTH_DP, true);
    }
}
