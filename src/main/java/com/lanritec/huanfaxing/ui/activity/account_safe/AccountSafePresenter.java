package com.lanritec.huanfaxing.ui.activity.account_safe;

import com.lanritec.huanfaxing.http.result.AccountResult;

/**
 * Bridges AccountSafeView and AccountSafeContract.
 */
public class AccountSafePresenter implements AccountSafeContract.OnHandleListener {

    private AccountSafeView mLoginView;

    private AccountSafeContract mLoginContract;

    AccountSafePresenter(AccountSafeView loginView, AccountSafeContract loginContract) {
        mLoginView = loginView;
        mLoginContract = loginContract;
    }

    /**
     * Progress shown here is hidden on both outcomes. On success it is hidden before the result
     * reaches the view.
     */
    public void getCancelApplyInfo() {
        mLoginView.showProgress();
        mLoginContract.getCancelApplyInfo(this);
    }

    @Override
    public void onHandleError() {
        mLoginView.hideProgress();
    }

    @Override
    public void onHandleGetCancelApplyInfoSuccess(AccountResult accountResult) {
        mLoginView.hideProgress();
        mLoginView.onHandleGetCancelApplyInfoSuccess(accountResult);
    }

}
