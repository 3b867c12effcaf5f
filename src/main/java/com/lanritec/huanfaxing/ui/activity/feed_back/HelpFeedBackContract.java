/*
 * Checks and submits a user feedback message with a contact detail, then reports the outcome to a
 * listener that the presenter implements. addFeedback validates both fields, builds a JSON body
 * with the current account id and a fixed type, and posts it through the inherited request
 * manager. Success, failure and expiry of that request each map to one listener call.
 */
package com.lanritec.huanfaxing.ui.activity.feed_back;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.ArithUtil;

public class HelpFeedBackContract extends BaseContract {

    public HelpFeedBackContract(BaseActivity activity) {
        super(activity);
    }

    public void addFeedback(String content, String contact, OnHandleListener listener) {
        // An empty or null field stops the call before any request is made: a short toast is shown
        // and onHandleError runs at once, so a caller that already showed progress has it hidden
        // right away.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请输入反馈内容");
            listener.onHandleError();
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showShort("请输入联系方式");
            listener.onHandleError();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("contact", contact);
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        // The type is always the constant FUNCTION, and callers cannot choose it.
        jsonObject.addProperty("type", "FUNCTION");
        mRequestManager.post("https://api.example/app/common/addFeedback", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                // The response body is not parsed, so any success result counts as submitted
                // feedback.
                listener.onHandleAddFeedbackSuccess();
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                super.onRequestExpired();
                // After the base expiry handling runs, the same content, contact and listener are
                // posted again.
                addFeedback(content, contact, listener);
            }
        });
    }

    /**
     * Adds the feedback success callback to the shared error callback from IHandleListener.
     */
    interface OnHandleListener extends IHandleListener {
        void onHandleAddFeedbackSuccess();
    }
}
