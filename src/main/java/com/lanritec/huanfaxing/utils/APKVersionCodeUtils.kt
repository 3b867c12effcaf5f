package com.lanritec.huanfaxing.utils

import android.content.Context

object APKVersionCodeUtils {
    /** The app's versionName, or "" when the package has none. */
    fun getVerName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
