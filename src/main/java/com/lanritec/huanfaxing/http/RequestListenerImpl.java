package com.lanritec.huanfaxing.http;

import com.lanritec.huanfaxing.bean.event.GoLoginEvent;
import com.lanritec.huanfaxing.utils.ArithUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Callbacks of one RequestManager request, all on the main thread.
 */
public class RequestListenerImpl {

    /** Reply code 200; json is the whole reply body. */
    public void onRequestSuccess(String json) {
    }

    /** Any other code or a network error (RequestManager has already shown the message). */
    public void onRequestFailed() {
    }

    /**
     * Reply code 401: the login token is no longer valid. Drops the stored login and asks the open
     * screen to show the login page. A request resent afterwards carries no token, so the backend
     * answers it with a plain failure instead of another expiry.
     */
    public void onRequestExpired() {
        ArithUtil.clearAccountMsg();
        EventBus.getDefault().post(new GoLoginEvent());
    }
}
