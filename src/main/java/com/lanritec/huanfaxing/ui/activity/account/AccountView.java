/*
 * Callbacks the account screen supplies for progress display and for a finished logout.
 */
package com.lanritec.huanfaxing.ui.activity.account;

public interface AccountView {

    void showProgress();

    void hideProgress();

    void onHandleLogoutSuccess();

}
