/*
 * Callbacks the cut screen supplies for progress display, the received token string and the
 * segmentation result.
 */
package com.lanritec.huanfaxing.ui.activity.cut;

import com.lanritec.huanfaxing.http.result.CutResult;

public interface CutView {

    void showProgress();

    void hideProgress();

    void onHandleGetBaiduAccessTokenSuccess(String result);

    void onHandleBodySegSuccess(CutResult.ResultBean result);

}
