/*
 * Lets a logged-in user apply to cancel their account. The screen shows the stored mobile number
 * in masked form and keeps the agreement checkbox state in the ImageView's selected flag. The
 * apply button calls the presenter only when that flag is set. On success it shows a toast, posts
 * the string "logoff" to EventBus and closes itself. The presenter is created in setData, so click
 * handling depends on setData having run first.
 */
package com.lanritec.huanfaxing.ui.activity.logoff

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.AccountResult
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.ArithUtil
import org.greenrobot.eventbus.EventBus

// 申请注销页面

class LogoffActivity : BaseActivity(), LogoffView {
    /**
     * Created in setData. A click before then would throw on the lateinit access.
     */
    private lateinit var mPresenter: LogoffPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoff)
        initImmersionBar(R.id.tb_logoff)
    }

    override fun setData() {
        mPresenter = LogoffPresenter(this, LogoffContract(this))
        // The mobile number comes from the stored login and is passed through
        // ArithUtil.hidePhoneNo before it is shown.
        findViewById<TextView>(R.id.tv_logoff_mobile).text = ArithUtil.hidePhoneNo(ArithUtil.getMobile())
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_logoff_agree).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logoff_agree).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logoff_apply).setOnClickListener(this)
        findViewById<TitleBar>(R.id.tb_logoff).setOnTitleBarListener(this)
    }

    override fun onClick(v: View?) {
        // Lets the base class handle the clicks it knows about before this screen checks its own
        // views.
        super.onClick(v)
        val agree = findViewById<ImageView>(R.id.iv_logoff_agree)
        when (v!!.id) {
            // The icon and its label both toggle the same flag, so tapping either one behaves the
            // same.
            R.id.iv_logoff_agree, R.id.tv_logoff_agree -> {
                // The agreement state is kept in the checkbox's isSelected flag.
                agree.isSelected = !agree.isSelected
                // The image is switched right after the flag, so the picture and the state used by
                // the apply button always match.
                agree.setImageResource(if (agree.isSelected) R.mipmap.ic_login_checkbox_checked else R.mipmap.ic_login_checkbox_unchecked)
            }
            R.id.tv_logoff_apply -> {
                // Nothing is sent until the box is ticked; otherwise only a toast appears.
                if (agree.isSelected) {
                    mPresenter.applyAccountCancel() // 申请 账户注销
                } else {
                    ToastUtils.showLong("请先阅读并同意注销须知")
                }
            }
        }
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    // 申请账户注销 成功：账户安全页重新查询后进入已申请页面
    override fun onHandleApplyAccountCancelSuccess() {
        // The toast is shown before the screen closes, so it stays visible on the screen below.
        ToastUtils.showLong("注销申请已提交")
        EventBus.getDefault().post("logoff")
        closeSelf()
    }

    /**
     * Left empty: this screen takes no action when this result arrives.
     */
    override fun onHandleCancelAccountCancelSuccess() {
    }

    /**
     * Left empty as well; this screen shows no apply information.
     */
    override fun onHandleGetCancelApplyInfoSuccess(result: AccountResult?) {
    }
}
