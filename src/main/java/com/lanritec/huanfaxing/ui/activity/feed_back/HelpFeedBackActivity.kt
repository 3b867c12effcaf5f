/*
 * Shows the feedback form: on submit it passes the message and contact text to
 * HelpFeedBackPresenter, and the other button saves a bundled scan image through FileUtils. The
 * presenter answers through the HelpFeedBackView methods below, which show or hide loading and, on
 * success, show a toast and close the screen. mPresenter is a lateinit created in setData, so a
 * click handled before setData has run would throw.
 */
package com.lanritec.huanfaxing.ui.activity.feed_back

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.FileUtils

/**
 * <pre>
 *     desc   : 意见反馈界面
 * </pre>
 */
class HelpFeedBackActivity: BaseActivity(),
    HelpFeedBackView {

    private lateinit var mPresenter: HelpFeedBackPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_feed_back)
        initImmersionBar(R.id.tb_help_feed_back)
    }

    /**
     * 处理业务逻辑
     */
    override fun setData() {
        mPresenter = HelpFeedBackPresenter(this, HelpFeedBackContract(this))
        val spanStr = SpannableString("* 联系方式")
        // Only range 0 to 1, the leading asterisk, gets the colour; the rest of the label keeps
        // the TextView's own colour.
        spanStr.setSpan(ForegroundColorSpan(Color.parseColor("#FF2D57")), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tb_help_feed_back_mobile).text = spanStr
    }

    /**
     * 设置事件监听
     */
    override fun setListener() {
        findViewById<Button>(R.id.btn_help_feed_back_submit).setOnClickListener(this)
        findViewById<Button>(R.id.tb_help_feed_back_save_scan).setOnClickListener(this)
        findViewById<TitleBar>(R.id.tb_help_feed_back).onTitleBarListener =
            this
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // The non-null assertion throws if the listener is ever given a null view; ids not matched
        // below are ignored.
        when(v!!.id) {
            R.id.btn_help_feed_back_submit -> {
                // Both fields are sent exactly as typed, with no trimming or emptiness check here.
                mPresenter.addFeedback(
                    findViewById<EditText>(R.id.et_help_feed_back_msg).text.toString(),
                    findViewById<EditText>(R.id.et_help_feed_back_mobile).text.toString())
            }
            R.id.tb_help_feed_back_save_scan -> {
                FileUtils.saveBitmap(this,
                    BitmapFactory.decodeResource(resources, R.mipmap.ic_scan, null))
            }
        }
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    /**
     * The toast and close happen only on this success callback, so a failed submit leaves the form
     * and its text in place.
     */
    override fun onHandleAddFeedbackSuccess() {
        ToastUtils.showLong("提交成功")
        closeSelf()
    }

}
