/*
 * Issues the cut screen's two requests: one fetches an access token, and the other posts a base64
 * image with that token and returns the parsed segmentation result. Both report to an
 * OnHandleListener that CutPresenter implements. A request failure, or any exception while parsing
 * or delivering, goes to onHandleError and also shows the exception message as a toast. Neither
 * request overrides onRequestExpired, so session expiry gets only the inherited handling.
 */
package com.lanritec.huanfaxing.ui.activity.cut;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.http.result.CutResult;
import com.lanritec.huanfaxing.http.result.StringResult;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.JsonUtil;

public class CutContract extends BaseContract {

    public CutContract(BaseActivity activity) {
        super(activity);
    }

    public void getBaiduAccessToken(final OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        mRequestManager.post("https://api.backend.example/app/common/getBaiduAccessToken", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    StringResult stringResult = JsonUtil.parse(result, StringResult.class);
                    // Only the result string is passed on; exceptions from parsing and from the
                    // listener callback itself both land in the catch below.
                    listener.onHandleGetBaiduAccessTokenSuccess(stringResult.getResult());
                } catch (Exception e) {
                    // The error callback runs before the toast, the reverse of the order in the
                    // account-safety contract.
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

    /**
     * Both values go into the body unchanged, so the caller supplies the token from
     * getBaiduAccessToken and an image already encoded as base64.
     */
    public void bodySeg(String accessToken, String imageBase64, final OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("accessToken", accessToken);
        jsonObject.addProperty("imageBase64", imageBase64);
        mRequestManager.post("https://api.backend.example/cloud/baidu/bodySeg", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    CutResult cutResult = JsonUtil.parse(result, CutResult.class);
                    listener.onHandleBodySegSuccess(cutResult.getResult());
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

    interface OnHandleListener extends IHandleListener {

        void onHandleGetBaiduAccessTokenSuccess(String result);

        void onHandleBodySegSuccess(CutResult.ResultBean result);

    }

}
