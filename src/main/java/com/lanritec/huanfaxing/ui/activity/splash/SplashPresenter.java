/*
 * Starts the SDK setup in SplashContract with itself as the listener, and relays success or
 * failure to SplashView when a view is set.
 */
package com.lanritec.huanfaxing.ui.activity.splash;

public class SplashPresenter implements SplashContract.OnHandleListener {
    private SplashView mSplashView;
    private SplashContract mSplashContract;

    SplashPresenter(SplashView splashView, SplashContract splashContract) {
        this.mSplashView = splashView;
        this.mSplashContract = splashContract;
    }

    public void initShanYanUIConfig1() {
        mSplashContract.initShanYanUIConfig1(this);
    }

    @Override
    public void onInitShanYanUIConfig1Success(int code, String result) {
        // With a null view the result is silently dropped.
        if (mSplashView != null) {
            mSplashView.onInitShanYanUIConfig1Success(code, result);
        }
    }

    @Override
    public void onInitShanYanUIConfig1Faild() {
        if (mSplashView != null) {
            mSplashView.onInitShanYanUIConfig1Faild();
        }
    }

    /**
     * SplashContract never calls this, so it has no effect.
     */
    @Override
    public void onHandleError() {

    }
}
