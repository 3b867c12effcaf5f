/*
 * Holds the cartoon-image reply: result.imageBase64 carries the finished picture as Base64 text.
 */
package com.lanritec.huanfaxing.http.result;

/**
 * Cartoon-image payload: the picture as Base64.
 */
public class CartonResult {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * Left encoded; decoding it into a bitmap is up to the caller, and it is null when the
         * reply lacks the key.
         */
        private String imageBase64;

        public String getImageBase64() {
            return imageBase64;
        }

        public void setImageBase64(String imageBase64) {
            this.imageBase64 = imageBase64;
        }
    }
}
