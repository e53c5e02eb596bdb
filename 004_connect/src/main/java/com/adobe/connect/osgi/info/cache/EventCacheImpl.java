/*
 * Caches EventInfo in memory by scoId, with both a time limit and an entry limit. Each entry
 * records the millisecond clock at insertion. getEvent returns an entry only while it is younger
 * than cacheExpireLimit, and drops a stale entry when it is read. When the map is full, addEvent
 * first purges expired entries, then evicts one arbitrary entry if it is still full. Both methods
 * synchronize on cacheMap, so access from different threads is serialized.
 */
package com.adobe.connect.osgi.info.cache;

import com.adobe.connect.osgi.info.EventInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventCacheImpl implements EventCache {

    public static final Logger log = LoggerFactory.getLogger(EventCacheImpl.class);

    /**
     * ScoId of cached event is key. Value is the event together with the time it was cached.
     */
    Map<String, CachedEventInfo> cacheMap;
    /**
     * Entry count at which addEvent starts evicting before it inserts.
     */
    int cacheSize;
    /**
     * Maximum entry age in milliseconds, compared against differences of
     * System.currentTimeMillis().
     */
    long cacheExpireLimit;

    public EventCacheImpl(long cacheExpireLimit, int size) {
        this.cacheExpireLimit = cacheExpireLimit;
        cacheSize = size;
        cacheMap = new HashMap<String, CachedEventInfo>();
    }

    public EventInfo getEvent(String scoId ) throws EventNotFoundException {

        synchronized (cacheMap) {
            if (cacheMap.containsKey(scoId)) {
                CachedEventInfo connectEvent = cacheMap.get(scoId);
                // With a limit of 60000 and an entry cached at t=1000, a read at t=50000 sees an
                // age of 49000 and returns the entry. A read at t=61000 sees an age of 60000,
                // which is not below the limit, so the entry is removed.
                if ((System.currentTimeMillis() - connectEvent.time) < cacheExpireLimit) {
                    return connectEvent.result;
                } else {
                    cacheMap.remove(scoId);
                }
            }
        }
        // Reached both when the key was never cached and when its entry had just expired.
        log.debug("scoId " + scoId + "is expired");
        throw new EventNotFoundException();
    }

    public void addEvent(String scoId, EventInfo event) {
        CachedEventInfo connectEvent = new CachedEventInfo(System.currentTimeMillis(), event);
        synchronized (cacheMap) {

            if (cacheMap.size() >= cacheSize) {
                Set<String> keys = cacheMap.keySet();
                Iterator<String> iter = keys.iterator();
                while (iter.hasNext()) {
                    String cachedScoId = iter.next();
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the key set is being walked.
                    if ((System.currentTimeMillis() - cacheMap.get(cachedScoId).time) > cacheExpireLimit) {
                        iter.remove();
                    }
                }
                // If purging freed nothing, the first key in HashMap iteration order is evicted,
                // which is not necessarily the oldest entry. A cacheSize of 0 with an empty map
                // would make next() throw NoSuchElementException.
                if (cacheMap.size() >= cacheSize) {
                    iter = cacheMap.keySet().iterator();
                    cacheMap.remove(iter.next());
                }
            }
            // put replaces any existing entry for the same scoId and refreshes its timestamp.
            // Eviction may still have run even though the key was already present.
            cacheMap.put(scoId, connectEvent);
        }

    }


    /**
     * Pairs a cached event with the time it was added, which both expiry checks read.
     */
    private class CachedEventInfo {
        private EventInfo result;
        private long time;

        public CachedEventInfo(long currentTime, EventInfo result) {
            this.result = result;
            this.time = currentTime;
        }
    }

}
