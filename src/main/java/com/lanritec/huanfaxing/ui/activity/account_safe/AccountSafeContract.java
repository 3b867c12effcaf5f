/*
 * Fetches the account's cancellation application info, keyed by ArithUtil.getAccountId(), parses
 * it into an AccountResult and hands it to an OnHandleListener that AccountSafePresenter
 * implements. A parse failure shows the exception message as a long toast and then goes to
 * onHandleError, as a request failure does. An expired session reissues the same request with the
 * same listener.
 */
package com.lanritec.huanfaxing.ui.activity.account_safe;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.http.result.AccountResult;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.JsonUtil;

public class AccountSafeContract extends BaseContract {

    public AccountSafeContract(BaseActivity activity) {
        super(activity);
    }

    public void getCancelApplyInfo(final OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        mRequestManager.post("https://api.backend.example/app/account/getCancelApplyInfo", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    // An exception thrown by the listener's success callback also lands in the
                    // catch block, so the listener can receive onHandleError right after its
                    // success callback.
                    AccountResult accountResult = JsonUtil.parse(result, AccountResult.class);
                    listener.onHandleGetCancelApplyInfoSuccess(accountResult);
                } catch (Exception e) {
                    ToastUtils.showLong(e.getMessage());
                    listener.onHandleError();
                }
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                // Inherited expiry handling runs before the request is reissued with the same
                // listener.
                super.onRequestExpired();
                // retry once the session has been refreshed
                AccountSafeContract.this.getCancelApplyInfo(listener);
            }
        });
    }

    interface OnHandleListener extends IHandleListener {

        void onHandleGetCancelApplyInfoSuccess(AccountResult accountResult);
    }

}
