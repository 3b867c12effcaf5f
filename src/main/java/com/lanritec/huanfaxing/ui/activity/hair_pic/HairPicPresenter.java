/*
 * Runs the picture configuration load for HairPicView. Progress is shown before the request and
 * hidden on success or on error.
 */
package com.lanritec.huanfaxing.ui.activity.hair_pic;

import com.lanritec.huanfaxing.http.result.PicListResult;

import java.util.List;

public class HairPicPresenter implements HairPicContract.OnHandleListener {

    private HairPicView mHairPicView;
    private HairPicContract mHairPicContract;

    HairPicPresenter(HairPicView hairPicView,HairPicContract hairPicContract) {
        mHairPicView = hairPicView;
        mHairPicContract = hairPicContract;
    }

    public void getExtendConfig() {
        mHairPicView.showProgress();
        mHairPicContract.getExtendConfig(this);
    }

    @Override
    public void onHandleGetExtendConfigSuccess(List<PicListResult> picListResult) {
        // The list reaches the view before the progress is hidden, so the view fills itself while
        // the indicator is still showing.
        mHairPicView.onHandleGetExtendConfigSuccess(picListResult);
        mHairPicView.hideProgress();
    }

    @Override
    public void onHandleError() {
        mHairPicView.hideProgress();
    }
}
