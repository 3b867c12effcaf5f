/*
 * Drives the account-safety screen: getCancelApplyInfo shows progress and starts the request, and
 * the contract's callbacks come back here to be passed on to AccountSafeView.
 */
package com.lanritec.huanfaxing.ui.activity.account_safe;

import com.lanritec.huanfaxing.http.result.AccountResult;

public class AccountSafePresenter implements AccountSafeContract.OnHandleListener {

    private AccountSafeView mAccountSafeView;

    private AccountSafeContract mAccountSafeContract;

    AccountSafePresenter(AccountSafeView accountSafeView, AccountSafeContract accountSafeContract) {
        mAccountSafeView = accountSafeView;
        mAccountSafeContract = accountSafeContract;
    }

    public void getCancelApplyInfo() {
        mAccountSafeView.showProgress();
        mAccountSafeContract.getCancelApplyInfo(this);
    }

    @Override
    public void onHandleError() {
        mAccountSafeView.hideProgress();
    }

    @Override
    public void onHandleGetCancelApplyInfoSuccess(AccountResult accountResult) {
        // Progress is hidden before the result is handed over, so the view receives the data with
        // the progress display already gone.
        mAccountSafeView.hideProgress();
        mAccountSafeView.onHandleGetCancelApplyInfoSuccess(accountResult);
    }

}
