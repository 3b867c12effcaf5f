package com.lanritec.huanfaxing.ui.activity.logoff;

import com.lanritec.huanfaxing.http.result.AccountResult;

/**
 * Links LogoffView to LogoffContract. It shows progress before each request and hides it on every
 * outcome reported back.
 */
public class LogoffPresenter implements LogoffContract.OnHandleListener {

    private LogoffContract mLoginContract;
    private LogoffView mLoginView;

    LogoffPresenter(LogoffView loginView, LogoffContract loginContract) {
        mLoginView = loginView;
        mLoginContract = loginContract;
    }

    public void applyAccountCancel() {
        mLoginView.showProgress();
        mLoginContract.applyAccountCancel(this);
    }

    public void cancelAccountCancel() {
        mLoginView.showProgress();
        mLoginContract.cancelAccountCancel(this);
    }

    public void getCancelApplyInfo() {
        mLoginView.showProgress();
        mLoginContract.getCancelApplyInfo(this);
    }

    /**
     * A failure reaches the view only as hidden progress. No error detail is passed on.
     */
    @Override
    public void onHandleError() {
        mLoginView.hideProgress();
    }

    @Override
    public void onHandleApplyAccountCancelSuccess() {
        mLoginView.hideProgress();
        mLoginView.onHandleApplyAccountCancelSuccess();
    }

    @Override
    public void onHandleCancelAccountCancelSuccess() {
        mLoginView.hideProgress();
        mLoginView.onHandleCancelAccountCancelSuccess();
    }

    @Override
    public void onHandleGetCancelApplyInfoSuccess(AccountResult result) {
        mLoginView.hideProgress();
        mLoginView.onHandleGetCancelApplyInfoSuccess(result);
    }


}
