/*
 * Holds the list of pay channels in result. Each entry has a type, a description and a selection
 * flag that a picker can toggle on the entry itself.
 */
package com.lanritec.huanfaxing.http.result;

import java.util.List;

/**
 * Pay channels offered to the account.
 */
public class PayMethodResult {

    /**
     * Null, not empty, when the reply has no result array, so callers must check it before
     * iterating.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {
        /** "WECHAT_PAY" or "ALIPAY". */
        private String type;
        private String desc;
        /**
         * A primitive boolean, so every entry starts unselected unless the reply or a caller sets
         * it. The getter and setter are named isSelected and setSelected.
         */
        private boolean isSelected;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
