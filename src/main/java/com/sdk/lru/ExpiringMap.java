/*
 * Maps keys to absolute expiry times in milliseconds and drops an entry lazily, the first time it
 * is checked after its time has passed. Reads, writes and removals synchronize on the map
 * instance.
 */
package com.sdk.lru;

import java.util.concurrent.ConcurrentHashMap;

public class ExpiringMap<K, V> extends ConcurrentHashMap<K, Long> {
    public static final long serialVersionUID = 5514969596535320724L;

    public ExpiringMap(int size, float loadFactor){
        super(size, loadFactor, 16);
    }

    /**
     * 存储数据
     */
    public synchronized Long putExpiring(K key, Long value) {
        if(this.containsKey(key)){
            // 先清除数据
            this.remove(key);
        }
        return super.put(key, value);
    }

    /**
     * 清除所有
     */
    @Override
    public synchronized void clear() {
        super.clear();
    }

    /**
     * 检查是否包含数据
     */
    @Override
    public synchronized boolean containsKey(Object key) {
        Long value = super.get(key);
        // An entry is live only while the current time is strictly before its stored deadline. An
        // expired entry is removed here, so get returns null for it.
        if(value != null && System.currentTimeMillis() < value){
            return true;
        }

        this.remove(key);
        return false;
    }

    /**
     * 通过key获取数据实体
     */
    @Override
    public synchronized Long get(Object key) {
        if(this.containsKey(key)){
            return super.get(key);
        }
        return null;
    }

    @Override
    public Long put(K key, Long value) {
        return putExpiring(key, value);
    }

    /**
     * 通过key删除数据
     */
    @Override
    public synchronized Long remove(Object key) {
        return super.remove(key);
    }

}
