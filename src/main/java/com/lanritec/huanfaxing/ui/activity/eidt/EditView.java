/*
 * Callbacks the edit screen supplies for progress display and for the parsed picture list.
 */
package com.lanritec.huanfaxing.ui.activity.eidt;

import com.lanritec.huanfaxing.http.result.PicListResult;

import java.util.List;

public interface EditView {

    void showProgress();

    void hideProgress();

    void onHandleGetExtendConfigSuccess(List<PicListResult> result);

}
