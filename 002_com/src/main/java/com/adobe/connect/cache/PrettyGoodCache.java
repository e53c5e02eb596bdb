package com.adobe.connect.cache;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A named cache whose entries carry their own expiry time.
 * 
 * All caches created through createCache(String, SecondaryCacheStatsLogger...) are reaped of stale
 * entries by a shared maintenance timer, which also logs hit/miss statistics for each cache.
 * 
 * @param <T>
 */
public class PrettyGoodCache<T> {

    private static Logger logger = LogManager.getLogger(PrettyGoodCache.class);

    public interface SecondaryCacheStatsLogger {
        public void logStats(Logger logger);
    }

    /**
     * These are the things that go into the cache.
     * 
     * They include the result that was found (which can be null, of course),
     * as well as the time at which the cache entry expires.
     * 
     * @param <T> the inner result type
     */
    public static class CachedResult<T> {
        public final long cacheExpiry;     // the time at which we consider this result STALE and not useable.
        public final T result;             // the payload of the cache entry

        private CachedResult(long cacheExpiry, T result) {
            this.result = result;
            this.cacheExpiry = cacheExpiry;
        }
    }


    //--------       static variables/functions       --------------------------------------------------

    private static final ConcurrentHashMap<String, PrettyGoodCache< ? >> mapOfCaches = new ConcurrentHashMap<String, PrettyGoodCache< ? >>();

    private static long CACHE_MAINTENANCE_INTERVAL_IN_SECONDS = 60L;
    private static final AtomicLong lastCacheMaintenanceTime = new AtomicLong(System.currentTimeMillis());
    private static final String PERMISSIONS_CACHE_MAINTENANCE_THREAD_NAME = "cache-reaper";
    /**
     * A daemon timer, so the reaper never keeps the JVM from exiting.
     */
    private static Timer t = new Timer(PERMISSIONS_CACHE_MAINTENANCE_THREAD_NAME, true);


    //--------       static members       --------------------------------------------------

    static {
        /*
         * cache maintenance - we have to reap stale items from the cache, or it
         * will grow without bound, and there is no TTL functionality in
         * java.util caches.
         *
         * we also log some stats in here.
         *
         */
        t.schedule(new TimerTask() {

            DecimalFormat intFormat = new DecimalFormat("#,##0");
            DecimalFormat doubleFormat = new DecimalFormat("#,##0.00");

            @Override
            public void run() {
                try {
                    // With both flags off, nothing is reaped and the timestamp goes stale, so
                    // cacheObject stops storing new entries after two intervals.
                    if (ConfigProperty.enablePermissionsCacheing || ConfigProperty.enableWebRTCFeatures) {
                        long now = System.currentTimeMillis();

                        for (PrettyGoodCache< ? > c : mapOfCaches.values()) {
                            int sizeBefore = c.cache.size();
                            double startTime = System.nanoTime();
                            // Reaping uses the same cutoff as lookups: an entry expiring exactly
                            // at now is still a hit in rawCacheLookup and is kept here.
                            c.cache.entrySet().removeIf(e -> (e.getValue().cacheExpiry < now));
                            double elapsed = System.nanoTime() - startTime;

                            // getAndSet(0) reads and resets each counter in one step, so each run
                            // reports only the reads since the previous run.
                            double hits = (double) c.cacheHits.getAndSet(0);
                            double misses = (double) c.cacheMisses.getAndSet(0);
                            double expiredMisses = (double) c.expiredCacheMisses.getAndSet(0);

                            double total = (hits + misses + expiredMisses);
                            // Caches with no reads in the interval are skipped entirely, including
                            // their secondary loggers, which also avoids dividing by zero.
                            if (total > 0) {
                                double hitPercent = (hits / total) * 100.0;
                                logger.info(c.cacheName + " cache hit percent: " + doubleFormat.format(hitPercent) + " %, cache size: "
                                                + intFormat.format(sizeBefore) + " -> " + intFormat.format(c.cache.size()) + " entries");
                                logger.info("  cache hits: " + intFormat.format(hits) + ", complete misses: " + intFormat.format(misses)
                                                + ", expired misses: " + intFormat.format(expiredMisses));

                                // Reads per second use the actual time since the last run; 6,000
                                // reads over 60 seconds log 100.00.
                                logger.info("  cache reads/sec: "
                                                + doubleFormat.format(total / ((System.currentTimeMillis() - lastCacheMaintenanceTime
                                                                .get()) / 1000.0))
                                                + ", last time to clear stale cache entries: " + doubleFormat.format(elapsed / (1000.0 * 1000.0))
                                                + " ms");
                                for (SecondaryCacheStatsLogger secondaryLogger : c.secondaryStatsLoggers)
                                    secondaryLogger.logStats(logger);
                            }
                        }

                        // Updated even when no cache logged, because cacheObject treats this
                        // timestamp as proof that the reaper is alive.
                        lastCacheMaintenanceTime.set(System.currentTimeMillis());
                    }
                } catch (Throwable e) {
                    logger.error("very bad: exception during permissions cache maintenance!", e);
                }
            }
        }, CACHE_MAINTENANCE_INTERVAL_IN_SECONDS * 1000, CACHE_MAINTENANCE_INTERVAL_IN_SECONDS * 1000);
    }


