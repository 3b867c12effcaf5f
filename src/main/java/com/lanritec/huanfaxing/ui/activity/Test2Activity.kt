/*
 * Shows a single-button screen; tapping the button closes this activity and then posts the string
 * "show" on the default EventBus to any String subscribers.
 */
package com.lanritec.huanfaxing.ui.activity

import android.os.Bundle
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import kotlinx.android.synthetic.main.activity_test2.*
import org.greenrobot.eventbus.EventBus

class Test2Activity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test2)
    }

    override fun setData() {

    }

    override fun setListener() {
        btn.setOnClickListener {
            closeSelf()
            EventBus.getDefault().post("show")
        }
    }
}
