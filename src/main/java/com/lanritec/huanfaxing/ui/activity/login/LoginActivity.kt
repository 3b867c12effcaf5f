/*
 * Runs phone-and-code login. Two TextWatchers format the phone number and enable the login button
 * only when both fields have text. Clicks send the verification code or log in through
 * LoginPresenter. The login follows a fixed chain: onHandleLoginSuccess stores the id and token
 * and then requests account info. onHandleGetAccountInfoSuccess stores the profile, posts EventBus
 * events and uses the tag passed to start to pick where to go next.
 */
package com.lanritec.huanfaxing.ui.activity.login

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.AccountResult
import com.lanritec.huanfaxing.ui.activity.account.AccountActivity
import com.lanritec.huanfaxing.ui.widget.TimeCount
import com.lanritec.huanfaxing.utils.ArithUtil
import com.maning.library.MClearEditText

import org.greenrobot.eventbus.EventBus

/**
 * <pre>
 *     desc   : 登录界面
 * </pre>
 */
class LoginActivity : BaseActivity(), View.OnClickListener,
    LoginView {

    companion object {
        /**
         * The tag is stored under the key "tag", which setData reads back; it decides the
         * navigation once account info is loaded.
         */
        fun start(fromActivity: BaseActivity, tag: String) {
            var bundle = Bundle()
            bundle.putString("tag", tag)
            fromActivity.openActivity(LoginActivity::class.java, bundle)
        }
    }

    private lateinit var mPresenter: LoginPresenter

    private var mTimeCount: TimeCount? = null
    private var mTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    /**
     * 处理业务逻辑
     */
    override fun setData() {
        // Opening this screen without the "tag" extra throws here, because of the non-null
        // assertion.
        mTag = intent.getStringExtra("tag")!!
        // The button starts disabled; only the watchers below enable it, once both fields are
        // non-empty.
        findViewById<TextView>(R.id.tv_login).isEnabled = false
        findViewById<MClearEditText>(R.id.et_login_mobile).setText(ArithUtil.getAccount())

        // This applies the same rule as the watcher: 14sp normal text when empty, 18sp bold
        // otherwise. It is needed because the prefilled account may already be non-empty.
        if (findViewById<MClearEditText>(R.id.et_login_mobile).text.toString().isEmpty()) {
            findViewById<MClearEditText>(R.id.et_login_mobile).textSize = 14f
            findViewById<MClearEditText>(R.id.et_login_mobile).setTypeface(null, Typeface.NORMAL)
        } else {
            findViewById<MClearEditText>(R.id.et_login_mobile).textSize = 18f
            findViewById<MClearEditText>(R.id.et_login_mobile).setTypeface(null, Typeface.BOLD)
        }

        var spannableString = SpannableString("我已阅读并同意 用户协议 & 隐私政策")
        var len = spannableString.length
        mPresenter = LoginPresenter(
            this,
            LoginContract(this)
        )
        // The text is 19 characters long, so 19-11=8 to 19-7=12 covers "用户协议" and 19-4=15 to 19
        // covers "隐私政策". Changing the text means changing these offsets. Both calls receive the
        // same SpannableString instance.
        mPresenter.pipProxy(spannableString, len - 11, len - 7)
        mPresenter.pipProxyAndShow(spannableString, len - 4, len)
    }

    /**
     * 设置事件监听
     */
    override fun setListener() {
        findViewById<ImageView>(R.id.iv_login_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_get_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_checkbox).setOnClickListener(this)

        findViewById<MClearEditText>(R.id.et_login_mobile)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isEmpty()) {
                        findViewById<MClearEditText>(R.id.et_login_mobile).textSize = 14f
                        findViewById<MClearEditText>(R.id.et_login_mobile).setTypeface(null, Typeface.NORMAL)
                    } else {
                        findViewById<MClearEditText>(R.id.et_login_mobile).textSize = 18f
                        findViewById<MClearEditText>(R.id.et_login_mobile).setTypeface(null, Typeface.BOLD)
                    }
                    // The enable rule checks both fields on every change of either one. A field
                    // holding only separator characters still counts as non-empty.
                    if (!TextUtils.isEmpty(findViewById<MClearEditText>(R.id.et_login_mobile).text.toString()) && !TextUtils.isEmpty(findViewById<MClearEditText>(R.id.et_login_code).text.toString())) {
                        findViewById<TextView>(R.id.tv_login).background =
                            ContextCompat.getDrawable(this@LoginActivity, R.mipmap.bg_login_btn_red)
                        findViewById<TextView>(R.id.tv_login).setTextColor(
                            ContextCompat.getColor(
                                this@LoginActivity,
                                R.color.white
                            )
                        )
                        findViewById<TextView>(R.id.tv_login).isEnabled = true
                    } else {
                        findViewById<TextView>(R.id.tv_login).background =
                            ContextCompat.getDrawable(this@LoginActivity, R.mipmap.bg_login_btn_gray)
                        findViewById<TextView>(R.id.tv_login).setTextColor(
                            ContextCompat.getColor(
                                this@LoginActivity,
                                R.color.color_999999
                            )
                        )
                        findViewById<TextView>(R.id.tv_login).isEnabled = false
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // 输入号码时在第3、7位后插入分隔符
                    if (count == 1) {
                        // count == 1 means a single character was inserted. Typing the 4th
                        // character of "1381" gives length 4, so a separator goes in at index 3,
                        // before the new digit. At length 9 it goes in at index 8, giving a 3-4-4
                        // layout.
                        val buffer = StringBuffer(s)
                        val length = s.toString().length
                        if (length == 4 || length == 9) {
                            buffer.insert(length - 1, "\u2000")
                            // setText runs this watcher again with count equal to the whole new
                            // length. That length is not 1 here, so the insert does not repeat.
                            // The cursor is then forced to the end.
                            findViewById<MClearEditText>(R.id.et_login_mobile).setText(buffer)
                            findViewById<MClearEditText>(R.id.et_login_mobile).setSelection(buffer.toString().length)
                        }
                    } else if (before == 1) {
                        var trimmed = s.toString().trim()
                        findViewById<MClearEditText>(R.id.et_login_mobile).setText(trimmed)
                        findViewById<MClearEditText>(R.id.et_login_mobile).setSelection(trimmed.length)
                    }
                }
            })

        // The code field only applies the sizing and button-enable rules; it does no formatting.
        findViewById<MClearEditText>(R.id.et_login_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isEmpty()) {
                    findViewById<MClearEditText>(R.id.et_login_code).textSize = 14f
                    findViewById<MClearEditText>(R.id.et_login_code).setTypeface(null, Typeface.NORMAL)
                } else {
                    findViewById<MClearEditText>(R.id.et_login_code).textSize = 18f
                    findViewById<MClearEditText>(R.id.et_login_code).setTypeface(null, Typeface.BOLD)
                }
                if (!TextUtils.isEmpty(findViewById<MClearEditText>(R.id.et_login_mobile).text.toString()) && !TextUtils.isEmpty(findViewById<MClearEditText>(R.id.et_login_code).text.toString())) {
                    findViewById<TextView>(R.id.tv_login).background =
                        ContextCompat.getDrawable(this@LoginActivity, R.mipmap.bg_login_btn_red)
                    findViewById<TextView>(R.id.tv_login).setTextColor(
                        ContextCompat.getColor(
                            this@LoginActivity,
                            R.color.white
                        )
                    )
                    findViewById<TextView>(R.id.tv_login).isEnabled = true
                } else {
                    findViewById<TextView>(R.id.tv_login).background =
                        ContextCompat.getDrawable(this@LoginActivity, R.mipmap.bg_login_btn_gray)
                    findViewById<TextView>(R.id.tv_login).setTextColor(
                        ContextCompat.getColor(
                            this@LoginActivity,
                            R.color.color_999999
                        )
                    )
                    findViewById<TextView>(R.id.tv_login).isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_login_cancel -> closeSelf()
            R.id.tv_login_get_code -> {
                // Separators are stripped so only the typed characters are sent.
                mPresenter.sendVerifyCode(
                    findViewById<MClearEditText>(R.id.et_login_mobile).text.toString().replace("\u2000", "")
                )
            }
            R.id.tv_login -> {
                // Login goes ahead only while the agreement checkbox is selected; otherwise only a
                // toast is shown.
                if (findViewById<ImageView>(R.id.iv_login_checkbox).isSelected) {
                    // The first argument keeps the separators and the second has them removed; the
                    // code is passed as typed.
                    mPresenter.login(
                        findViewById<MClearEditText>(R.id.et_login_mobile).text.toString(),
                        findViewById<MClearEditText>(R.id.et_login_mobile).text.toString().replace("\u2000", ""),
                        findViewById<MClearEditText>(R.id.et_login_code).text.toString()
                    )
                } else {
                    ToastUtils.showLong("请先阅读并同意协议")
                }
            }
            R.id.iv_login_checkbox -> {
                // The selected flag is the state the login branch checks; the icon is swapped to
                // match it.
                findViewById<ImageView>(R.id.iv_login_checkbox).isSelected = !findViewById<ImageView>(R.id.iv_login_checkbox).isSelected
                if (findViewById<ImageView>(R.id.iv_login_checkbox).isSelected) {
                    findViewById<ImageView>(R.id.iv_login_checkbox).setImageResource(R.mipmap.ic_login_checkbox_checked)
                } else {
                    findViewById<ImageView>(R.id.iv_login_checkbox).setImageResource(R.mipmap.ic_login_checkbox_unchecked)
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

    override fun onHandleLoginSuccess(result: AccountResult?) {
        // Login success stores the id, token and logged-in flag. It then asks for account info,
        // and navigation waits for that second callback. A null result throws here.
        ArithUtil.setAccountId(result!!.result.accountId)
        ArithUtil.setToken(result.result.token)
        ArithUtil.setUserLogin(true)
        mPresenter.getAccountInfo()
    }

    override fun onHandlePipProxySuccess(spannableString: SpannableString) {
        findViewById<TextView>(R.id.tv_login_proxy).text = spannableString
        findViewById<TextView>(R.id.tv_login_proxy).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onHandleSendVerifyCodeSuccess() {
        // The counter is built once, with this screen's button, and reused. Later successful sends
        // call start on the same instance.
        if (mTimeCount == null) {
            mTimeCount = TimeCount(60000, 1000, findViewById<TextView>(R.id.tv_login_get_code), this)
        }
        mTimeCount!!.start()
        Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers a screen closed before any code was sent, when no counter exists.
        mTimeCount?.cancel()
    }

    override fun onHandleGetAccountInfoSuccess(accountResult: AccountResult?) {
        ArithUtil.setMobile(accountResult!!.result.mobile)
        ArithUtil.setNickName(accountResult.result.nickname)
        ArithUtil.setHeadImg(accountResult.result.headImg)
        ArithUtil.setVipType(accountResult.result.type)
        // "VIP" and "FOREVER_VIP" set the VIP flag and store the expiry time. "NORMAL" and any
        // other value clear the flag and leave the stored expiry time unchanged.
        when (accountResult.result.type) {
            "VIP" -> {
                ArithUtil.setIsVip(true)
                ArithUtil.setVipExpireTime(accountResult.result.vipExpireTime)
            }
            "NORMAL" -> ArithUtil.setIsVip(false)
            "FOREVER_VIP" -> {
                ArithUtil.setIsVip(true)
                ArithUtil.setVipExpireTime(accountResult.result.vipExpireTime)
            }
            else -> ArithUtil.setIsVip(false)
        }
        // "login" is posted on every successful account load, whatever the tag.
        EventBus.getDefault().post("login")
        // For example, tag "hair" posts "vip" after "login" and closes, while "tag_account"
        // replaces this screen with AccountActivity. Any other tag leaves the login screen open.
        when (mTag) {
            "tag_vip", "anlyze", "anim", "hair", "time" -> {
                EventBus.getDefault().post("vip")
                closeSelf()
            }
            "tag_account" -> openActivityAndCloseThis(AccountActivity::class.java)
        }
    }
}
