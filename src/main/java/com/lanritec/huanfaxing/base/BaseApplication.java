package com.lanritec.huanfaxing.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.kongzue.dialogx.DialogX;
import com.umeng.commonsdk.UMConfigure;

import me.jessyan.autosize.AutoSize;

/**
 * Application class. mInstance is set in onCreate and serves as the app-wide Context.
 */
public class BaseApplication extends Application {
    public static BaseApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Utils.init(this);
        DialogX.init(this);
        AutoSize.init(this);
        // collects nothing; makes the UMENG_CHANNEL meta-data the channel AnalyticsConfig reports
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", null);
    }
}
