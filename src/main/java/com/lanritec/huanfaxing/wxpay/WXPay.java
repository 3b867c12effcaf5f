/*
 * Sends a WeChat Pay request to the installed WeChat app, built from the WXPayInfo fields. One
 * static IWXAPI is created and registered on the first pay call and reused afterwards, so the
 * appId passed on that first call is the one registered.
 */
package com.lanritec.huanfaxing.wxpay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanritec.huanfaxing.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPay {

    private static IWXAPI msgApi;

    private static void registerApp(Context context, String appId) {
        msgApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        msgApi.registerApp(appId);
    }

    public static void pay(Context context, String appId, WXPayInfo payInfo) {
        if (msgApi == null) {
            registerApp(context, appId);
        }
        // Without WeChat installed, a toast is shown and no request is sent.
        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(context,R.string.uninstall_wechat,Toast.LENGTH_LONG).show();
            return;
        }
        PayReq req = new PayReq();
        // A null payInfo sends nothing and only shows a toast.
        if (payInfo != null) {
            req.appId = appId;
            req.partnerId = payInfo.getPartnerid();// 微信支付分配的商户号
            req.prepayId = payInfo.getPrepayid();// 预支付交易会话ID
            req.packageValue = "Sign=WXPay";// 扩展字段,暂填写固定值Sign=WXPay
            req.nonceStr = payInfo.getNoncestr();// 随机串,防重发
            // The numeric timestamp is turned into a string by concatenation, because the request
            // field is a string.
            req.timeStamp = payInfo.getTimestamp()+"";// 时间戳,防重发
            req.sign = payInfo.getSign();// 商家根据微信开放平台文档对数据做的签名
            Log.e("wxpay_debug","pay: "+appId+","+payInfo.getPartnerid()+","+payInfo.getPrepayid()+",Sign=WXPay,"+payInfo.getNoncestr()+","+payInfo.getTimestamp()+","+payInfo.getSign());
        }else {
            Toast.makeText(context,R.string.params_null,Toast.LENGTH_LONG).show();
            return;
        }
        // 在支付之前,如果应用没有注册到微信,应该先调用IWXMsgApi.registerApp将应用注册到微信
        msgApi.sendReq(req);
    }
}
