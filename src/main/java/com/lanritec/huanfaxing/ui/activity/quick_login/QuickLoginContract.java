/*
 * Drives the quick-login flow. openQuickActivity sets a page theme, built by ConfigUtils for the
 * given tag, before opening the SDK authorization page, and reports a token or an error text.
 * quickLogin posts that token and parses the reply into an AccountResult. getAccountInfo fetches
 * the account for the id from ArithUtil. Every result goes back through the OnHandleListener
 * passed to each call, and network work goes through mRequestManager inherited from BaseContract.
 */
package com.lanritec.huanfaxing.ui.activity.quick_login;

import com.blankj.utilcode.util.ToastUtils;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.http.result.AccountResult;
import com.lanritec.huanfaxing.http.result.QuickLoginResult;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.ConfigUtils;
import com.lanritec.huanfaxing.utils.JsonUtil;

import org.json.JSONObject;

public class QuickLoginContract extends BaseContract {
    public QuickLoginContract(BaseActivity activity) {
        super(activity);
    }


    public void openQuickActivity(String tag, OnHandleListener listener) {
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getAConfig(tag, mActivity), null);
        // There are two callbacks. The first reports only failures, meaning any code other than
        // 1000. The second reports a token for 1000 and a failure for every other code.
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // A code of 1000 gives no callback here; success is reported only from
                // getOneKeyLoginStatus below.
                if (code != 1000) {
                    try {
                        // The SDK loading indicator is turned off before each failure is passed
                        // on, here and in both non-1000 branches below.
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        // If result is not JSON, the exception is only printed and the listener hears
                        // nothing. A missing innerDesc key does not throw.
                        listener.onOpenQuickActivityFailed(new JSONObject(result).optString("innerDesc"));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                try {
                    if (code == 1000) {
                        // Only the token of the parsed QuickLoginResult is forwarded. If parsing
                        // or the callback throws, the catch only prints it and the listener gets
                        // neither callback.
                        QuickLoginResult quickLoginResult = JsonUtil.parse(result, QuickLoginResult.class);
                        listener.onOpenQuickActivitySuccess(quickLoginResult.getToken());
                    } else if (code == 1011) {
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        listener.onOpenQuickActivityFailed(new JSONObject(result).optString("innerDesc"));
                    } else {
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        listener.onOpenQuickActivityFailed(new JSONObject(result).optString("innerDesc"));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the token as the only body field. A parsed AccountResult goes to
     * onHandleQuickLoginSuccess, and a parse error or request failure both end in onHandleError.
     * There is no onRequestExpired override here, so that case gets RequestListenerImpl's own
     * handling.
     */
    public void quickLogin(String token, OnHandleListener listener) {
        JsonObject object = new JsonObject();
        object.addProperty("token", token);
        mRequestManager.post("https://api.service.example/app/account/quickLogin", object, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    AccountResult accountResult = JsonUtil.parse(result, AccountResult.class);
                    listener.onHandleQuickLoginSuccess(accountResult);
                } catch (Exception e) {
                    listener.onHandleError();
                    ToastUtils.showLong(e.getMessage());
                }
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }
        });
    }

    public void getAccountInfo(OnHandleListener listener) {
        JsonObject object = new JsonObject();
        object.addProperty("accountId", ArithUtil.getAccountId());
        mRequestManager.post("https://api.service.example/app/account/getAccountInfo", object, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    AccountResult accountResult = JsonUtil.parse(result, AccountResult.class);
                    listener.onHandleGetAccountInfoSuccess(accountResult);
                } catch (Exception e) {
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
                getAccountInfo(listener);
            }
        });
    }

    /**
     * One callback for each outcome of the three operations above; onHandleError comes from
     * IHandleListener and serves both network requests.
     */
    interface OnHandleListener extends IHandleListener {
        void onOpenQuickActivitySuccess(String token);

        void onOpenQuickActivityFailed(String error);

        void onHandleQuickLoginSuccess(AccountResult accountResult);

        void onHandleGetAccountInfoSuccess(AccountResult accountResult);
    }
}
