package com.lanritec.huanfaxing;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lanritec.huanfaxing";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "王小明_彩豆换发型_mkqt_100";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
    public static final String BASE_URL = "https://api.example";
}
