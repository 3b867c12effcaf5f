/*
 * Lists the callbacks the feedback screen implements, so the presenter can drive its progress
 * indicator and report success.
 */
package com.lanritec.huanfaxing.ui.activity.feed_back;

public interface HelpFeedBackView {
    void showProgress();
    void hideProgress();
    void onHandleAddFeedbackSuccess();
}
