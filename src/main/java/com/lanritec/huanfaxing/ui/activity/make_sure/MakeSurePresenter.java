package com.lanritec.huanfaxing.ui.activity.make_sure;

import com.lanritec.huanfaxing.http.result.AnylyzeResult;
import com.lanritec.huanfaxing.http.result.CartonResult;
import com.lanritec.huanfaxing.http.result.StringResult;

import java.io.File;

/**
 * Drives the image requests for MakeSureView. Every request except faceDetect shows progress first
 * and hides it when a result arrives.
 */
public class MakeSurePresenter implements MakeSureContract.OnHandleListener {

    private MakeSureContract mMainContract;
    private MakeSureView mMainView;

    MakeSurePresenter(MakeSureView mainView, MakeSureContract mainContract) {
        mMainView = mainView;
        mMainContract = mainContract;
    }

    public void picChangeAge(String age, String imgBase64) {
        mMainView.showProgress();
        mMainContract.picChangeAge(age, imgBase64, this);
    }

    public void faceCartoonPic(String imgBase64) {
        mMainView.showProgress();
        mMainContract.faceCartoonPic(imgBase64, this);
    }

    public void aliGenerateHumanAnimeStyle(File file, String style) {
        mMainView.showProgress();
        mMainContract.aliGenerateHumanAnimeStyle(file, style, this);
    }

    public void cartoonImage(File file) {
        mMainView.showProgress();
        mMainContract.cartoonImage(file, this);
    }

    /**
     * faceDetect never shows progress, and its success leaves progress untouched. It can therefore
     * run alongside another pending request.
     */
    public void faceDetect(String imgBase64) {
        mMainContract.faceDetect(imgBase64, this);
    }

    /**
     * This is shared by every request, including faceDetect. A faceDetect failure therefore calls
     * hideProgress even though faceDetect never showed it.
     */
    @Override
    public void onHandleError() {
        mMainView.hideProgress();
    }

    @Override
    public void onHandlePicChangeAgeSuccess(StringResult result) {
        mMainView.hideProgress();
        mMainView.onHandlePicChangeAgeSuccess(result);
    }

    @Override
    public void onHandleFaceCartoonPicSuccess(StringResult result) {
        mMainView.hideProgress();
        mMainView.onHandleFaceCartoonPicSuccess(result);
    }

    @Override
    public void onHandleAliGenerateHumanAnimeStyleSuccess(StringResult result) {
        mMainView.hideProgress();
        mMainView.onHandleAliGenerateHumanAnimeStyleSuccess(result);
    }

    @Override
    public void onHandleCartoonImageSuccess(CartonResult result) {
        mMainView.hideProgress();
        mMainView.onHandleCartoonImageSuccess(result);
    }

    @Override
    public void onHandleFaceDetectSuccess(AnylyzeResult result) {
        // hideProgress is not called here, matching faceDetect not showing progress.
        mMainView.onHandleFaceDetectSuccess(result);
    }


}
