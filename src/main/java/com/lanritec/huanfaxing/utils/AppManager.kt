package com.lanritec.huanfaxing.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps the open activities so they can all be finished at once, plus weak references to every
 * activity created (cleared ones are dropped), for leak checks.
 */
class AppManager private constructor() {
    private val mActivities = ArrayList<Activity>()
    private val mMemory = ArrayList<WeakReference<Activity>>()

    fun addActivity(activity: Activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(activity)
        }
    }

    fun addMemory(activity: Activity) {
        mMemory.removeAll { it.get() == null }
        mMemory.add(WeakReference(activity))
    }

    fun removeActivity(activity: Activity) {
        mActivities.remove(activity)
    }

    fun finishAllActivity() {
        // A copy, since finishing can call back into removeActivity.
        val list = ArrayList(mActivities)
        mActivities.clear()
        list.forEach {
            if (!it.isFinishing) {
                it.finish()
            }
        }
    }

    companion object {
        private val sInstance = AppManager()

        fun getAppManager(): AppManager = sInstance
    }
}
