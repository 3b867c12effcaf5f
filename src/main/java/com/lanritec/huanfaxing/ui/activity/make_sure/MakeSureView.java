/*
 * Callbacks that MakeSurePresenter uses to toggle progress and deliver the parsed results of the
 * age-change, cartoon, anime-style and face-detect requests.
 */
package com.lanritec.huanfaxing.ui.activity.make_sure;

import com.lanritec.huanfaxing.http.result.AnylyzeResult;
import com.lanritec.huanfaxing.http.result.CartonResult;
import com.lanritec.huanfaxing.http.result.StringResult;

public interface MakeSureView {
    void showProgress();

    void hideProgress();

    void onHandlePicChangeAgeSuccess(StringResult result);

    void onHandleFaceCartoonPicSuccess(StringResult result);

    void onHandleAliGenerateHumanAnimeStyleSuccess(StringResult result);

    void onHandleCartoonImageSuccess(CartonResult result);

    void onHandleFaceDetectSuccess(AnylyzeResult result);
}
