/*
 * Launch screen that records the install channel and then asks its presenter to initialise the
 * one-key login SDK. Both init outcomes store the result with ArithUtil.setInitQuickLogin, which
 * QuickLoginActivity.start reads later, and then go through jumpBefore to pick the next screen.
 * Screen adaptation is fixed at 760dp, constrained by height.
 */
package com.lanritec.huanfaxing.ui.activity.splash

import android.os.Bundle
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.activity.PageActivity
import com.lanritec.huanfaxing.ui.activity.ProxyActivity
import com.lanritec.huanfaxing.ui.activity.main.MainActivity
import com.lanritec.huanfaxing.utils.ArithUtil
import com.lanritec.huanfaxing.utils.SPUtils
import com.umeng.analytics.AnalyticsConfig

class SplashActivity : BaseActivity(), SplashView {

    private lateinit var mPresenter: SplashPresenter
    override fun setListener() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun setData() {
        //前期分析统计
        SPUtils.getInstance().put("channel", AnalyticsConfig.getChannel(this))

        mPresenter = SplashPresenter(this, SplashContract(this))
        //初始化闪验
        mPresenter.initShanYanUIConfig1()
    }

    //是否继续跳转后续页面
    fun jumpBefore(): Boolean {
        // Checks the agreement first and the first launch second. Each false return has already
        // opened another screen and closed this one, so callers must not navigate again. The
        // result is true only when the agreement is accepted and this is not the first launch.
        if (!ArithUtil.isUserAgreeProxy()) {
            //没有同意协议，先同意协议
            openActivityAndCloseThis(ProxyActivity::class.java)
            return false
        } else {
            //已同意协议，检查是否第一次启动
            if (ArithUtil.isFirstLoad()) {//第一次启动加载
                openActivityAndCloseThis(PageActivity::class.java)
                return false
            }
        }
        return true
    }


    /**
     * The flag is stored before navigating, so later screens see the init result whichever screen
     * opens next.
     */
    override fun onInitShanYanUIConfig1Success(code: Int, result: String?) {
        ArithUtil.setInitQuickLogin(true)
        if (jumpBefore()) {
            openActivityAndCloseThis(MainActivity::class.java)
        }
    }

    override fun onInitShanYanUIConfig1Faild() {
        ArithUtil.setInitQuickLogin(false)
        if (jumpBefore()) {
            openActivityAndCloseThis(MainActivity::class.java)
        }
    }

    override fun getSizeInDp(): Float {
        // 按照760dp进行适配
        return 760f
    }

    override fun isBaseOnWidth(): Boolean {
        // 表示按照高度进行约束
        return false
    }


}
