/*
 * Screen side of the picture config flow: progress control plus the callback that receives the
 * parsed list.
 */
package com.lanritec.huanfaxing.ui.activity.hair_pic;

import com.lanritec.huanfaxing.http.result.PicListResult;

import java.util.List;

public interface HairPicView {
    void showProgress();

    void hideProgress();

    void onHandleGetExtendConfigSuccess(List<PicListResult> picConfig);
}
