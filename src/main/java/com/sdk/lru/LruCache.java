package com.sdk.lru;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * size and maxSize use whatever unit sizeOf returns. Each key has a value in map and an expiry in
 * expiringKeys.
 */
public class LruCache<K, V> {
    public final LinkedHashMap<K, V> map;

    public int maxSize;
    public int size;

    // 过期KEY
    public ExpiringMap<K, Long> expiringKeys;

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // With accessOrder set to true, reads move an entry to the tail, so iteration starts at
        // the least recently used entry.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
        this.expiringKeys = new ExpiringMap<K, Long>(0, 0.75f);
    }

    /**
     * 进行大小缓冲
     *
     * @return
     */
    public final int entrySize(K key, V value) {
        int result = sizeOf(key, value);
        // A non-positive size makes the code recount the total over the current contents of map.
        // The result is still returned for the caller to add.
        if (result <= 0) {
            // 在最后面重新计算整体缓存大小
            size = 0;
            for (Map.Entry<K, V> mapEntry : map.entrySet()) {
                size += sizeOf(mapEntry.getKey(), mapEntry.getValue());
            }
        }
        return result;
    }

    /**
     * 返回值的大小。默认为1
     */
    public int sizeOf(K key, V value) {
        return 1;
    }

    /**
     * 缓存获取
     *
     * @param key the key.
     * @return the value for {@code key} if it exists in the cache and has not
     * expired. If a value was returned, it is moved to the head of the queue.
     * An expired entry is removed and null is returned.
     */
    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        V mapValue;
        synchronized (this) {
            // 首先检查过期
            if (!expiringKeys.containsKey(key)) {
                // 删除key
                this.remove(key);
                return null;
            }

            // This read also marks the key as most recently used.
            mapValue = map.get(key);
            if (mapValue != null) {
                return mapValue;
            }
        }
        return null;
    }

    /**
     * 重写数据缓存
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V put(K key, V value, long expireTs) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        V previous;
        synchronized (this) {
            // The new size is added before the old one is subtracted. Replacing 10 bytes with 30
            // adds 30, then subtracts 10, for a net change of 20.
            size += entrySize(key, value);
            previous = map.put(key, value);
            // 添加到过期检查map
            this.expiringKeys.putExpiring(key, expireTs);
            if (previous != null) {
                size -= entrySize(key, previous);
            }
        }

        // Runs outside the lock. Each eviction takes the lock separately, so other threads may
        // interleave.
        trimToSize(maxSize);
        return previous;
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning. May be -1
     *                to evict even 0-sized elements.
     */
    public final void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // A maxSize of -1 evicts everything, including entries of size 0.
                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                // 过期数据
                map.remove(key);
                expiringKeys.remove(key);
                size -= entrySize(key, value);
            }
        }
    }

    /**
     * Removes the entry for {@code key} if it exists.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V previous;
        synchronized (this) {
            previous = map.remove(key);
            // Dropping the expiry as well keeps both maps keyed alike.
            expiringKeys.remove(key);
            if (previous != null) {
                size -= entrySize(key, previous);
            }
        }
        return previous;
    }

}
