/*
 * Initializes the one-key login SDK with the application instance, then prefetches phone info from
 * inside the init callback. Only the prefetch outcome reaches the OnHandleListener. The init code
 * is logged but not checked, so the prefetch runs whatever init returned.
 */
package com.lanritec.huanfaxing.ui.activity.splash;

import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.base.BaseApplication;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;

public class SplashContract extends BaseContract {
    public SplashContract(BaseActivity activity) {
        super(activity);
    }

    public void initShanYanUIConfig1(OnHandleListener listener) {
        OneKeyLoginManager.getInstance().init(BaseApplication.mInstance, "YOUR_SHANYAN_APP_ID", new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.e("VVV", "初始化： code==" + code + "   result==" + result);
                //初始化回调后预取手机号
                OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                    @Override
                    public void getPhoneInfoStatus(int code, String result) {
                        Log.e("VVV", "预取号： code==" + code + "   result==" + result);
                        // Only code 1022 counts as success and passes the code and raw result
                        // through; any other code calls the failure callback with no details.
                        if (code == 1022) {
                            listener.onInitShanYanUIConfig1Success(code, result);
                        } else {
                            listener.onInitShanYanUIConfig1Faild();
                        }
                    }
                });
            }
        });
    }

    /**
     * onHandleError, inherited from IHandleListener, is never called by this contract.
     */
    interface OnHandleListener extends IHandleListener {
        void onInitShanYanUIConfig1Success(int code, String result);

        void onInitShanYanUIConfig1Faild();
    }
}
