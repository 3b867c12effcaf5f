package com.lanritec.huanfaxing.http.result;

/**
 * One-key login SDK success data: the token the backend's quickLogin takes.
 */
public class QuickLoginResult {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
