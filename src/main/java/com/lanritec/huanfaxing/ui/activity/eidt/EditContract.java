/*
 * Loads the extended configuration for the edit screen and delivers it as a list of PicListResult
 * to an OnHandleListener that EditPresenter implements. The response is decoded twice: first into
 * a StringResult, then its result string is parsed again as a JSON array. A request failure, or
 * any exception in either parse or in the callback, goes to onHandleError; an exception also shows
 * a toast of its message.
 */
package com.lanritec.huanfaxing.ui.activity.eidt;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.http.result.PicListResult;
import com.lanritec.huanfaxing.http.result.StringResult;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.JsonUtil;

import java.util.List;

public class EditContract extends BaseContract {

    public EditContract(BaseActivity activity) {
        super(activity);
    }

    public void getExtendConfig(final OnHandleListener listener) {
        JsonObject jsonObject = new JsonObject();
        mRequestManager.post("https://api.backend.example/app/common/getExtendConfig", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    StringResult stringResult = JsonUtil.parse(result, StringResult.class);
                    // the result field holds the picture list as a JSON string
                    Gson gson = new Gson();
                    // The TypeToken subclass keeps the generic element type, so Gson builds
                    // PicListResult objects rather than maps. A null result string makes Gson
                    // return null, and the listener then receives null.
                    List<PicListResult> picListResults = gson.fromJson(stringResult.getResult(), new TypeToken<List<PicListResult>>() {
                    }.getType());
                    listener.onHandleGetExtendConfigSuccess(picListResults);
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

        void onHandleGetExtendConfigSuccess(List<PicListResult> result);

    }

}
