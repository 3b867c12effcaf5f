/*
 * Connects a VipView to a VipContract. Each public method starts the matching request with this
 * presenter as the listener, and each success callback forwards the result to the view unchanged.
 * The fields are named mLoginView and mLoginContract but hold the VIP view and contract. The
 * view's progress methods are not called here.
 */
package com.lanritec.huanfaxing.ui.activity.vip;

import com.lanritec.huanfaxing.http.result.CreateOrderResult;
import com.lanritec.huanfaxing.http.result.PayMethodResult;
import com.lanritec.huanfaxing.http.result.ProductListResult;
import com.lanritec.huanfaxing.http.result.QueryOrderResult;
import com.lanritec.huanfaxing.http.result.SubmitOrderResult;

public class VipPresenter implements VipContract.OnHandleListener {
    private VipView mLoginView;
    private VipContract mLoginContract;

    VipPresenter(VipView loginView, VipContract vipContract) {
        this.mLoginView = loginView;
        this.mLoginContract = vipContract;
    }

    public void productList() {
        mLoginContract.productList(this);
    }

    public void payChannel() {
        mLoginContract.payChannel(this);
    }

    public void create(String productId, String payChannel) {
        mLoginContract.create(productId, payChannel, this);
    }

    public void queryPayOrder(String orderId) {
        mLoginContract.queryPayOrder(orderId, this);
    }

    public void submitOrder(String payChannel, String orderId) {
        mLoginContract.submitOrder(payChannel, orderId, this);
    }

    @Override
    public void onHandleError() {
    }

    @Override
    public void onHandleProductListSuccess(ProductListResult productListResult) {
        // mLoginView must be non-null whenever a response arrives.
        mLoginView.onHandleProductListSuccess(productListResult);
    }

    @Override
    public void onHandlePayChannelSuccess(PayMethodResult payMethodResult) {
        mLoginView.onHandlePayChannelSuccess(payMethodResult);
    }

    @Override
    public void onHandleCreateSuccess(CreateOrderResult createOrderResult, String payChannel) {
        // payChannel is the value given to create, carried through the contract.
        mLoginView.onHandleCreateSuccess(createOrderResult, payChannel);
    }

    @Override
    public void onHandleQueryPayOrderSuccess(QueryOrderResult queryOrderResult) {
        mLoginView.onHandleQueryPayOrderSuccess(queryOrderResult);
    }

    @Override
    public void onHandleSubmitOrderSuccess(String payChannel, String orderId, SubmitOrderResult submitOrderResult) {
        // payChannel and orderId are the values passed to submitOrder, returned with the result.
        mLoginView.onHandleSubmitOrderSuccess(payChannel, orderId, submitOrderResult);
    }
}
