package com.lanritec.huanfaxing.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PermissionPageManagement {
    /** Opens the system settings page of this app, where its permissions are managed. */
    fun goToSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
