/*
 * Fetches an extended configuration from the server and turns it into a list of PicListResult for
 * the listener. The response is parsed twice: first into a StringResult wrapper, and then the
 * wrapper's result string is read by Gson as a JSON array. Parse errors and request failures both
 * end in onHandleError.
 */
package com.lanritec.huanfaxing.ui.activity.hair_pic;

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

public class HairPicContract extends BaseContract {

    public HairPicContract(BaseActivity activity) {
        super(activity);
    }

    public void getExtendConfig(OnHandleListener listener) {
        // An empty JSON object is sent, so the request carries no parameters.
        JsonObject jsonObject = new JsonObject();
        mRequestManager.post("https://api.example/app/common/getExtendConfig", jsonObject, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    StringResult entity = JsonUtil.parse(result, StringResult.class);
                    Gson gson = new Gson();
                    // The TypeToken subclass keeps the generic List<PicListResult> type at
                    // runtime, which a plain List.class would lose to erasure.
                    List<PicListResult> picListResult = gson.fromJson(entity.getResult(), new TypeToken<List<PicListResult>>() {}.getType());
                    listener.onHandleGetExtendConfigSuccess(picListResult);
                } catch (Exception e) {
                    listener.onHandleError();
                    ToastUtils.showLong(e.getMessage());
                }
            }

            // There is no onRequestExpired override here, unlike addFeedback and getAccountInfo,
            // so an expiry gets only the base handling and no retry.
            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }
        });
    }

    interface OnHandleListener extends IHandleListener {
        void onHandleGetExtendConfigSuccess(List<PicListResult> picListResult);
    }
}
