/*
 * Loads the main screen's data: a base record parsed as UpdateResult, the current account's info,
 * and a list of picture configs. Each method posts a JSON body through the inherited
 * mRequestManager and turns the reply into one OnHandleListener call. Only getAccountInfo sends
 * itself again on expiry; base and getExtendConfig leave expiry to RequestListenerImpl's own
 * handling.
 */
package com.lanritec.huanfaxing.ui.activity.main;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.http.result.AccountResult;
import com.lanritec.huanfaxing.http.result.PicListResult;
import com.lanritec.huanfaxing.http.result.StringResult;
import com.lanritec.huanfaxing.http.result.UpdateResult;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.JsonUtil;

import java.util.List;

public class MainContract extends BaseContract {

    public MainContract(BaseActivity activity) {
        super(activity);
    }

    interface OnHandleListener extends IHandleListener {
        void onHandleGetAccountInfoSuccess(AccountResult result);

        void onHandleGetExtendConfigSuccess(List<PicListResult> result);

        void onHandleBaseSuccess(UpdateResult result);
    }

    public void base(OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        // The body is an empty JSON object; no account id is sent.
        mRequestManager.post("https://api.service.example/app/common/base", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String json) {
                // Parse errors and exceptions thrown by the listener both land in the catch, which
                // reports an error and shows the exception message as a toast.
                try {
                    UpdateResult result = JsonUtil.parse(json, UpdateResult.class);
                    listener.onHandleBaseSuccess(result);
                }catch (Exception e){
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
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("accountId", ArithUtil.getAccountId());
        mRequestManager.post("https://api.service.example/app/account/getAccountInfo", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String string) {
                try {
                    AccountResult result = JsonUtil.parse(string, AccountResult.class);
                    listener.onHandleGetAccountInfoSuccess(result);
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
                getAccountInfo(listener);
            }
        });
    }

    public void getExtendConfig(OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        mRequestManager.post("https://api.service.example/app/common/getExtendConfig", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String string) {
                // The reply is decoded in two steps: the outer JSON becomes a StringResult, and
                // its result field, itself JSON text holding an array, is decoded with Gson into a
                // list of PicListResult. For example, a result of [{...},{...}] yields a list of
                // two items. If that field is null, Gson returns null and the listener receives a
                // null list.
                try {
                    StringResult result = JsonUtil.parse(string, StringResult.class);
                    Gson gson = new Gson();
                    List<PicListResult> items = gson.fromJson(result.getResult(), new TypeToken<List<PicListResult>>() {
                    }.getType());
                    listener.onHandleGetExtendConfigSuccess(items);
                }catch (Exception e){
                    listener.onHandleError();
                }
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }
        });
    }

}
