/*
 * Callbacks the account-safety screen supplies for progress display and for receiving the parsed
 * cancellation info.
 */
package com.lanritec.huanfaxing.ui.activity.account_safe;

import com.lanritec.huanfaxing.http.result.AccountResult;

public interface AccountSafeView {

    void showProgress();

    void hideProgress();

    void onHandleGetCancelApplyInfoSuccess(AccountResult accountResult);

}
