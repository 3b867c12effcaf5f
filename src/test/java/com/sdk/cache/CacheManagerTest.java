/*
 * Tests CacheManager only through put, get and isCacheable. It covers replacing a value, expiry by
 * lifetime in milliseconds, eviction in least-recently-used order once the total size passes the
 * byte limit, and which request methods may be cached.
 */
package com.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The byte-limited LRU cache with expiry. */
public class CacheManagerTest {
    /**
     * Lifetimes are in milliseconds, so this is one minute, long enough that no entry expires
     * during a test.
     */
    private static final long MINUTE = 60_000L;

    @Test
    public void putGetReplaceAndExpiry() throws InterruptedException {
        CacheManager cache = new CacheManager();
        cache.put("u", "one", MINUTE);
        assertEquals("one", cache.get("u"));
        cache.put("u", "two", MINUTE);
        assertEquals("two", cache.get("u"));
        assertNull(cache.get("missing"));
        assertNull(cache.get(null));

        cache.put("dropped", "v", 0); // a lifetime below 1 ms is not stored
        assertNull(cache.get("dropped"));

        cache.put("short", "v", 1);
        // Five milliseconds is well past the 1 ms lifetime, so "short" has expired while "u", with
        // its minute, remains.
        Thread.sleep(5);
        assertNull(cache.get("short"));
        assertEquals("two", cache.get("u"));
    }

    @Test
    public void byteLimitEvictsLeastRecentlyUsed() {
        CacheManager cache = new CacheManager(); // 100 KB
        String kb40 = "x".repeat(40 * 1024);
        cache.put("a", kb40, MINUTE);
        cache.put("a", kb40, MINUTE); // replacing counts the new value only
        // The total is now 80 KB and reaches 90 KB after "small"; if the first "a" had still
        // counted, adding "b" would pass 100 KB and evict an entry.
        cache.put("b", kb40, MINUTE);
        cache.put("small", "x".repeat(10 * 1024), MINUTE);

        assertEquals(kb40, cache.get("a")); // "b" is now the least recently used
        // 90 + 40 = 130 KB; dropping "b" (40 KB) brings the total back to 90 KB, so "small" and
        // the recently read "a" both stay.
        cache.put("c", kb40, MINUTE); // 130 KB: only "b" has to go
        assertNull(cache.get("b"));
        assertEquals(10 * 1024, cache.get("small").length());
        assertEquals(kb40, cache.get("a"));
        assertEquals(kb40, cache.get("c"));
    }

    @Test
    public void onlyGetIsCacheable() {
        CacheManager cache = new CacheManager();
        assertTrue(cache.isCacheable("get"));
        assertTrue(cache.isCacheable("GET"));
        assertFalse(cache.isCacheable("POST"));
        // Empty and null method names give false instead of throwing.
        assertFalse(cache.isCacheable(""));
        assertFalse(cache.isCacheable(null));
    }
}
