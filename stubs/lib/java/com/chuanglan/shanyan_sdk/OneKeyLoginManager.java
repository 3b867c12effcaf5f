// Stand-in for the ShanYan one-key login SDK (com.chuanglan.shanyan_sdk): implements only what the app calls.
package com.chuanglan.shanyan_sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.nio.charset.StandardCharsets;

/**
 * One-key login without the carrier service: it can only succeed where the device reports its own
 * number (TelephonyManager line 1); the token is that number, Base64 URL-safe without padding, which
 * the backend stand-in decodes. Otherwise it reports failure and the app falls back to SMS login.
 * There is no auth page: a successful openLoginAuth answers at once. Answers come on the main thread.
 */
public final class OneKeyLoginManager {

    private static final int CODE_INIT_OK = 1022;
    private static final int CODE_PHONE_OK = 1022;
    private static final int CODE_FAILED = 1023;
    private static final int CODE_AUTH_OK = 1000;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String number;
    private ShanYanUIConfig portraitConfig;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.context = context.getApplicationContext();
        main.post(() -> listener.getInitStatus(CODE_INIT_OK, "{\"innerCode\":0,\"innerDesc\":\"init ok\"}"));
    }

    /** Pre-fetches the device's own number; fails when there is none or it may not be read. */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        number = context == null ? null : readOwnNumber(context);
        if (number == null) {
            main.post(() -> listener.getPhoneInfoStatus(CODE_FAILED,
                    "{\"innerCode\":1023,\"innerDesc\":\"the device does not report its phone number\"}"));
        } else {
            main.post(() -> listener.getPhoneInfoStatus(CODE_PHONE_OK, "{\"innerCode\":0,\"innerDesc\":\"phone info ok\"}"));
        }
    }

    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
        this.portraitConfig = portraitConfig;
    }

    public void openLoginAuth(boolean autoFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        String own = number;
        if (own == null) {
            main.post(() -> openListener.getOpenLoginAuthStatus(CODE_FAILED,
                    "{\"innerCode\":1023,\"innerDesc\":\"no pre-fetched phone number\"}"));
            return;
        }
        String token = Base64.encodeToString(own.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        main.post(() -> {
            openListener.getOpenLoginAuthStatus(CODE_AUTH_OK, "{\"innerCode\":0,\"innerDesc\":\"auth page ok\"}");
            loginListener.getOneKeyLoginStatus(CODE_AUTH_OK, "{\"token\":\"" + token + "\"}");
        });
    }

    /** No auth page, so nothing to show or hide. */
    public void setLoadingVisibility(boolean visible) {
    }

    /** No auth page, so nothing to close. */
    public void finishAuthActivity() {
    }

    /** Drops every answer not delivered yet. */
    public void removeAllListener() {
        main.removeCallbacksAndMessages(null);
    }

    private static String readOwnNumber(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String line1 = telephony == null ? null : telephony.getLine1Number();
            return TextUtils.isEmpty(line1) ? null : line1;
        } catch (SecurityException e) {
            return null;
        }
    }
}
