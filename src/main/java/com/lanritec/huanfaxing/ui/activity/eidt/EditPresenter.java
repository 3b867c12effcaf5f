package com.lanritec.huanfaxing.ui.activity.eidt;

import com.lanritec.huanfaxing.http.result.PicListResult;

import java.util.List;

public class EditPresenter implements EditContract.OnHandleListener {

    private EditView mMainView;

    private EditContract mMainContract;

    EditPresenter(EditView mainView, EditContract mainContract) {
        mMainView = mainView;
        mMainContract = mainContract;
    }

    /**
     * Progress shown here is hidden on error or after the list is delivered.
     */
    public void getExtendConfig() {
        mMainView.showProgress();
        mMainContract.getExtendConfig(this);
    }

    @Override
    public void onHandleError() {
        mMainView.hideProgress();
    }

    /**
     * The view receives the list before progress is hidden. A null list is passed through
     * unchanged.
     */
    @Override
    public void onHandleGetExtendConfigSuccess(List<PicListResult> result) {
        mMainView.onHandleGetExtendConfigSuccess(result);
        mMainView.hideProgress();
    }

}
