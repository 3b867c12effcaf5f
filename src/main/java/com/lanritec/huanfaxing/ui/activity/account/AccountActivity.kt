/*
 * Shows the cached mobile number and lets the user log out through a confirmation dialog. The
 * confirm button calls AccountPresenter.logout, and the presenter reports back through the
 * AccountView callbacks. On success, cached account data is cleared, "logout" is broadcast on the
 * default EventBus, a toast is shown and the screen closes. A "login" message refreshes the
 * displayed number.
 */
package com.lanritec.huanfaxing.ui.activity.account

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundTextView
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.ArithUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AccountActivity : BaseActivity(), AccountView {

    private lateinit var mPresenter: AccountPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        initImmersionBar(R.id.tb_account)
    }

    override fun setData() {
        findViewById<TextView>(R.id.tv_account_mobile).text = ArithUtil.getMobile()
        // The presenter is created here, so any click that reaches mPresenter before setData would
        // throw because the lateinit is uninitialised.
        mPresenter = AccountPresenter(this, AccountContract(this))
    }

    override fun setListener() {
        findViewById<LinearLayout>(R.id.ll_account_mobile).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.btn_account_logout).setOnClickListener(this)
        findViewById<TitleBar>(R.id.tb_account).setOnTitleBarListener(this)
    }

    override fun onClick(v: View?) {
        // The base class handles the click first; only the logout button is handled here.
        super.onClick(v)
        when (v!!.id) {
            R.id.btn_account_logout -> {
                val dialog = CustomDialog.show(object : OnBindView<CustomDialog>(R.layout.dialog_exit) {
                    // The dialog parameter shadows the outer val, and the cancel listener
                    // dismisses that bound instance.
                    override fun onBind(dialog: CustomDialog, v: View) {
                        // 退出提示语
                        val tvExitMsg: TextView = v.findViewById(R.id.tv_exit_msg)
                        tvExitMsg.text = "确认退出登录？"
                        val tvExitSure: TextView = v.findViewById(R.id.tv_exit_sure)
                        val tvExitCancel: TextView = v.findViewById(R.id.tv_exit_cancel)
                        tvExitSure.setOnClickListener {
                            // The dialog is not dismissed here; the outcome comes back through
                            // onHandleLogoutSuccess.
                            mPresenter.logout()
                        }
                        tvExitCancel.setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                })
                // Alignment and mask are set on the returned dialog after show, dimming the
                // background with the black30 colour.
                dialog.setAlign(CustomDialog.ALIGN.CENTER)
                dialog.setMaskColor(
                    ContextCompat.getColor(
                        this,
                        R.color.black30
                    )
                )
            }
        }
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun onHandleLogoutSuccess() {
        // 清除缓存信息
        ArithUtil.clearAccountMsg()
        EventBus.getDefault().post("logout")
        ToastUtils.showLong("您已退出登录")
        closeSelf()
    }

    @Subscribe
    override fun eventBus(msg: String?) {
        // Only "login" is acted on; other strings are ignored without calling super.
        if (msg == "login") {
            findViewById<TextView>(R.id.tv_account_mobile).text = ArithUtil.getMobile()
        }
    }
}
