/*
 * Bridges the feedback view and its contract. It shows progress, starts the request with itself as
 * the listener, and turns the contract's callbacks into view calls.
 */
package com.lanritec.huanfaxing.ui.activity.feed_back;

public class HelpFeedBackPresenter implements HelpFeedBackContract.OnHandleListener {

    private HelpFeedBackView mHelpFeedBackView;
    private HelpFeedBackContract mHelpFeedBackContract;

    HelpFeedBackPresenter(HelpFeedBackView helpFeedBackView, HelpFeedBackContract helpFeedBackContract) {
        mHelpFeedBackView = helpFeedBackView;
        mHelpFeedBackContract = helpFeedBackContract;
    }


    public void addFeedback(String content, String contact) {
        mHelpFeedBackView.showProgress();
        // Passing this makes the presenter the contract's listener, so each call ends in
        // onHandleError or onHandleAddFeedbackSuccess below.
        mHelpFeedBackContract.addFeedback(content, contact,this);
    }

    @Override
    public void onHandleError() {
        mHelpFeedBackView.hideProgress();
    }

    @Override
    public void onHandleAddFeedbackSuccess() {
        // Forwards success without calling hideProgress here, unlike onHandleError.
        mHelpFeedBackView.onHandleAddFeedbackSuccess();
    }
}
