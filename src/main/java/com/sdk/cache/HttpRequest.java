package com.sdk.cache;

/**
 * HTTP request names used by the cache.
 */
public class HttpRequest {
    public enum Method {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE");

        public final String value;

        Method(String value) {
            this.value = value;
        }
    }
}
