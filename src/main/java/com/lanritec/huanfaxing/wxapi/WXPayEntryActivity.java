/*
 * Receives the result of a WeChat Pay request when the WeChat app returns to this activity.
 * onCreate and onNewIntent pass the intent to the IWXAPI, which calls back onResp. A pay response
 * becomes one of three EventBus string events, with a toast on the two error branches, and then
 * the activity finishes.
 */
package com.lanritec.huanfaxing.wxapi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanritec.huanfaxing.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from locking the orientation is swallowed, so the incoming intent is still
        // handled.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the launch
        // intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type are ignored and leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case 0:
                    EventBus.getDefault().post("wechat_pay_success");
                    break;
                case -1:
                    AutoSize.cancelAdapt(this);
                    Toast.makeText(this, getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("wechat_pay_failed");
                    break;
                case -2:
                    AutoSize.cancelAdapt(this);
                    Toast.makeText(this, getString(R.string.pay_cancel), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("wechat_pay_cancel");
                    break;
            }
            // Reached for every pay response, including error codes with no case, which finish
            // without posting any event.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The api created in onCreate is released here; onNewIntent and onDestroy both rely on
        // onCreate having set it.
        api.detach();
    }
}
