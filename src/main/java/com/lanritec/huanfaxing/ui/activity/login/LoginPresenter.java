/*
 * Connects LoginView to LoginContract by passing itself as the listener. Each network action shows
 * progress first, and every result callback except onHandlePipProxySuccess hides it again. A
 * validation failure in the contract therefore closes the indicator at once through onHandleError.
 */
package com.lanritec.huanfaxing.ui.activity.login;

import android.text.SpannableString;

import com.lanritec.huanfaxing.http.result.AccountResult;

public class LoginPresenter implements LoginContract.OnHandleListener {

    private LoginView mLoginView;
    private LoginContract mLoginContract;

    LoginPresenter(LoginView loginView,LoginContract loginContract) {
        mLoginView = loginView;
        mLoginContract = loginContract;
    }

    /**
     * pipProxy passes no listener, so only the spans are applied. pipProxyAndShow also passes the
     * string on to the view through onHandlePipProxySuccess.
     */
    public void pipProxy(SpannableString spannableString, int start, int end) {
        mLoginContract.pipProxy(spannableString,start,end,null);
    }

    public void pipProxyAndShow(SpannableString spannableString, int start, int end) {
        mLoginContract.pipProxy(spannableString,start,end,this);
    }

    /**
     * The contract only stores account, while mobile and verifyCode are validated and posted.
     */
    public void login(String account, String mobile, String verifyCode) {
        mLoginView.showProgress();
        mLoginContract.login(account,mobile,verifyCode,this);
    }

    public void getAccountInfo() {
        mLoginView.showProgress();
        mLoginContract.getAccountInfo(this);
    }

    public void sendVerifyCode(String mobile) {
        mLoginView.showProgress();
        mLoginContract.sendVerifyCode(mobile,this);
    }

    @Override
    public void onHandleError() {
        mLoginView.hideProgress();
    }

    @Override
    public void onHandleLoginSuccess(AccountResult accountResult) {
       mLoginView.hideProgress();
       mLoginView.onHandleLoginSuccess(accountResult);
    }

    @Override
    public void onHandlePipProxySuccess(SpannableString spannableString) {
        // There is no progress call here, since neither pipProxy method shows progress.
        mLoginView.onHandlePipProxySuccess(spannableString);
    }

    @Override
    public void onHandleSendVerifyCodeSuccess() {
        mLoginView.hideProgress();
        mLoginView.onHandleSendVerifyCodeSuccess();
    }

    @Override
    public void onHandleGetAccountInfoSuccess(AccountResult accountResult) {
        mLoginView.hideProgress();
        mLoginView.onHandleGetAccountInfoSuccess(accountResult);
    }
}
