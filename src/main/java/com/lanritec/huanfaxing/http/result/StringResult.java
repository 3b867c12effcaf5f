package com.lanritec.huanfaxing.http.result;

/**
 * A reply whose result is a plain string (a token, a Base64 image, an image URL or a JSON text).
 */
public class StringResult {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
