/*
 * Connects a QuickLoginView to a QuickLoginContract. The public methods start an operation with
 * this presenter as the listener, and the callbacks hide the progress indicator where needed and
 * forward results to the view. showProgress is called only by getAccountInfo.
 */
package com.lanritec.huanfaxing.ui.activity.quick_login;

import com.lanritec.huanfaxing.http.result.AccountResult;

public class QuickLoginPresenter implements QuickLoginContract.OnHandleListener {
    private QuickLoginView mLoginView;
    private QuickLoginContract mLoginContract;

    QuickLoginPresenter(QuickLoginView loginView, QuickLoginContract quickLoginContract) {
        this.mLoginView = loginView;
        this.mLoginContract = quickLoginContract;
    }

    public void openQuickActivity(String tag) {
        mLoginContract.openQuickActivity(tag, this);
    }

    public void quickLogin(String token) {
        mLoginContract.quickLogin(token, this);
    }

    public void getAccountInfo() {
        mLoginView.showProgress();
        mLoginContract.getAccountInfo(this);
    }

    @Override
    public void onOpenQuickActivitySuccess(String token) {
        // The open-page callbacks drop the result when no view is set; the other callbacks require
        // mLoginView to be non-null.
        if (mLoginView != null) {
            mLoginView.onOpenQuickActivitySuccess(token);
        }
    }

    @Override
    public void onOpenQuickActivityFailed(String error) {
        if (mLoginView != null) {
            mLoginView.onOpenQuickActivityFailed(error);
        }
    }

    @Override
    public void onHandleQuickLoginSuccess(AccountResult accountResult) {
        mLoginView.hideProgress();
        mLoginView.onHandleQuickLoginSuccess(accountResult);
    }

    @Override
    public void onHandleError() {
        // A request error ends the progress indicator but tells the view nothing else.
        mLoginView.hideProgress();
    }

    @Override
    public void onHandleGetAccountInfoSuccess(AccountResult accountResult) {
        mLoginView.hideProgress();
        mLoginView.onHandleGetAccountInfoSuccess(accountResult);
    }
}
