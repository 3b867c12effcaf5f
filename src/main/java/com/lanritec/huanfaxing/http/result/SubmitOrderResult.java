package com.lanritec.huanfaxing.http.result;

import com.lanritec.huanfaxing.wxpay.WXPayInfo;

/**
 * WeChat pay parameters for a submitted order.
 */
public class SubmitOrderResult {

    private WXPayInfo result;

    public WXPayInfo getResult() {
        return result;
    }

    public void setResult(WXPayInfo result) {
        this.result = result;
    }
}
