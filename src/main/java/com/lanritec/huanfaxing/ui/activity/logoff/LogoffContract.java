/*
 * Sends the three account-cancellation requests for the current account and reports each outcome
 * through OnHandleListener. Each method builds a JSON body holding the account id from ArithUtil,
 * posts it through the inherited mRequestManager, and maps success, failure and expiry onto
 * listener calls. On expiry the base handling runs first, and then the same method is called again
 * with the same listener, so the request is sent again.
 */
package com.lanritec.huanfaxing.ui.activity.logoff;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.http.result.AccountResult;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.JsonUtil;

public class LogoffContract extends BaseContract {

    public LogoffContract(BaseActivity activity) {
        super(activity);
    }

    /**
     * Result callbacks for the three requests; every failure path, including a reply that fails to
     * parse, goes to the inherited onHandleError instead.
     */
    interface OnHandleListener extends IHandleListener {
        void onHandleApplyAccountCancelSuccess();

        void onHandleCancelAccountCancelSuccess();

        void onHandleGetCancelApplyInfoSuccess(AccountResult result);
    }

    /**
     * Asks the server to start cancelling the account; the response body is not read, so any
     * successful reply counts as success.
     */
    public void applyAccountCancel(OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        mRequestManager.post("https://api.service.example/app/account/applyAccountCancel", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String json) {
                listener.onHandleApplyAccountCancelSuccess();
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                // Base expiry handling runs first, then the identical request is sent again with
                // the same listener.
                super.onRequestExpired();
                applyAccountCancel(listener);
            }
        });
    }

    /**
     * Withdraws a pending cancellation; like applyAccountCancel, it ignores the response body.
     */
    public void cancelAccountCancel(OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        mRequestManager.post("https://api.service.example/app/account/cancelAccountCancel", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String json) {
                listener.onHandleCancelAccountCancelSuccess();
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                super.onRequestExpired();
                cancelAccountCancel(listener);
            }
        });
    }

    public void getCancelApplyInfo(OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        mRequestManager.post("https://api.service.example/app/account/getCancelApplyInfo", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String string) {
                // The success callback sits inside the try, so an exception thrown by the listener
                // itself is also caught and reported as an error, with its message shown as a
                // toast.
                try {
                    AccountResult result = JsonUtil.parse(string, AccountResult.class);
                    listener.onHandleGetCancelApplyInfoSuccess(result);
                }catch (Exception e){
                    listener.onHandleError();
                    ToastUtils.showLong(e.getMessage());
                }
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                super.onRequestExpired();
                getCancelApplyInfo(listener);
            }

        });
    }

}
