package com.lanritec.huanfaxing.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritec.huanfaxing.BuildConfig;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the contracts' requests to the backend named by the system property "huanfaxing.base_url"
 * (default BuildConfig.BASE_URL): only the path of a contract's URL is kept. Every request carries
 * the headers "token" and "accountId" of the stored login (when set) and is tagged with the activity.
 * <p>
 * Reply envelope: {"code":200,"msg":"...","result":...}. Code 200 gives onRequestSuccess(whole body),
 * 401 gives onRequestExpired(), anything else (or a network error) toasts the message and gives
 * onRequestFailed(). Callbacks run on the main thread and never after the call was cancelled or the
 * activity destroyed.
 */
public class RequestManager {

    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_ACCOUNT_ID = "accountId";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.get("application/octet-stream");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final BaseActivity mActivity;

    public RequestManager(BaseActivity activity) {
        mActivity = activity;
    }

    public void post(String url, JsonObject body, RequestListenerImpl listener) {
        send(url, RequestBody.create(body.toString(), JSON), listener);
    }

    /**
     * Multipart form: part "file" with the picture, part "style" with the style name.
     */
    public void upload(String url, File file, String style, RequestListenerImpl listener) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, FILE))
                .addFormDataPart("style", style == null ? "" : style)
                .build();
        send(url, body, listener);
    }

    /**
     * The backend base URL followed by the path (and query) of the given URL.
     */
    static String target(String url) {
        String base = System.getProperty("huanfaxing.base_url", BuildConfig.BASE_URL);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        HttpUrl parsed = HttpUrl.get(url);
        String query = parsed.encodedQuery();
        return base + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

    private void send(String url, RequestBody body, RequestListenerImpl listener) {
        Request.Builder builder = new Request.Builder().url(target(url)).post(body).tag(mActivity);
        String token = ArithUtil.getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header(HEADER_TOKEN, token);
        }
        String accountId = ArithUtil.getAccountId();
        if (!TextUtils.isEmpty(accountId)) {
            builder.header(HEADER_ACCOUNT_ID, accountId);
        }
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, () -> fail("网络连接失败，请稍后重试", listener));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                int code;
                String msg;
                try {
                    JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
                    code = envelope.get("code").getAsInt();
                    JsonElement m = envelope.get("msg");
                    msg = m == null || m.isJsonNull() ? "" : m.getAsString();
                } catch (RuntimeException e) {
                    code = -1;
                    msg = "服务器异常（" + response.code() + "）";
                }
                final int replyCode = code;
                final String replyMsg = msg;
                deliver(call, () -> {
                    if (replyCode == 200) {
                        listener.onRequestSuccess(text);
                    } else if (replyCode == 401) {
                        listener.onRequestExpired();
                    } else {
                        fail(replyMsg, listener);
                    }
                });
            }
        });
    }

    private void deliver(Call call, Runnable callback) {
        MAIN.post(() -> {
            if (call.isCanceled() || mActivity.isDestroyed()) {
                return;
            }
            callback.run();
        });
    }

    private static void fail(String msg, RequestListenerImpl listener) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showLong(msg);
        }
        listener.onRequestFailed();
    }
}
