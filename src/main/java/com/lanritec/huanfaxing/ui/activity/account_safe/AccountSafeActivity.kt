/*
 * Lets the user open the account cancellation flow. Tapping the logoff row asks
 * AccountSafePresenter for the cancellation application state. On success, ArithUtil stores
 * whether the status is "AUDITING" along with the apply time, then either LogoffedActivity or
 * LogoffActivity opens. A "logoff" EventBus message repeats the same query.
 */
package com.lanritec.huanfaxing.ui.activity.account_safe

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.AccountResult
import com.lanritec.huanfaxing.ui.activity.logoff.LogoffActivity
import com.lanritec.huanfaxing.ui.activity.logoff.LogoffedActivity
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.ArithUtil

import org.greenrobot.eventbus.Subscribe

class AccountSafeActivity : BaseActivity(), AccountSafeView {

    private lateinit var mPresenter: AccountSafePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_safe)
        initImmersionBar(R.id.tb_account_safe)
    }

    override fun setData() {
        mPresenter = AccountSafePresenter(this, AccountSafeContract(this))
    }

    override fun setListener() {
        findViewById<LinearLayout>(R.id.ll_account_safe_logoff).setOnClickListener(this)
        findViewById<TitleBar>(R.id.tb_account_safe).setOnTitleBarListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.ll_account_safe_logoff -> mPresenter.getCancelApplyInfo()
        }
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun onHandleGetCancelApplyInfoSuccess(result: AccountResult?) {
        // 是否申请注销
        ArithUtil.setLogoff(result!!.result.status.equals("AUDITING"))
        ArithUtil.setLogoffTime(
            if (TextUtils.isEmpty(result.result.applyTime)) "" else result.result.applyTime
        )
        // The branch reads back the flag just stored, so both screens see the same ArithUtil
        // state.
        if (ArithUtil.isLogoff()) {
            openActivity(LogoffedActivity::class.java) // 已申请
        } else {
            openActivity(LogoffActivity::class.java) // 未申请
        }
    }

    // 接收消息
    @Subscribe
    fun event(msg: String?) {
        // Re-queries the state, which opens one of the two logoff screens again.
        if (msg == "logoff") mPresenter.getCancelApplyInfo()
    }
}
