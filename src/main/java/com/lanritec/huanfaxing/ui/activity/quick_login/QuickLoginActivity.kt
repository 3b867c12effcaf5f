/*
 * Runs the one-key login flow on behalf of a host BaseActivity; it is not an Android activity
 * itself, and it drives everything through the activity passed to start. start must run first,
 * because it fills the lateinit fields that every callback reads. After that the presenter
 * callbacks form a chain: the SDK token is exchanged for a login, the account id and token are
 * saved, the profile is fetched and stored in ArithUtil, and a "login" event is posted. A
 * follow-up chosen by the tag then runs.
 */
package com.lanritec.huanfaxing.ui.activity.quick_login

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.AccountResult
import com.lanritec.huanfaxing.ui.activity.account.AccountActivity
import com.lanritec.huanfaxing.ui.activity.login.LoginActivity
import com.lanritec.huanfaxing.utils.ArithUtil
import org.greenrobot.eventbus.EventBus

/**
 * @des 一键登录Activity
 */

class QuickLoginActivity : QuickLoginView {

    private lateinit var mPresenter: QuickLoginPresenter
    private lateinit var mActivity: BaseActivity
    private lateinit var mTag: String


    /**
     * Keeps the activity and tag so the failure path can open LoginActivity with the same tag, and
     * the final callback can pick its follow-up from it.
     */
    public fun start(activity: BaseActivity, tag: String) {
        mTag = tag
        mActivity = activity
        mPresenter = QuickLoginPresenter(this, QuickLoginContract(activity))

        // This flag is written by SplashActivity from the result of SDK initialisation, so a
        // failed init always falls back to the normal login screen.
        if (ArithUtil.isInitQuickLogin()) {
            mPresenter.openQuickActivity(tag)
        } else {
            LoginActivity.start(mActivity, mTag)
        }
    }

    /**
     * The token is handed to the presenter before the SDK auth page is closed and its listeners
     * are released, so no later SDK callback reaches this object.
     */
    override fun onOpenQuickActivitySuccess(token: String) {
        mPresenter.quickLogin(token)
        //关闭一键登录页面
        OneKeyLoginManager.getInstance().finishAuthActivity();
        //释放一键登录业务
        OneKeyLoginManager.getInstance().removeAllListener()
    }

    override fun onOpenQuickActivityFailed(msg: String?) {
        LoginActivity.start(mActivity, mTag)
    }

    override fun onHandleQuickLoginSuccess(result: AccountResult) {
        //保存存储的数据
        ArithUtil.setAccountId(result.result.accountId)
        ArithUtil.setToken(result.result.token)
        ArithUtil.setUserLogin(true)
        //获取用户部分信息
        mPresenter.getAccountInfo()
    }

    /**
     * The !! throws if the presenter reports success with a null result.
     */
    override fun onHandleGetAccountInfoSuccess(accountResult: AccountResult?) {
        accountResult!!.result.apply {
            ArithUtil.setMobile(mobile)
            ArithUtil.setNickName(nickname)
            ArithUtil.setHeadImg(headImg)
            ArithUtil.setVipType(type)
            // "VIP" and "FOREVER_VIP" both mark the user as VIP and store the expiry time; any
            // other type, including null, only clears the VIP flag and leaves the stored expiry
            // untouched.
            when (type) {
                "VIP" -> {
                    ArithUtil.setIsVip(true)
                    ArithUtil.setVipExpireTime(vipExpireTime)
                }
                "FOREVER_VIP" -> {
                    ArithUtil.setIsVip(true)
                    ArithUtil.setVipExpireTime(vipExpireTime)
                }
                else -> ArithUtil.setIsVip(false)
            }
        }
        // Posted only after every field is saved, so subscribers read the updated values.
        EventBus.getDefault().post("login")

        // "tag_account" opens AccountActivity, the five listed tags post a "vip" event, and any
        // other tag ends the flow here.
        when (mTag) {
            "tag_account" -> {
                mActivity.openActivity(AccountActivity::class.java)
            }
            "tag_vip", "anlyze", "anim", "hair", "time" -> {
                EventBus.getDefault().post("vip")
            }
        }

    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }
}
