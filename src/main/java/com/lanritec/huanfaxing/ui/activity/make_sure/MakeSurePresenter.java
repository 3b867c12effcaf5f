/*
 * Connects MakeSureView to MakeSureContract. Four of the five request methods show progress and
 * then start the contract call with this presenter as listener, and their success callbacks hide
 * progress before forwarding the result. faceDetect is the exception: it starts its request
 * without showing progress, and its success callback forwards the result without hiding it.
 */
package com.lanritec.huanfaxing.ui.activity.make_sure;

import com.lanritec.huanfaxing.http.result.AnylyzeResult;
import com.lanritec.huanfaxing.http.result.CartonResult;
import com.lanritec.huanfaxing.http.result.StringResult;

import java.io.File;

public class MakeSurePresenter implements MakeSureContract.OnHandleListener {

    private MakeSureContract mMakeSureContract;
    private MakeSureView mMakeSureView;

    MakeSurePresenter(MakeSureView makeSureView, MakeSureContract makeSureContract) {
        mMakeSureView = makeSureView;
        mMakeSureContract = makeSureContract;
    }

    public void picChangeAge(String age, String imgBase64) {
        mMakeSureView.showProgress();
        mMakeSureContract.picChangeAge(age, imgBase64, this);
    }

    public void faceCartoonPic(String imgBase64) {
        mMakeSureView.showProgress();
        mMakeSureContract.faceCartoonPic(imgBase64, this);
    }

    public void aliGenerateHumanAnimeStyle(File file, String style) {
        mMakeSureView.showProgress();
        mMakeSureContract.aliGenerateHumanAnimeStyle(file, style, this);
    }

    public void cartoonImage(File file) {
        mMakeSureView.showProgress();
        mMakeSureContract.cartoonImage(file, this);
    }

    /**
     * No progress is shown for this request.
     */
    public void faceDetect(String imgBase64) {
        mMakeSureContract.faceDetect(imgBase64, this);
    }

    /**
     * Shared by all five requests, so it hides progress whichever one failed, including a
     * faceDetect failure that never showed it.
     */
    @Override
    public void onHandleError() {
        mMakeSureView.hideProgress();
    }

    @Override
    public void onHandlePicChangeAgeSuccess(StringResult result) {
        mMakeSureView.hideProgress();
        mMakeSureView.onHandlePicChangeAgeSuccess(result);
    }

    @Override
    public void onHandleFaceCartoonPicSuccess(StringResult result) {
        mMakeSureView.hideProgress();
        mMakeSureView.onHandleFaceCartoonPicSuccess(result);
    }

    @Override
    public void onHandleAliGenerateHumanAnimeStyleSuccess(StringResult result) {
        mMakeSureView.hideProgress();
        mMakeSureView.onHandleAliGenerateHumanAnimeStyleSuccess(result);
    }

    @Override
    public void onHandleCartoonImageSuccess(CartonResult result) {
        mMakeSureView.hideProgress();
        mMakeSureView.onHandleCartoonImageSuccess(result);
    }

    /**
     * Forwards the result without touching the progress indicator, matching faceDetect, which
     * never showed it.
     */
    @Override
    public void onHandleFaceDetectSuccess(AnylyzeResult result) {
        mMakeSureView.onHandleFaceDetectSuccess(result);
    }


}
