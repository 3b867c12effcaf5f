/*
 * Shows the user centre screen: login state, a masked phone number, VIP status, and shortcuts to
 * the account, VIP, settings, about and help screens. setData reads all of this from ArithUtil and
 * toggles the views, handing the VIP block to setVipMsg. setListener wires every clickable row to
 * onClick and the title bar to this activity. onClick checks login before opening the VIP and
 * account rows, and sends logged-out users to QuickLoginActivity instead. eventBus reruns setData
 * on login, logout or profile-refresh messages, so the screen is redrawn from ArithUtil without
 * being recreated.
 */
package com.lanritec.huanfaxing.ui.activity.mine_center

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.activity.AboutActivity
import com.lanritec.huanfaxing.ui.activity.SettingActivity
import com.lanritec.huanfaxing.ui.activity.account.AccountActivity
import com.lanritec.huanfaxing.ui.activity.feed_back.HelpFeedBackActivity
import com.lanritec.huanfaxing.ui.activity.quick_login.QuickLoginActivity
import com.lanritec.huanfaxing.ui.activity.vip.VipActivity
import com.lanritec.huanfaxing.ui.widget.bar.OnTitleBarListener
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.ArithUtil
import com.lanritec.huanfaxing.utils.DateUtils

import org.greenrobot.eventbus.Subscribe

class MineCenterActivity : BaseActivity(), View.OnClickListener, OnTitleBarListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_center)
        initImmersionBar(R.id.main)
    }

    /**
     * Picks one of two view states from ArithUtil.isUserLogin. Each branch sets the visibility of
     * both the login prompt and the account label, so repeated calls from eventBus never leave
     * both showing.
     */
    override fun setData() {
        if (ArithUtil.isUserLogin()) {
            // INVISIBLE keeps the hidden label's layout space, so swapping the login prompt and
            // the account label does not shift the row.
            findViewById<TextView>(R.id.tv_mine_center_login).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_mine_center_account).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_mine_center_account).text = ArithUtil.hidePhoneNo(ArithUtil.getMobile())
            setVipMsg(ArithUtil.getIsVip())
        } else {
            findViewById<TextView>(R.id.tv_mine_center_login).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_mine_center_account).visibility = View.INVISIBLE
            setVipMsg(false)
        }
    }

    override fun setListener() {
        findViewById<RelativeLayout>(R.id.fl_mine_center_vip).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_mine_center_user).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_mine_center_setting).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_mine_center_about).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_mine_center_help).setOnClickListener(this)
        findViewById<TitleBar>(R.id.tb_mine_center).setOnTitleBarListener(this)
    }

    /**
     * Fills the VIP card. The label visibility, hint text, greeting text and button background all
     * switch together on isVip.
     */
    private fun setVipMsg(isVip: Boolean) {
        if (isVip) {
            findViewById<TextView>(R.id.tv_mine_center_vip).visibility = View.VISIBLE
            // FOREVER_VIP shows a permanent expiry instead of parsing a date.
            if (ArithUtil.getVipType().equals("FOREVER_VIP")) {
                findViewById<TextView>(R.id.tv_mine_center_hint).text = "会员有效期至：永久"
            } else {
                // The stored expiry is parsed with the full timestamp pattern and formatted again
                // as date-only, so the time part is dropped from the hint.
                val date = DateUtils.strToDate(ArithUtil.getVipExpireTime(), "yyyy-MM-dd HH:mm:ss")
                val formatDate = DateUtils.dateTostr(date, "yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_mine_center_hint).text = "会员有效期至：${formatDate}"
            }
            findViewById<TextView>(R.id.tv_mine_center_status_notvip).text = "尊敬的"
            findViewById<TextView>(R.id.btn_mine_center_open).background = ContextCompat.getDrawable(this, R.mipmap.bg_mine_center_look)
        } else {
            // GONE, unlike the INVISIBLE used in setData, takes the VIP label out of the layout
            // entirely.
            findViewById<TextView>(R.id.tv_mine_center_vip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_mine_center_hint).text = "解锁会员特权，畅享全部功能"
            findViewById<TextView>(R.id.tv_mine_center_status_notvip).text = "暂未开通"
            findViewById<TextView>(R.id.btn_mine_center_open).background = ContextCompat.getDrawable(this, R.mipmap.bg_mine_center_open)

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_mine_center_vip -> {
                // Both login-checked rows send logged-out users to QuickLoginActivity, and each
                // passes its own tag string.
                if (ArithUtil.isUserLogin()) {
                    VipActivity.start(this, "tag_vip")
                } else {
                    QuickLoginActivity().start(this, "tag_vip")
                }
            }
            R.id.ll_mine_center_user -> {
                if (ArithUtil.isUserLogin()) {
                    openActivity(AccountActivity::class.java)
                } else {
                    QuickLoginActivity().start(this, "tag_account")
                }
            }
            // Settings, about and help open with no login check.
            R.id.ll_mine_center_setting -> openActivity(SettingActivity::class.java)
            R.id.ll_mine_center_about -> openActivity(AboutActivity::class.java)
            R.id.ll_mine_center_help -> openActivity(HelpFeedBackActivity::class.java)
        }
    }

    override fun onLeftClick(view: View?) {
        super.onLeftClick(view)
    }

    @Subscribe
    override fun eventBus(msg: String?) {
        // Kotlin's String?.equals accepts a null msg and returns false, so null events are
        // ignored, as are any strings not listed here.
        if (msg.equals("login") || msg.equals("logout") || msg.equals("refresh_user_msg")) {
            setData()
        }
    }
}
