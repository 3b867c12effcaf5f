/*
 * Drives the logoff screen. Each public method shows progress on the view and starts the matching
 * LogoffContract request with this presenter as listener. Every callback hides progress before
 * passing any result on to the view, so the indicator is cleared on both success and error.
 */
package com.lanritec.huanfaxing.ui.activity.logoff;

import com.lanritec.huanfaxing.http.result.AccountResult;

public class LogoffPresenter implements LogoffContract.OnHandleListener {

    private LogoffContract mLogoffContract;
    private LogoffView mLogoffView;

    LogoffPresenter(LogoffView logoffView, LogoffContract logoffContract) {
        mLogoffView = logoffView;
        mLogoffContract = logoffContract;
    }

    public void applyAccountCancel() {
        mLogoffView.showProgress();
        mLogoffContract.applyAccountCancel(this);
    }

    public void cancelAccountCancel() {
        mLogoffView.showProgress();
        mLogoffContract.cancelAccountCancel(this);
    }

    public void getCancelApplyInfo() {
        mLogoffView.showProgress();
        mLogoffContract.getCancelApplyInfo(this);
    }

    /**
     * Errors only clear the progress indicator; the view gets no failure callback.
     */
    @Override
    public void onHandleError() {
        mLogoffView.hideProgress();
    }

    @Override
    public void onHandleApplyAccountCancelSuccess() {
        mLogoffView.hideProgress();
        mLogoffView.onHandleApplyAccountCancelSuccess();
    }

    @Override
    public void onHandleCancelAccountCancelSuccess() {
        mLogoffView.hideProgress();
        mLogoffView.onHandleCancelAccountCancelSuccess();
    }

    @Override
    public void onHandleGetCancelApplyInfoSuccess(AccountResult result) {
        mLogoffView.hideProgress();
        mLogoffView.onHandleGetCancelApplyInfoSuccess(result);
    }


}
