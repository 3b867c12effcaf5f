/*
 * Shared base for the screen contracts: each instance keeps the activity it was built with and its
 * own RequestManager created from that activity, which subclasses use for their posts.
 */
package com.lanritec.huanfaxing.ui.activity.base;

import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestManager;

public class BaseContract {

    public BaseActivity mActivity;

    public RequestManager mRequestManager;

    public BaseContract(BaseActivity activity) {
        mActivity = activity;
        mRequestManager = new RequestManager(mActivity);
    }

}
