/*
 * Holds the products on sale as a list in result, one ResultBean per product with its id, name,
 * price, remarks and tag. The isSelected flag on each entry lets a list screen mark the chosen
 * product directly on the data it shows.
 */
package com.lanritec.huanfaxing.http.result;

import java.util.List;

/**
 * VIP products on sale.
 */
public class ProductListResult {

    /**
     * Null, not an empty list, when the reply carries no result array.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * The product id kept as text; it is the value to send back when ordering this product.
         */
        private String id;
        private String productName;
        /**
         * A primitive double, so a reply without a price reads as 0.0 rather than null, and a free
         * item looks the same as a missing price.
         */
        private double price;
        private String remarks;
        private String tag;
        /**
         * Defaults to false for every product; only a caller or the reply sets it.
         */
        private boolean isSelected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