    //--------       public static functions       --------------------------------------------------

    /**
     * Creates a cache and registers it under the given name with the maintenance timer.
     * A cache registered earlier under the same name is replaced.
     * 
     * @param cacheName
     * @param secondaryCacheLoggers
     * @return a new cache
     */
    public static <T> PrettyGoodCache<T> createCache(String cacheName, SecondaryCacheStatsLogger... secondaryCacheLoggers) {
        PrettyGoodCache<T> cache = new PrettyGoodCache<>(cacheName, secondaryCacheLoggers);
        // The map holds one cache per name; a cache replaced here is no longer reaped or reported,
        // though its holders can still use it.
        mapOfCaches.put(cacheName, cache);
        return cache;
    }


    //--------       member data members       --------------------------------------------------

    private final ConcurrentHashMap<String, CachedResult<T>> cache = new ConcurrentHashMap<String, CachedResult<T>>();
    private final SecondaryCacheStatsLogger[] secondaryStatsLoggers;
    private final AtomicLong cacheHits = new AtomicLong(0);
    private final AtomicLong cacheMisses = new AtomicLong(0);
    private final AtomicLong expiredCacheMisses = new AtomicLong(0);

    private final String cacheName;

    private PrettyGoodCache(String name, SecondaryCacheStatsLogger... secondaryCacheLoggers) {
        this.cacheName = name;
        this.secondaryStatsLoggers = secondaryCacheLoggers;
    }

    /**
     * Looks up the raw cache entry and records a hit or miss.
     * 
     * @param cacheLookupKey
     * @return CachedResult<T>, possibly null if item is not in cache or is
     *         stale
     */
    public final CachedResult<T> rawCacheLookup(String cacheLookupKey) {
        CachedResult<T> cachedResult = cache.get(cacheLookupKey);
        long now = System.currentTimeMillis();
        if (cachedResult != null) {
            // Expired entries stay in the map until the reaper removes them; a lookup only counts
            // them as expired misses.
            if (cachedResult.cacheExpiry >= now) {
                // hit!
                cacheHits.incrementAndGet();
                return cachedResult;
            }

            // stale.
            expiredCacheMisses.incrementAndGet();
        } else {
            // not in cache.
            cacheMisses.incrementAndGet();
        }
        return null;
    }

    /**
     * This is just a convenient wrapper around to rawCacheLookup(String);
     * returns the cached object, or null if not in cache or stale.
     * 
     * @param cacheLookupKey
     * @return <T>
     */
    public final T cacheLookup(String cacheLookupKey) {
        CachedResult<T> cachedResult = rawCacheLookup(cacheLookupKey);
        if (cachedResult != null) {
            return cachedResult.result;
        }
        return null;
    }


    /**
     * Number of maintenance intervals that may pass without a maintenance run before
     * new entries are no longer cached.
     */
    private static final long MAX_CACHE_MAINTENANCE_INTERVAL_FACTOR = 2;

    /**
     * places the argument object into the cache
     * 
     * @param cacheLookupKey
     * @param object
     */
    public final void cacheObject(String cacheLookupKey, T object, int ttlSeconds) {
        // A zero or negative TTL stores nothing, so the caller's value is simply not cached.
        if (ttlSeconds <= 0) {
            return;
        }

        // Only cache if the cache maintenance thread is running.
        // Otherwise we will fill up with new entries and stale entries that never get reaped
        if (lastCacheMaintenanceTime.get() > System.currentTimeMillis() - CACHE_MAINTENANCE_INTERVAL_IN_SECONDS * 1000
                        * MAX_CACHE_MAINTENANCE_INTERVAL_FACTOR) {
            // ttlSeconds * 1000 is int arithmetic and overflows above about 2,147,483 seconds,
            // giving a past expiry.
            cache.put(cacheLookupKey, new CachedResult<T>(System.currentTimeMillis() + (ttlSeconds * 1000), object));
        } else {
            logger.warn("not caching " + cacheName + "/" + cacheLookupKey + ", because the cache maintenance thread ("
                    + PERMISSIONS_CACHE_MAINTENANCE_THREAD_NAME + ") is not running");
        }
    }

}
