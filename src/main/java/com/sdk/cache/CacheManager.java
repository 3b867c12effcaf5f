/*
 * Holds string responses in a byte-bounded LRU cache with an expiry time for each entry, and
 * decides from the request method whether a response may be cached.
 */
package com.sdk.cache;

import android.text.TextUtils;

import com.sdk.lru.LruCache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {

    // 最大限制缓存字节
    public int maxSize = 1024 * 100;
    // 默认过期时间
    public static long defaultTtlMs = 1 * 60 * 1000L;
    // 可缓存请求方式
    public static final ConcurrentHashMap<String, Boolean> cacheableMethods = new ConcurrentHashMap<>(10);
    static {
        cacheableMethods.put(HttpRequest.Method.GET.value, true);
    }

    public final LruCache<String, String> cache;

    public CacheManager() {
        this.maxSize = 1024 * 100;
        this.defaultTtlMs = 60 * 1000L;

        this.cache = new LruCache<String, String>(this.maxSize) {
            // 按值的字节数计算缓存大小
            @Override
            public int sizeOf(String key, String value) {
                // Entries are weighed by the value's byte length in the default charset, so the
                // 1024 * 100 = 102400 limit counts encoded bytes, not characters.
                return value.getBytes().length;
            }
        };
    }

    public String  get(String key) {
        return key != null ? cache.get(key) : null;
    }

    public void put(String key, String value, long expireTs) {
        if (key != null && value != null && expireTs >= 1) {
            // A relative lifetime becomes an absolute deadline, e.g. 60000 at time T is stored as
            // T + 60000. Null arguments or lifetimes below 1 ms store nothing.
            expireTs = System.currentTimeMillis() + expireTs;
            cache.put(key, value, expireTs);
        }
    }

    /**
     * 是否可缓存
     */
    public boolean isCacheable(String method){
        boolean cacheable = false;
        if(!TextUtils.isEmpty(method)){
            // Uppercasing makes the lookup case-insensitive for uppercase registered keys; null or
            // empty methods are never cacheable.
            method = method.toUpperCase();
            Boolean v = cacheableMethods.get(method);
            if(v != null){
                cacheable = v;
            }
        }
        return cacheable;
    }
}
