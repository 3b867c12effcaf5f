package com.lanritec.huanfaxing.ui.activity.account;

/**
 * Bridges AccountView and AccountContract for logout.
 */
public class AccountPresenter implements AccountContract.OnHandleListener {

    private AccountView mLoginView;

    private AccountContract mLoginContract;

    AccountPresenter(AccountView loginView, AccountContract loginContract) {
        mLoginView = loginView;
        mLoginContract = loginContract;
    }

    /**
     * Progress is shown before posting. onHandleError hides it, and success is handed to the view
     * as is.
     */
    public void logout() {
        mLoginView.showProgress();
        mLoginContract.logout(this);
    }

    @Override
    public void onHandleError() {
        mLoginView.hideProgress();
    }

    @Override
    public void onHandleLogoutSuccess() {
        mLoginView.onHandleLogoutSuccess();
    }

}
