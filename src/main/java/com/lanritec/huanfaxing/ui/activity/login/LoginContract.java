/*
 * Holds the login screen's non-UI work: styling agreement links inside a SpannableString, checking
 * phone and code input, and posting the verify-code, login and account-info requests. Each method
 * reports back through OnHandleListener. A local validation failure calls onHandleError before any
 * request is made. login posts a phone number together with a six-character code, sendVerifyCode
 * posts only the phone number, and getAccountInfo posts the stored account id and retries itself
 * on expiry.
 */
package com.lanritec.huanfaxing.ui.activity.login;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.WebActivity;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.http.result.AccountResult;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.JsonUtil;

public class LoginContract extends BaseContract {

    public LoginContract(BaseActivity activity) {
        super(activity);
    }

    /**
     * Turns the range from start up to but not including end into a coloured, underlined link,
     * changing spannableString in place. It then hands that same object to the listener if one is
     * given.
     */
    public void pipProxy(SpannableString spannableString, int start, int end, OnHandleListener listener) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The link target is chosen by position: a range that reaches the end of the
                // string opens the privacy-policy page, and any other range opens the user
                // agreement. For a 20-character string, end 20 opens the privacy page and end 12
                // opens the agreement.
                if (end == spannableString.length()) {
                    WebActivity.Companion.start(mActivity, "隐私政策", "http://static.example/html/privacy/10166562976477115698_android.html?appName=AI%E6%8D%A2%E5%8F%91%E5%9E%8B");
                } else {
                    WebActivity.Companion.start(mActivity, "用户协议", "https://static.example/html/useragreement/app.html");
                }
            }
        };
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at start is not covered but text inserted
        // at end is. All three spans share this flag and range.
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF2D57")), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A null listener is allowed so the spans can be applied without any callback.
        if (listener != null) {
            listener.onHandlePipProxySuccess(spannableString);
        }
    }

    public void getAccountInfo(OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        // Only the account id is posted in the body.
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        mRequestManager.post("https://api.example/app/account/getAccountInfo", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    AccountResult entity = JsonUtil.parse(result, AccountResult.class);
                    // The listener is called inside the try, so an exception it throws is also
                    // reported as an error and its message is toasted.
                    listener.onHandleGetAccountInfoSuccess(entity);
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
                // Retries with the same listener once the base expiry handling has run.
                getAccountInfo(listener);
            }
        });
    }

    public void login(String account, String mobile, String verifyCode, OnHandleListener listener) {
        // Only length and first character are checked. "13800000000" passes, while a 10-character
        // value or one starting with 2 is rejected. The characters are not checked to be digits.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !mobile.startsWith("1")) {
            ToastUtils.showShort("请填写正确的手机号码");
            listener.onHandleError();
            return;
        }
        // The code must be exactly six characters, so "12345" and "1234567" both fail.
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
            ToastUtils.showShort("请填写正确的验证码");
            listener.onHandleError();
            return;
        }
        // The account is stored before the request is sent, so it stays set even if login then
        // fails.
        ArithUtil.setAccount(account);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", mobile);
        jsonObject.addProperty("verifyCode", verifyCode);
        mRequestManager.post("https://api.example/app/account/login", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    AccountResult entity = JsonUtil.parse(result, AccountResult.class);
                    listener.onHandleLoginSuccess(entity);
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

    public void sendVerifyCode(String mobile, OnHandleListener listener) {
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !mobile.startsWith("1")) {
            ToastUtils.showShort("请填写正确的手机号码");
            listener.onHandleError();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", mobile);
        mRequestManager.post("https://api.example/app/account/sendVerifyCode", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                // The body is ignored, so any success counts as a sent code.
                listener.onHandleSendVerifyCodeSuccess();
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }
        });
    }

    /**
     * One listener covers all four operations. LoginPresenter implements it and routes each call
     * to LoginView.
     */
    interface OnHandleListener extends IHandleListener {

        void onHandlePipProxySuccess(SpannableString spannableString);

        void onHandleSendVerifyCodeSuccess();

        void onHandleLoginSuccess(AccountResult accountResult);

        void onHandleGetAccountInfoSuccess(AccountResult accountResult);
    }
}
