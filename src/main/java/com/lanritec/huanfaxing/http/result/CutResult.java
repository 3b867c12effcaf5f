/*
 * Holds the body-segmentation reply. Only result.foreground is read from it.
 */
package com.lanritec.huanfaxing.http.result;

/**
 * Body-segmentation payload: foreground is a PNG (transparent background) as Base64.
 */
public class CutResult {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * CutActivity decodes this with BitmapUtils.base64ToBitmap and treats a null bitmap as a
         * failed cut.
         */
        private String foreground;

        public String getForeground() {
            return foreground;
        }

        public void setForeground(String foreground) {
            this.foreground = foreground;
        }
    }
}
