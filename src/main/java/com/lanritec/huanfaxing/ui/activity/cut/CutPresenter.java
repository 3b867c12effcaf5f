/*
 * Relays the cut screen's requests to CutContract and the contract's callbacks to CutView.
 */
package com.lanritec.huanfaxing.ui.activity.cut;

import com.lanritec.huanfaxing.http.result.CutResult;

public class CutPresenter implements CutContract.OnHandleListener {

    private CutView mCutView;

    private CutContract mCutContract;

    public CutPresenter(CutView cutView, CutContract cutContract) {
        mCutView = cutView;
        mCutContract = cutContract;
    }

    public void getBaiduAccessToken() {
        // Only the token request shows progress, and bodySeg starts without it. Neither success
        // path hides progress; only onHandleError does.
        mCutView.showProgress();
        mCutContract.getBaiduAccessToken(this);
    }

    public void bodySeg(String accessToken, String imageBase64) {
        mCutContract.bodySeg(accessToken, imageBase64, this);
    }

    @Override
    public void onHandleError() {
        mCutView.hideProgress();
    }

    @Override
    public void onHandleGetBaiduAccessTokenSuccess(String result) {
        mCutView.onHandleGetBaiduAccessTokenSuccess(result);
    }

    @Override
    public void onHandleBodySegSuccess(CutResult.ResultBean result) {
        mCutView.onHandleBodySegSuccess(result);
    }
}
