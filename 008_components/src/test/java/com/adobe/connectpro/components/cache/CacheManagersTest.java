package com.adobe.connectpro.components.cache;

import static org.junit.jupiter.api.Assertions.*;

import com.adobe.connectpro.components.cache.key.Key;

import org.junit.jupiter.api.Test;

class CacheManagersTest {

    /**
     * A record, so two TestKey objects with the same id are equal and hash alike; every get below
     * builds a new key and still finds the entry put earlier.
     */
    record TestKey(String id) implements Key {
    }

    @Test
    void localCacheByIdHoldsAndReturnsEntries() {
        for (String id : new String[] {"MEETINGS", "MEETINGENTRY", "SERVERSTATS"}) {
            Cache cache = LocalCacheManager.getCache(id);
            assertInstanceOf(EHCache.class, cache, id);
            // A second lookup by the same id returns the very same instance, not a fresh cache.
            assertSame(cache, LocalCacheManager.getCache(id));
            cache.put(new TestKey("room-1"), Boolean.TRUE);
            assertEquals(Boolean.TRUE, cache.get(new TestKey("room-1")));
            cache.remove(new TestKey("room-1"));
            assertNull(cache.get(new TestKey("room-1")));
        }
        // An id with no configured cache gives a NoOpCache rather than null.
        assertInstanceOf(NoOpCache.class, LocalCacheManager.getCache("no-such-cache"));
    }

    @Test
    void distributedCacheIsNoOpWhileDistributedModeIsOff() {
        try {
            Cache off = DistributedCacheManager.getCache("host-list");
            assertInstanceOf(NoOpCache.class, off);
            off.put(new TestKey("acts"), "host-a");
            assertNull(off.get(new TestKey("acts")));
            // While distributed mode is off, the manager counts no caches.
            assertEquals(0, DistributedCacheManager.size());

            // This switch is static state; the finally block turns it off and clears the caches so
            // that later tests see the off state.
            DistributedCacheManager.setUsingTerracotta(true);
            Cache on = DistributedCacheManager.getCache("host-list");
            assertInstanceOf(EHCache.class, on);
            on.put(new TestKey("acts"), "host-a");
            assertEquals("host-a", DistributedCacheManager.getCache("host-list").get(new TestKey("acts")));
        } finally {
            DistributedCacheManager.setUsingTerracotta(false);
            DistributedCacheManager.clear();
        }
    }
}
