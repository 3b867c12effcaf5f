/*
 * Reads the system-wide brightness setting, and overrides brightness for one activity's window
 * without changing that setting.
 */
package com.lanritec.huanfaxing.utils

import android.app.Activity
import android.provider.Settings

object LightUtils {
    /** The system screen brightness, 0..255. */
    fun getScreenBrightness(activity: Activity): Int =
        Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)

    /** Sets this activity's window brightness to brightness (0..255). */
    fun setBrightness(activity: Activity, brightness: Int) {
        val window = activity.window
        val lp = window.attributes
        // Clamped to 1..255, then scaled to 0..1: 0 becomes 1/255, and 128 becomes about 0.5.
        lp.screenBrightness = brightness.coerceIn(1, 255) / 255f
        window.attributes = lp
    }
}
