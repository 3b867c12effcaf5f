/*
 * Mediates between MainView and MainContract. Each request method first shows progress, then
 * starts the contract call with this presenter as listener. Every callback, success or error,
 * hides progress before forwarding any result, so each request clears the indicator once it ends.
 */
package com.lanritec.huanfaxing.ui.activity.main;

import com.lanritec.huanfaxing.http.result.AccountResult;
import com.lanritec.huanfaxing.http.result.PicListResult;
import com.lanritec.huanfaxing.http.result.UpdateResult;

import java.util.List;

public class MainPresenter implements MainContract.OnHandleListener {

    private MainContract mMainContract;
    private MainView mMainView;

    /**
     * Package-private; the caller supplies the view and contract, and both are kept for the
     * presenter's lifetime.
     */
    MainPresenter(MainView mainView, MainContract mainContract) {
        mMainView = mainView;
        mMainContract = mainContract;
    }

    public void getAccountInfo() {
        mMainView.showProgress();
        mMainContract.getAccountInfo(this);
    }

    public void base() {
        mMainView.showProgress();
        mMainContract.base(this);
    }

    public void getExtendConfig() {
        mMainView.showProgress();
        mMainContract.getExtendConfig(this);
    }

    /**
     * Error handling is limited to hiding progress; the view gets no failure callback.
     */
    @Override
    public void onHandleError() {
        mMainView.hideProgress();
    }

    @Override
    public void onHandleGetAccountInfoSuccess(AccountResult result) {
        mMainView.hideProgress();
        mMainView.onHandleGetAccountInfoSuccess(result);
    }

    @Override
    public void onHandleGetExtendConfigSuccess(List<PicListResult> result) {
        mMainView.hideProgress();
        mMainView.onHandleGetExtendConfigSuccess(result);
    }

    @Override
    public void onHandleBaseSuccess(UpdateResult result) {
        mMainView.hideProgress();
        mMainView.onHandleBaseSuccess(result);
    }

}
