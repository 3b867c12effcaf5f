/*
 * Screen side of login: progress control plus one callback for each successful contract result.
 * Errors reach the view only as a hideProgress call.
 */
package com.lanritec.huanfaxing.ui.activity.login;

import android.text.SpannableString;

import com.lanritec.huanfaxing.http.result.AccountResult;

public interface LoginView {
    void showProgress();

    void hideProgress();

    /**
     * Called only through pipProxyAndShow, with the same SpannableString object the presenter
     * passed in, now carrying the link spans.
     */
    void onHandlePipProxySuccess(SpannableString spannableString);

    void onHandleSendVerifyCodeSuccess();

    void onHandleLoginSuccess(AccountResult accountResult);

    void onHandleGetAccountInfoSuccess(AccountResult accountResult);
}
