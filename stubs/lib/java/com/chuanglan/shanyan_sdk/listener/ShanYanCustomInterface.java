// Stand-in for the ShanYan one-key login SDK (com.chuanglan.shanyan_sdk): implements only what the app calls.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

/** Click on a custom view added to the auth page config. */
public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
