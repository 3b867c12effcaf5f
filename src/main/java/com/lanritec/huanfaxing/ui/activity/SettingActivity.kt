/*
 * Settings screen with an account safety row, a permission management row and a title bar whose
 * events go to this activity. setData shows the account safety row only while a user is logged in.
 * onClick opens the account safety screen or hands over to PermissionPageManagement for permission
 * settings.
 */
package com.lanritec.huanfaxing.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.activity.account_safe.AccountSafeActivity
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.ArithUtil
import com.lanritec.huanfaxing.utils.PermissionPageManagement

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setting)

        initImmersionBar(R.id.tb_setting)
    }

    override fun setData() {
        if (ArithUtil.isUserLogin()) {
            findViewById<LinearLayout>(R.id.ll_setting_safety).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the row's space in the layout when logged out, so
            // the rows below it do not shift.
            findViewById<LinearLayout>(R.id.ll_setting_safety).visibility = View.INVISIBLE
        }
    }

    override fun setListener() {
        findViewById<LinearLayout>(R.id.ll_setting_permission).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_safety).setOnClickListener(this)
        findViewById<TitleBar>(R.id.tb_setting).setOnTitleBarListener(this)
    }

    override fun onClick(v: View?) {
        // Any other view id is ignored here. Title bar events arrive through the listener
        // registered in setListener instead.
        when (v!!.id) {
            R.id.ll_setting_safety -> {       //账户安全
                openActivity(AccountSafeActivity::class.java)
            }
            R.id.ll_setting_permission -> {   //管理权限
                PermissionPageManagement.goToSetting(this)
            }
        }
    }
}
