/*
 * Hands out Cache instances for single-instance caches named in a classpath ehcache configuration
 * that is loaded once when the class initializes. getCache wraps a configured ehcache in an
 * EHCache and registers it in a synchronized map on a private singleton, so later calls with the
 * same id get the same wrapper. An unknown id yields a new, unregistered NoOpCache each time.
 * clear, getCaches and size act on that map only, so clear forgets the wrappers without emptying
 * the ehcache data.
 */
package com.adobe.connectpro.components.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.CacheManager;

/**
 * A manager of EHCache for local(single instance) caches
 * The configfile can be found in the resources folder
 * This shares common things with DistributedCacheManager
 */
public class LocalCacheManager {
    public static final String configFile = "ehcache-local.xml";
    public static final String MEETING_ENTRY = "meetingEntry";
    public static final String SERVER_STATS = "serverStats";

    private static LocalCacheManager local = new LocalCacheManager();

    private Map<String, Cache> caches;

    private static CacheManager manager;

    static {
        manager = new CacheManager(CacheManager.class.getResource("/" + configFile));
    }

    private LocalCacheManager() {
        caches = Collections.synchronizedMap(new HashMap<String, Cache>());
    }

    public static Cache getCache(String id) {
        Cache ehcache = null;
        if (!local.caches.containsKey(id)) {
            if (manager.getCache(id) != null) {
                ehcache = new EHCache(id, manager.getCache(id));
                local.caches.put(id, ehcache);
            } else {
                ehcache = new NoOpCache();
            }
        } else {
            ehcache = local.caches.get(id);
        }
        return ehcache;
    }

    public static void clear() {
        local.caches.clear();
    }

    public static Collection<Cache> getCaches() {
        return local.caches.values();
    }

    public static long size() {
        return local.caches.size();
    }

}
