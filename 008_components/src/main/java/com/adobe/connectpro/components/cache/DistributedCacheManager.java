/*
 * Hands out Cache instances for the distributed configuration, backed by one ehcache CacheManager
 * built from a classpath resource when the class loads. getCache registers and returns an EHCache
 * wrapper only when the Terracotta flag is on and the manager knows the name; otherwise it returns
 * a fresh, unregistered NoOpCache. The wrappers sit in a synchronized map on a private singleton,
 * which clear, getCaches and size read or empty; clear forgets the wrappers but leaves the ehcache
 * data in place.
 */
package com.adobe.connectpro.components.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.CacheManager;

/**
 * A manager of EHCache for distributing caches
 * The configfile can be found in the resources folder
 * This shares common things with LocalCacheManager
 */
public class DistributedCacheManager {
    public static final String configFile = "ehcache-distributed.xml";

    public static final String SESSION = "session";
    private static DistributedCacheManager distr = new DistributedCacheManager();

    private Map<String, Cache> caches;

    private static CacheManager manager;

    private static boolean usingTerracotta = false;

    static {
        manager = new CacheManager(CacheManager.class.getResource("/" + configFile));
    }

    private DistributedCacheManager() {
        caches = Collections.synchronizedMap(new HashMap<String, Cache>());
    }

    public static Cache getCache(String id) {
        Cache ehcache = null;
        // An id that is already registered returns the same wrapper without consulting the flag
        // again.
        if (!distr.caches.containsKey(id)) {
            if (isUsingTerracotta()) {
                if (manager.getCache(id) != null) {
                    ehcache = new EHCache(id, manager.getCache(id));
                    distr.caches.put(id, ehcache);
                } else {
                    ehcache = new NoOpCache();
                }
            } else {
                ehcache = new NoOpCache();
            }
        } else {
            ehcache = distr.caches.get(id);
        }
        return ehcache;
    }

    public static boolean isUsingTerracotta() {
        return usingTerracotta;
    }

    /**
     * The flag must be true before getCache is asked for a real cache; callers that fetched while
     * it was false keep their NoOpCache.
     */
    public static void setUsingTerracotta(boolean usingTerracotta) {
        DistributedCacheManager.usingTerracotta = usingTerracotta;
    }

    public static void clear() {
        distr.caches.clear();
    }

    public static Collection<Cache> getCaches() {
        return distr.caches.values();
    }

    public static long size() {
        return distr.caches.size();
    }
}
