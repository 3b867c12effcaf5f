/*
 * Holds the order-query reply: the queried order's id and its payment status, both as strings.
 */
package com.lanritec.huanfaxing.http.result;

/**
 * Payment state of an order.
 */
public class QueryOrderResult {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * Echoes the queried id, which lets a caller match the reply to the order it asked about.
         */
        private String orderId;
        /** "PAID" or "UNPAID". */
        private String status;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
