/*
 * Screen callbacks that LogoffPresenter uses to toggle progress and deliver cancellation results.
 */
package com.lanritec.huanfaxing.ui.activity.logoff;

import com.lanritec.huanfaxing.http.result.AccountResult;

public interface LogoffView {
    void showProgress();

    void hideProgress();

    void onHandleApplyAccountCancelSuccess();

    void onHandleCancelAccountCancelSuccess();

    void onHandleGetCancelApplyInfoSuccess(AccountResult result);

}
