/*
 * Screen side of the quick-login flow: progress control plus one callback per result that
 * QuickLoginPresenter forwards.
 */
package com.lanritec.huanfaxing.ui.activity.quick_login;

import com.lanritec.huanfaxing.http.result.AccountResult;

public interface QuickLoginView {
    void showProgress();

    void hideProgress();

    void onOpenQuickActivitySuccess(String token);

    void onOpenQuickActivityFailed(String error);

    void onHandleQuickLoginSuccess(AccountResult accountResult);

    void onHandleGetAccountInfoSuccess(AccountResult accountResult);
}
