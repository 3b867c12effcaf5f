/*
 * Links AccountView and AccountContract: logout shows progress and starts the request, and the
 * contract calls back into this presenter, which passes the result on to the view.
 */
package com.lanritec.huanfaxing.ui.activity.account;

public class AccountPresenter implements AccountContract.OnHandleListener {

    private AccountView mAccountView;

    private AccountContract mAccountContract;

    AccountPresenter(AccountView accountView, AccountContract accountContract) {
        mAccountView = accountView;
        mAccountContract = accountContract;
    }

    public void logout() {
        mAccountView.showProgress();
        mAccountContract.logout(this);
    }

    @Override
    public void onHandleError() {
        mAccountView.hideProgress();
    }

    @Override
    public void onHandleLogoutSuccess() {
        // Progress is not hidden here; only the error path hides it.
        mAccountView.onHandleLogoutSuccess();
    }

}
