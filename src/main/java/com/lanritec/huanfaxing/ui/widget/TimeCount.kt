package com.lanritec.huanfaxing.ui.widget

import android.app.Activity
import android.os.CountDownTimer
import android.widget.TextView

/**
 * Countdown on a "get code" button: while running the view is disabled and shows the seconds
 * left ("60s"); at the end it is enabled again with "重新获取".
 */
class TimeCount(
    millisInFuture: Long,
    countDownInterval: Long,
    private val mView: TextView,
    private val mActivity: Activity
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        if (mActivity.isFinishing) return
        mView.isEnabled = false
        // Rounded up, so the first tick of a 60000 ms count shows "60s".
        mView.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        if (mActivity.isFinishing) return
        mView.isEnabled = true
        mView.text = "重新获取"
    }
}
