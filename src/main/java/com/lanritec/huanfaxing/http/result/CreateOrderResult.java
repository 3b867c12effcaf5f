/*
 * Holds the order-creation reply. Only the order id is kept from result.
 */
package com.lanritec.huanfaxing.http.result;

/**
 * Payload of pay/create: the new (unpaid) order's id.
 */
public class CreateOrderResult {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * A string id that can be passed on as it is, for example to query the order's payment
         * state later.
         */
        private String orderId;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}
