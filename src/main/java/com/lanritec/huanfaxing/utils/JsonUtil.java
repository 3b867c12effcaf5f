package com.lanritec.huanfaxing.utils;

import com.google.gson.Gson;

/**
 * JSON to object with Gson.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Throws JsonSyntaxException on malformed JSON; returns null for a null or empty string.
     */
    public static <T> T parse(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
