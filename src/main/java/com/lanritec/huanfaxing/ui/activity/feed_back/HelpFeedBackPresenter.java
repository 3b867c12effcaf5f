package com.lanritec.huanfaxing.ui.activity.feed_back;

public class HelpFeedBackPresenter implements HelpFeedBackContract.OnHandleListener {

    private HelpFeedBackView mLoginView;
    private HelpFeedBackContract mLoginContract;

    HelpFeedBackPresenter(HelpFeedBackView loginView, HelpFeedBackContract loginContract) {
        mLoginView = loginView;
        mLoginContract = loginContract;
    }


    /**
     * Progress is shown before the contract call because a failed input check calls onHandleError
     * right away, and that hides it.
     */
    public void addFeedback(String content, String contact) {
        mLoginView.showProgress();
        mLoginContract.addFeedback(content, contact,this);
    }

    @Override
    public void onHandleError() {
        mLoginView.hideProgress();
    }

    @Override
    public void onHandleAddFeedbackSuccess() {
        mLoginView.onHandleAddFeedbackSuccess();
    }
}
