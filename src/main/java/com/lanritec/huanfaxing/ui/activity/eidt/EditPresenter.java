/*
 * Starts the edit screen's configuration load with progress shown, then passes the contract's
 * results or errors on to EditView.
 */
package com.lanritec.huanfaxing.ui.activity.eidt;

import com.lanritec.huanfaxing.http.result.PicListResult;

import java.util.List;

public class EditPresenter implements EditContract.OnHandleListener {

    private EditView mEditView;

    private EditContract mEditContract;

    EditPresenter(EditView editView, EditContract editContract) {
        mEditView = editView;
        mEditContract = editContract;
    }

    public void getExtendConfig() {
        mEditView.showProgress();
        mEditContract.getExtendConfig(this);
    }

    @Override
    public void onHandleError() {
        mEditView.hideProgress();
    }

    @Override
    public void onHandleGetExtendConfigSuccess(List<PicListResult> result) {
        // The list is delivered before progress is hidden, so the view handles the data while
        // progress is still showing; the account-safety presenter does these in the reverse order.
        mEditView.onHandleGetExtendConfigSuccess(result);
        mEditView.hideProgress();
    }

}
