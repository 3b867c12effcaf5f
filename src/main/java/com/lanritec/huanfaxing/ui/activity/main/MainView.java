/*
 * Callbacks that MainPresenter uses to show and hide progress and to hand the screen account info,
 * picture configs and the base result.
 */
package com.lanritec.huanfaxing.ui.activity.main;

import com.lanritec.huanfaxing.http.result.AccountResult;
import com.lanritec.huanfaxing.http.result.PicListResult;
import com.lanritec.huanfaxing.http.result.UpdateResult;

import java.util.List;

public interface MainView {
    void showProgress();

    void hideProgress();

    void onHandleGetAccountInfoSuccess(AccountResult result);

    void onHandleGetExtendConfigSuccess(List<PicListResult> result);

    void onHandleBaseSuccess(UpdateResult result);
}
