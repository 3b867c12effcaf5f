package com.lanritec.huanfaxing.ui.activity.hair_pic;

import com.lanritec.huanfaxing.http.result.PicListResult;

import java.util.List;

public class HairPicPresenter implements HairPicContract.OnHandleListener {

    private HairPicView mMainView;
    private HairPicContract mMainContract;

    HairPicPresenter(HairPicView mainView,HairPicContract mainContract) {
        mMainView = mainView;
        mMainContract = mainContract;
    }

    public void getExtendConfig() {
        mMainView.showProgress();
        mMainContract.getExtendConfig(this);
    }

    /**
     * The list is delivered before progress is hidden. On error, progress is hidden and the view's
     * list is left alone.
     */
    @Override
    public void onHandleGetExtendConfigSuccess(List<PicListResult> picListResult) {
        mMainView.onHandleGetExtendConfigSuccess(picListResult);
        mMainView.hideProgress();
    }

    @Override
    public void onHandleError() {
        mMainView.hideProgress();
    }
}
