// Stand-in for the ShanYan one-key login SDK (com.chuanglan.shanyan_sdk): implements only what the app calls.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
