/*
 * Keeps the signed-in account's state as key-value pairs in the SPUtils singleton: the login flag,
 * ids, token, VIP details, profile fields, logoff state and onboarding flags, with one static
 * getter and setter per key. It also masks phone numbers for display. Every getter reads straight
 * from storage, so a value set anywhere is seen by the next read. clearAccountMsg wipes the store
 * but carries over the first-load, quick-login, consent and logoff values, the saved account and
 * the channel entry.
 */
package com.lanritec.huanfaxing.utils;

/**
 * 账户信息工具类
 *
 */
public class ArithUtil {

    /**
     * Keeps the first three and last three characters and puts '*' in place of each one between
     * them. For example, 12345678901 (length 11) masks indices 3 to 7 and gives 123*****901. A
     * string of six or fewer characters comes back unchanged because end is then at most start,
     * and a null argument throws NullPointerException.
     */
    public static String hidePhoneNo(String phoneNo) {
        int start = 3;
        int end = phoneNo.length() - 3;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < phoneNo.length(); i++) {
            if (i >= start && i < end) {
                sb.append("*");
            } else {
                sb.append(phoneNo.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * 清除用户数据，除了几个常量外
     */
    public static void clearAccountMsg() {

        // These values must be read before clear() runs, because clear removes every key. They are
        // written back afterwards, so they survive while the login flag, token, ids, VIP and
        // profile entries are dropped.
        boolean isFirstLoad = isFirstLoad();
        boolean isInitQuickLogin = isInitQuickLogin();
        boolean isUserAgreeProxy = isUserAgreeProxy();
        boolean logoff = isLogoff();
        String account = getAccount();
        String logoffTime = getLogoffTime();

        // The channel entry is carried over the same way, but through SPUtils directly rather than
        // through an accessor.
        String channel = SPUtils.getInstance().getString("channel");
        SPUtils.getInstance().clear();
        SPUtils.getInstance().put("channel", channel);

        ArithUtil.setFirstLoad(isFirstLoad);
        ArithUtil.setInitQuickLogin(isInitQuickLogin);
        ArithUtil.setUserAgreeProxy(isUserAgreeProxy);
        ArithUtil.setLogoff(logoff);
        ArithUtil.setLogoffTime(logoffTime);
        ArithUtil.setAccount(account);
    }

    /**
     * Defaults to false when the key is absent, which is the case after clearAccountMsg.
     */
    public static boolean isUserLogin() {
        return SPUtils.getInstance().getBoolean("logined", false);
    }

    public static void setUserLogin(boolean has) {
        SPUtils.getInstance().put("logined", has);
    }

    public static String getAccount() {
        return SPUtils.getInstance().getString("account_mobile");
    }

    public static void setAccount(String account) {
        SPUtils.getInstance().put("account_mobile", account);
    }

    public static boolean isUserAgreeProxy() {
        return SPUtils.getInstance().getBoolean("agree_proxy", false);
    }

    public static void setUserAgreeProxy(boolean isUserAgreeProxy) {
        SPUtils.getInstance().put("agree_proxy", isUserAgreeProxy);
    }

    public static boolean isInitQuickLogin() {
        return SPUtils.getInstance().getBoolean("init_quick_login", false);
    }

    public static void setInitQuickLogin(boolean isInit) {
        SPUtils.getInstance().put("init_quick_login", isInit);
    }

    /**
     * Defaults to true when the key is absent, so storage with no entry reads as a first load;
     * clearAccountMsg writes the value back explicitly.
     */
    public static boolean isFirstLoad() {
        return SPUtils.getInstance().getBoolean("first_load", true);
    }

    public static void setFirstLoad(boolean isFirstLoad) {
        SPUtils.getInstance().put("first_load", isFirstLoad);
    }

    public static String getAccountId() {
        return SPUtils.getInstance().getString("account_id", "");
    }

    public static void setAccountId(String accountId) {
        SPUtils.getInstance().put("account_id", accountId);
    }

    public static String getMobile() {
        return SPUtils.getInstance().getString("mobile", "");
    }

    public static void setMobile(String mobile) {
        SPUtils.getInstance().put("mobile", mobile);
    }

    public static String getToken() {
        return SPUtils.getInstance().getString("token", "");
    }

    public static void setToken(String token) {
        SPUtils.getInstance().put("token", token);
    }

    public static String getVipType() {
        return SPUtils.getInstance().getString("vip_type", "");
    }

    public static void setVipType(String vipType) {
        SPUtils.getInstance().put("vip_type", vipType);
    }

    public static boolean isLogoff() {
        return SPUtils.getInstance().getBoolean("is_logoff", false);
    }

    public static void setLogoff(boolean isLogoff) {
        SPUtils.getInstance().put("is_logoff", isLogoff);
    }

    public static String getLogoffTime() {
        return SPUtils.getInstance().getString("logoff_time");
    }

    public static void setLogoffTime(String logoffTime) {
        SPUtils.getInstance().put("logoff_time", logoffTime);
    }

    public static String getVipExpireTime() {
        return SPUtils.getInstance().getString("vip_expire_time", "");
    }

    public static void setVipExpireTime(String vipExpireTime) {
        SPUtils.getInstance().put("vip_expire_time", vipExpireTime);
    }

    public static Boolean getIsVip() {
        return SPUtils.getInstance().getBoolean("is_vip");
    }

    public static void setIsVip(boolean isVip) {
        SPUtils.getInstance().put("is_vip", isVip);
    }

    public static String getNickName() {
        return SPUtils.getInstance().getString("nick_name", "");
    }

    public static void setNickName(String nickName) {
        SPUtils.getInstance().put("nick_name", nickName);
    }

    public static String getHeadImg() {
        return SPUtils.getInstance().getString("head_img", "");
    }

    public static void setHeadImg(String headImg) {
        SPUtils.getInstance().put("head_img", headImg);
    }
}
