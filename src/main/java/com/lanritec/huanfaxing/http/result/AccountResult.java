/*
 * Maps the result object of the account replies onto plain fields. Every field is a String,
 * including times, counts and status codes, so nothing is parsed or checked here; callers convert
 * values themselves. The field names are the keys read from the reply, so renaming one,
 * canncelTime included, stops that value from being filled. Only result is kept from the reply
 * envelope.
 */
package com.lanritec.huanfaxing.http.result;

/**
 * Account payload of login, quickLogin, getAccountInfo and getCancelApplyInfo.
 */
public class AccountResult {

    /**
     * Stays null until it is set or filled from a reply, so getResult can return null when the
     * reply carried no result object.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Static, so a deserialiser can create it without an enclosing AccountResult instance.
     */
    public static class ResultBean {
        /** "AUDITING" while a cancellation is pending, else "NORMAL". */
        private String status;
        /**
         * Kept as the raw text sent by the backend; no date format is assumed here.
         */
        private String applyTime;
        private String accountId;
        /**
         * Only holds the reply's token; RequestManager reads the token for its headers from
         * ArithUtil, not from this bean.
         */
        private String token;
        private String mobile;
        private String nickname;
        private String headImg;
        /** "NORMAL", "VIP" or "FOREVER_VIP". */
        private String type;
        private String vipExpireTime;
        /**
         * A day count carried as text, so a caller needs to parse it before doing any arithmetic.
         */
        private String consumeDays;
        /**
         * Another raw time string; it is filled only when the reply has a key spelled exactly
         * canncelTime.
         */
        private String canncelTime;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVipExpireTime() {
            return vipExpireTime;
        }

        public void setVipExpireTime(String vipExpireTime) {
            this.vipExpireTime = vipExpireTime;
        }

        public String getConsumeDays() {
            return consumeDays;
        }

        public void setConsumeDays(String consumeDays) {
            this.consumeDays = consumeDays;
        }

        public String getCanncelTime() {
            return canncelTime;
        }

        public void setCanncelTime(String canncelTime) {
            this.canncelTime = canncelTime;
        }
    }
}
