/*
 * Shows the consent notice for the user agreement and privacy policy. setData builds the notice
 * text with two tappable, coloured titles that open web pages in WebActivity. setListener sends
 * both buttons to onClick. Agreeing stores consent and moves on to one of two screens. Cancelling
 * asks for confirmation before it stores refusal and closes the screen.
 */
package com.lanritec.huanfaxing.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.flyco.roundview.RoundTextView
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.WebActivity
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.activity.main.MainActivity
import com.lanritec.huanfaxing.utils.ArithUtil

class ProxyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy)
    }

    override fun setData() {
        var str =
            "亲爱的用户：\n您好，在您使用本应用前，请您认真阅读并了解《用户协议》和《隐私政策》。\n点击“同意” 即示已阅读并同意全部条款。\n为了给您带来更好的使用体验，某些产品功能可能会申请以下权限（未得到您的授权，这些权限不会默认开启）："

        // The plain text is wrapped in a SpannableString so that click and colour spans can be
        // attached to ranges inside it.
        val spannableString = SpannableString(str)

        // Each index is where a bracketed title starts. The title, brackets included, is six
        // characters long. For example, a start of 30 gives the range 30 to 36, with the end
        // exclusive.
        val indexU = str.indexOf("《用户协议》")
        val indexP = str.indexOf("《隐私政策》")

        setSpan(spannableString, indexU, indexU + 6)
        setSpan(spannableString, indexP, indexP + 6)

        findViewById<TextView>(R.id.tv_proxy).text = spannableString

        // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan, so the
        // titles would be coloured but would do nothing when tapped.
        findViewById<TextView>(R.id.tv_proxy).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setListener() {
        findViewById<RoundTextView>(R.id.tv_proxy_cancel).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.tv_proxy_sure).setOnClickListener(this)
    }

    /**
     * Attaches a click span and a red text colour to the same range. The click handler tells the
     * two titles apart by comparing its start offset with the position of the user agreement
     * title. Any range that starts elsewhere opens the privacy policy page.
     */
    private fun setSpan(spannableString: SpannableString, start: Int, end: Int) {
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (start == spannableString.indexOf("《用户协议》")) {
                    WebActivity.start(
                        this@ProxyActivity,
                        "用户协议",
                        "https://docs.example/html/useragreement/agreement.html"
                    )
                } else {
                    WebActivity.start(
                        this@ProxyActivity,
                        "隐私政策",
                        "http://docs.example/html/privacy/privacy_android.html?appName=AI%E6%8D%A2%E5%8F%91%E5%9E%8B"
                    )
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // This span uses the same range and flag as the click span, so the tappable area and the
        // coloured area match exactly.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF2D57")),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.tv_proxy_cancel -> {      //取消
                // Cancel does not leave straight away. It shows a confirmation dialog; only its
                // confirm button stores refusal and closes this screen. The dialog's own cancel
                // button just dismisses it and leaves the consent notice in place.
                var dialog = CustomDialog.show(
                        object :
                            OnBindView<CustomDialog>(R.layout.dialog_exit) {
                            override fun onBind(dialog: CustomDialog, v: View) {
                                val exit_sure = v.findViewById<TextView>(R.id.tv_exit_sure)
                                val exit_cancel = v.findViewById<TextView>(R.id.tv_exit_cancel)
                                exit_sure.setOnClickListener {
                                    ArithUtil.setUserAgreeProxy(false)
                                    closeSelf()
                                }
                                exit_cancel.setOnClickListener {
                                    dialog.dismiss()
                                }
                            }
                        }
                    )
                // Alignment and the dimmed mask colour are applied to the dialog returned by show,
                // after it has been created.
                dialog.setAlign(CustomDialog.ALIGN.CENTER)
                dialog.setMaskColor(ContextCompat.getColor(this, R.color.black30))
            }
            R.id.tv_proxy_sure -> {        //同意
                // Agreement is stored before navigating. isFirstLoad then picks PageActivity when
                // it returns true and MainActivity otherwise, and this screen is closed in both
                // cases.
                ArithUtil.setUserAgreeProxy(true)
                if (ArithUtil.isFirstLoad()) {
                    openActivityAndCloseThis(PageActivity::class.java)
                } else {
                    openActivityAndCloseThis(MainActivity::class.java)
                }
            }
        }
    }
}
