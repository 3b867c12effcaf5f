/*
 * Sends a picture to remote image services and reports the parsed reply through OnHandleListener.
 * picChangeAge, faceCartoonPic and faceDetect post JSON bodies carrying the image as Base64, while
 * aliGenerateHumanAnimeStyle and cartoonImage upload a File through mRequestManager.upload. Each
 * reply is parsed into its result type inside a try, so a parse error or an exception from the
 * listener ends in onHandleError plus a toast of the exception message. On expiry, every method
 * runs the base handling and then calls itself again with the same arguments.
 */
package com.lanritec.huanfaxing.ui.activity.make_sure;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.http.result.AnylyzeResult;
import com.lanritec.huanfaxing.http.result.CartonResult;
import com.lanritec.huanfaxing.http.result.StringResult;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.JsonUtil;

import java.io.File;

public class MakeSureContract extends BaseContract {

    public MakeSureContract(BaseActivity activity) {
        super(activity);
    }

    /**
     * One success callback per request; all failures, including parse failures, go to
     * onHandleError.
     */
    interface OnHandleListener extends IHandleListener {
        void onHandlePicChangeAgeSuccess(StringResult result);

        void onHandleFaceCartoonPicSuccess(StringResult result);

        void onHandleAliGenerateHumanAnimeStyleSuccess(StringResult result);

        void onHandleCartoonImageSuccess(CartonResult result);

        void onHandleFaceDetectSuccess(AnylyzeResult result);

    }

    /**
     * Builds a body of the form {accountId, ageInfos: [{age}], imageBase64}; for age "60" the
     * array is [{"age":"60"}]. Only one age entry is ever sent, although the field is an array.
     */
    public void picChangeAge(String age, String imgBase64, OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        JsonObject one = new JsonObject();
        one.addProperty("age", age);
        JsonArray array = new JsonArray();
        array.add(one);
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        jsonObject.add("ageInfos", array);
        jsonObject.addProperty("imageBase64", imgBase64);
        mRequestManager.post("https://api.service.example/cloud/tencent/picChangeAge", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String json) {
                // Parsing and the listener call share one try; if the listener throws after its
                // success callback has started, onHandleError follows and the toast shows that
                // exception's message.
                try {
                    StringResult result = JsonUtil.parse(json, StringResult.class);
                    listener.onHandlePicChangeAgeSuccess(result);
                } catch (Exception e) {
                    listener.onHandleError();
                    ToastUtils.showLong(e.getMessage());
                }
            }

            @Override
            public void onRequestFailed() {
                // Transport failures call onHandleError without a toast, unlike parse failures.
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                super.onRequestExpired();
                // Sends again with the original age and image, so the whole Base64 payload is
                // posted again.
                picChangeAge(age, imgBase64, listener);
            }

        });
    }

    /**
     * Same body shape as picChangeAge without the age list: accountId plus imageBase64.
     */
    public void faceCartoonPic(String imgBase64, OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        jsonObject.addProperty("imageBase64", imgBase64);
        mRequestManager.post("https://api.service.example/cloud/tencent/faceCartoonPic", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String json) {
                try {
                    StringResult result = JsonUtil.parse(json, StringResult.class);
                    listener.onHandleFaceCartoonPicSuccess(result);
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
                // Base expiry handling runs before the request is rebuilt, and the rebuild reads
                // the account id from ArithUtil afresh.
                super.onRequestExpired();
                faceCartoonPic(imgBase64, listener);
            }

        });
    }

    /**
     * Uploads the file itself instead of Base64 text, passing style as the upload's extra
     * argument, and parses the reply as a StringResult.
     */
    public void aliGenerateHumanAnimeStyle(File file, String style, OnHandleListener listener) {
        mRequestManager.upload("https://api.service.example/app/third/aliGenerateHumanAnimeStyle", file, style, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String json) {
                try {
                    StringResult result = JsonUtil.parse(json, StringResult.class);
                    listener.onHandleAliGenerateHumanAnimeStyleSuccess(result);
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
                aliGenerateHumanAnimeStyle(file, style, listener);
            }

        });
    }

    /**
     * Uploads like aliGenerateHumanAnimeStyle but with an empty string in the style slot, and
     * parses the reply as a CartonResult.
     */
    public void cartoonImage(File file, OnHandleListener listener) {
        mRequestManager.upload("https://api.service.example/cloud/picup/cartoonImage", file, "", new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String json) {
                try {
                    CartonResult result = JsonUtil.parse(json, CartonResult.class);
                    listener.onHandleCartoonImageSuccess(result);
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
                cartoonImage(file, listener);
            }

        });
    }

    /**
     * Only the image is sent; unlike the other JSON requests, the body has no accountId. The reply
     * is parsed as an AnylyzeResult.
     */
    public void faceDetect(String imgBase64, OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imageBase64", imgBase64);
        mRequestManager.post("https://api.service.example/cloud/baidu/faceDetect", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String json) {
                try {
                    AnylyzeResult result = JsonUtil.parse(json, AnylyzeResult.class);
                    listener.onHandleFaceDetectSuccess(result);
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
                faceDetect(imgBase64, listener);
            }

        });
    }

}
