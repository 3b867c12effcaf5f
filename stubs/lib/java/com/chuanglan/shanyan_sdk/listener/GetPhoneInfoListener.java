// Stand-in for the ShanYan one-key login SDK (com.chuanglan.shanyan_sdk): implements only what the app calls.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
