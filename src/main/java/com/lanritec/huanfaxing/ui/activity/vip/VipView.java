/*
 * Screen side of the VIP purchase flow: progress control plus one callback per VipContract
 * request, each receiving the parsed result.
 */
package com.lanritec.huanfaxing.ui.activity.vip;

import com.lanritec.huanfaxing.http.result.CreateOrderResult;
import com.lanritec.huanfaxing.http.result.PayMethodResult;
import com.lanritec.huanfaxing.http.result.ProductListResult;
import com.lanritec.huanfaxing.http.result.QueryOrderResult;
import com.lanritec.huanfaxing.http.result.SubmitOrderResult;

public interface VipView {
    void showProgress();

    void hideProgress();


    void onHandleProductListSuccess(ProductListResult productListResult);

    void onHandlePayChannelSuccess(PayMethodResult payMethodResult);

    /**
     * payChannel is the channel passed to create, not a field of the order result.
     */
    void onHandleCreateSuccess(CreateOrderResult createOrderResult, String payChannel);

    void onHandleQueryPayOrderSuccess(QueryOrderResult queryOrderResult);

    void onHandleSubmitOrderSuccess(String payChannel, String orderId, SubmitOrderResult submitOrderResult);
}
