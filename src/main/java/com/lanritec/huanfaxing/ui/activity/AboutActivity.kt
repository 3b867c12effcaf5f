/*
 * Shows the app's version name and opens the privacy policy or the user agreement in WebActivity
 * when its row is tapped, with a title bar wired to this activity.
 */
package com.lanritec.huanfaxing.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.WebActivity
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.APKVersionCodeUtils

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }

    override fun setData() {
        initImmersionBar(R.id.header_layout)
        // The version name gets a leading "v", so a version name of 1.2.0 is shown as v1.2.0.
        findViewById<TextView>(R.id.tv_about_version).text =
            "v" + APKVersionCodeUtils.getVerName(this)
    }

    /**
     * Both rows and the title bar report to this activity, so onClick below tells the rows apart
     * by view id.
     */
    override fun setListener() {
        findViewById<LinearLayout>(R.id.ll_about_secret).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_about_user_proxy).setOnClickListener(this)
        findViewById<TitleBar>(R.id.tb_about).setOnTitleBarListener(this)
    }

    override fun onClick(v: View?) {
        // The base class sees every click first; ids not matched in the when below are left to it
        // alone.
        super.onClick(v)
        when (v!!.id) {
            R.id.ll_about_secret -> {
                WebActivity.start(
                    this,
                    "隐私政策",
                    "http://static.publisher.example/html/privacy/app_android.html?appName=AI%E6%8D%A2%E5%8F%91%E5%9E%8B"
                )
            }
            R.id.ll_about_user_proxy -> {
                WebActivity.start(
                    this,
                    "用户协议",
                    "https://static.publisher.example/html/useragreement/app.html"
                )
            }
        }
    }
}
