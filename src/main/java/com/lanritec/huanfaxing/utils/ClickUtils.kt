package com.lanritec.huanfaxing.utils

import android.os.SystemClock

object ClickUtils {
    private const val MIN_DELAY_TIME = 1000L
    private var lastClickTime: Long? = null

    /**
     * Returns true when the click is allowed: the first one, or one at least 1 s after the last
     * allowed click. A refused click does not restart the wait.
     */
    fun isClickAllowed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        if (last == null || now - last >= MIN_DELAY_TIME) {
            lastClickTime = now
            return true
        }
        return false
    }
}
