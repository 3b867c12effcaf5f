/*
 * Receives the phone-info prefetch outcome relayed by SplashPresenter.
 */
package com.lanritec.huanfaxing.ui.activity.splash;

public interface SplashView {
    void onInitShanYanUIConfig1Success(int code, String result);
    void onInitShanYanUIConfig1Faild();
}
