/*
 * Sends the logout request for the current account and reports the outcome to an OnHandleListener,
 * which AccountPresenter implements. The body carries only the id from ArithUtil.getAccountId(),
 * and success is reported without reading the response. A request failure goes to onHandleError,
 * and an expired session reissues the same call with the same listener.
 */
package com.lanritec.huanfaxing.ui.activity.account;

import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.ArithUtil;

public class AccountContract extends BaseContract {

    public AccountContract(BaseActivity activity) {
        super(activity);
    }

    public void logout(final OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        mRequestManager.post("https://api.backend.example/app/account/logout", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                listener.onHandleLogoutSuccess();
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                // The inherited expiry handling runs first, and only then is the identical request
                // sent again through a new listener object.
                super.onRequestExpired();
                // retry once the session has been refreshed
                AccountContract.this.logout(listener);
            }
        });
    }

    interface OnHandleListener extends IHandleListener {

        void onHandleLogoutSuccess();
    }

}
