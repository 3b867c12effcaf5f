/*
 * Puts utilcodex's default SPUtils store behind a singleton with string and boolean reads, writes
 * and clear. Each call fetches the library's default instance anew through sp(), so every caller
 * works on the same store.
 */
package com.lanritec.huanfaxing.utils;

/**
 * The app's key-value store: hands on to utilcodex's default SPUtils.
 */
public class SPUtils {
    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    private com.blankj.utilcode.util.SPUtils sp() {
        return com.blankj.utilcode.util.SPUtils.getInstance();
    }

    public String getString(String key) {
        // The one-argument getters fall back on the library's own defaults.
        return sp().getString(key);
    }

    public String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return sp().getBoolean(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public void put(String key, String value) {
        sp().put(key, value);
    }

    public void put(String key, boolean value) {
        sp().put(key, value);
    }

    /**
     * Clears the whole default store, not only the keys written through this class.
     */
    public void clear() {
        sp().clear();
    }
}
