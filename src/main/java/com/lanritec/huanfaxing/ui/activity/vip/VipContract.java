/*
 * Wraps five membership and payment requests: product list, pay channels, order creation, order
 * query and order submission. Each one posts a JSON body through mRequestManager, parses the reply
 * into its result class and hands it to the OnHandleListener. It calls onHandleError when parsing
 * or the request fails, and sends itself again with the same arguments when the request expires.
 * Every call except productList includes the account id from ArithUtil. The methods never call
 * each other; the caller supplies productId, orderId and payChannel.
 */
package com.lanritec.huanfaxing.ui.activity.vip;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.http.RequestListenerImpl;
import com.lanritec.huanfaxing.http.result.CreateOrderResult;
import com.lanritec.huanfaxing.http.result.PayMethodResult;
import com.lanritec.huanfaxing.http.result.ProductListResult;
import com.lanritec.huanfaxing.http.result.QueryOrderResult;
import com.lanritec.huanfaxing.http.result.SubmitOrderResult;
import com.lanritec.huanfaxing.ui.activity.base.BaseContract;
import com.lanritec.huanfaxing.ui.activity.base.IHandleListener;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.JsonUtil;

public class VipContract extends BaseContract {
    public VipContract(BaseActivity activity) {
        super(activity);
    }

    /**
     * Sends an empty JSON object as the body; no account id is included.
     */
    public void productList(OnHandleListener listener) {
        JsonObject object = new JsonObject();
        mRequestManager.post("https://api.service.example/app/product/productList", object, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    ProductListResult productListResult = JsonUtil.parse(result, ProductListResult.class);
                    listener.onHandleProductListSuccess(productListResult);
                } catch (Exception e) {
                    listener.onHandleError();
                    ToastUtils.showLong(e.getMessage());
                }
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                // After the base expiry handling runs, the identical request is issued again with
                // the same listener; each expiry adds one more request.
                super.onRequestExpired();
                productList(listener);
            }
        });
    }

    /**
     * Asks for the pay channels of the current account id; parsing, failure and expiry are handled
     * as in productList.
     */
    public void payChannel(OnHandleListener listener) {
        JsonObject object = new JsonObject();
        object.addProperty("accountId", ArithUtil.getAccountId());
        mRequestManager.post("https://api.service.example/app/pay/payChannel", object, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    PayMethodResult payMethodResult = JsonUtil.parse(result, PayMethodResult.class);
                    listener.onHandlePayChannelSuccess(payMethodResult);
                } catch (Exception e) {
                    listener.onHandleError();
                    ToastUtils.showLong(e.getMessage());
                }
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                super.onRequestExpired();
                payChannel(listener);
            }
        });
    }

    /**
     * Only accountId and productId are sent. payChannel stays local and is handed back with the
     * parsed CreateOrderResult, so the listener receives both together. A retry on expiry keeps
     * all three arguments.
     */
    public void create(String productId, String payChannel, OnHandleListener listener) {
        JsonObject object = new JsonObject();
        object.addProperty("accountId", ArithUtil.getAccountId());
        object.addProperty("productId", productId);
        mRequestManager.post("https://api.service.example/app/pay/create", object, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    CreateOrderResult createOrderResult = JsonUtil.parse(result, CreateOrderResult.class);
                    listener.onHandleCreateSuccess(createOrderResult, payChannel);
                } catch (Exception e) {
                    listener.onHandleError();
                    ToastUtils.showLong(e.getMessage());
                }
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                super.onRequestExpired();
                create(productId, payChannel, listener);
            }
        });
    }

    /**
     * Queries one order by orderId for the current account; the parsed QueryOrderResult is passed
     * on without being inspected here.
     */
    public void queryPayOrder(String orderId, OnHandleListener listener) {
        JsonObject object = new JsonObject();
        object.addProperty("accountId", ArithUtil.getAccountId());
        object.addProperty("orderId", orderId);
        mRequestManager.post("https://api.service.example/app/pay/queryPayOrder", object, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    QueryOrderResult queryOrderResult = JsonUtil.parse(result, QueryOrderResult.class);
                    listener.onHandleQueryPayOrderSuccess(queryOrderResult);
                } catch (Exception e) {
                    listener.onHandleError();
                    ToastUtils.showLong(e.getMessage());
                }
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                super.onRequestExpired();
                queryPayOrder(orderId, listener);
            }
        });
    }

    /**
     * Sends payChannel and orderId with the account id, and returns both unchanged alongside the
     * parsed SubmitOrderResult.
     */
    public void submitOrder(String payChannel, String orderId, OnHandleListener listener) {
        JsonObject object = new JsonObject();
        object.addProperty("accountId", ArithUtil.getAccountId());
        object.addProperty("payChannel", payChannel);
        object.addProperty("orderId", orderId);
        mRequestManager.post("https://api.service.example/app/pay/submitOrder", object, new RequestListenerImpl() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    SubmitOrderResult submitOrderResult = JsonUtil.parse(result, SubmitOrderResult.class);
                    listener.onHandleSubmitOrderSuccess(payChannel, orderId, submitOrderResult);
                } catch (Exception e) {
                    listener.onHandleError();
                    ToastUtils.showLong(e.getMessage());
                }
            }

            @Override
            public void onRequestFailed() {
                listener.onHandleError();
            }

            @Override
            public void onRequestExpired() {
                super.onRequestExpired();
                submitOrder(payChannel, orderId, listener);
            }
        });
    }

    /**
     * One success callback per request; errors from all five share onHandleError from
     * IHandleListener, which does not say which request failed.
     */
    interface OnHandleListener extends IHandleListener {
        void onHandleProductListSuccess(ProductListResult productListResult);
        void onHandlePayChannelSuccess(PayMethodResult payMethodResult);
        void onHandleCreateSuccess(CreateOrderResult createOrderResult, String payChannel);
        void onHandleQueryPayOrderSuccess(QueryOrderResult queryOrderResult);
        void onHandleSubmitOrderSuccess(String payChannel, String orderId, SubmitOrderResult submitOrderResult);
    }
}
