/*
 * Shows a pending account-cancellation screen and lets the user withdraw the request. setData
 * builds a LogoffPresenter, which fetches the cancellation details and hands them to
 * onHandleGetCancelApplyInfoSuccess, which fills the texts. The cancel button asks the presenter
 * to withdraw the request. On success the screen shows a toast, posts "logoff" on the default
 * EventBus and closes.
 */
package com.lanritec.huanfaxing.ui.activity.logoff

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundTextView
import com.gyf.immersionbar.ImmersionBar
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.AccountResult
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.ArithUtil

import org.greenrobot.eventbus.EventBus

// 已注销页面

class LogoffedActivity : BaseActivity(), LogoffView {
    /**
     * Lateinit and assigned only in setData, so a click handled before setData runs would throw.
     */
    private lateinit var mPresenter: LogoffPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoffed)
        ImmersionBar.with(this)
            .titleBarMarginTop(R.id.tb_logoffed)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0f)
            .init()
    }

    override fun setData() {
        mPresenter = LogoffPresenter(this, LogoffContract(this))
        mPresenter.getCancelApplyInfo()
    }

    private fun setLogoffMsg(consumeDays: String, canncelTime: String) {

        val msg = "账户注销将于  ${consumeDays}日内完成 ，您需要了解以下信息："
        val msgSpan = SpannableString(msg)

        // The coloured span starts at the day count and ends where endIndex finds the space before
        // "，". With consumeDays "7", only "7日内完成" is coloured.
        val startIndex = msg.indexOf("${consumeDays}日内完成")
        val endIndex = msg.indexOf(" ，您需要了解以下信息：")

        // SPAN_EXCLUSIVE_INCLUSIVE only matters if text is later inserted at the span's ends; the
        // SpannableString here is never edited after this call.
        msgSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#EC644A")),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        findViewById<TextView>(R.id.tv_logoffed_hint).text = msgSpan
        findViewById<TextView>(R.id.tv_logoffed_mobile).text = ArithUtil.getMobile()
        findViewById<TextView>(R.id.tv_logoffed_time).text = ArithUtil.getLogoffTime()
        findViewById<TextView>(R.id.tv_logoffed_maybe_time).text = canncelTime
    }

    override fun setListener() {
        findViewById<RoundTextView>(R.id.tv_logoffed_cancel).setOnClickListener(this)
        findViewById<TitleBar>(R.id.tb_logoffed).setOnTitleBarListener(this)
    }

    override fun onClick(v: View?) {
        // v!! throws if the click reports a null view; only the cancel button has its own action
        // here.
        super.onClick(v);when (v!!.id) {
            R.id.tv_logoffed_cancel -> mPresenter.cancelAccountCancel()// 取消 申请 账户注销
        }
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    // 取消申请账户注销 成功
    override fun onHandleCancelAccountCancelSuccess() {
        ToastUtils.showLong("取消申请成功")
        // The plain string "logoff" is the event payload, so any subscriber must take a String
        // parameter.
        EventBus.getDefault().post("logoff")
        closeSelf()
    }

    // 获取账户注销信息 成功
    override fun onHandleGetCancelApplyInfoSuccess(result: AccountResult) {
        val consumeDays: String = result.result.consumeDays // 完成时间 x天内
        val canncelTime: String = result.result.canncelTime // 可能完成时间

        setLogoffMsg(consumeDays, canncelTime)
    }

    override fun onHandleApplyAccountCancelSuccess() {

    }
}
