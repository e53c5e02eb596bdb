/*
 * Adapts an ehcache Cache to the Cache and CacheStatistics interfaces, using each Key object
 * directly as the ehcache key and holding Serializable values. Every data operation wraps its
 * ehcache call in a catch of Throwable and logs instead of throwing, so callers see null or 0
 * rather than an error. The asserts on the wrapped cache take effect only when assertions are
 * enabled.
 */
package com.adobe.connectpro.components.cache;

import com.adobe.connectpro.components.cache.key.Key;
import com.adobe.connectpro.components.log.Log;

import java.io.Serializable;

import net.sf.ehcache.Element;

public class EHCache implements Cache, CacheStatistics {
    private String name;

    net.sf.ehcache.Cache cache;

    private static Log log = Log.getLog(EHCache.class);
    private boolean loggingEnabled = false;

    /**
     * If anything here throws, the error is only logged and the instance is still returned,
     * possibly without a name or cache set.
     */
    public EHCache(String cacheName, net.sf.ehcache.Cache aCache) {
        try {
            log.debug("Creating EHCache with " + aCache);
            assert (aCache != null);
            cache = aCache;
            name = cacheName;
        } catch(Throwable t) {
            log.error("Could not create ehcache " + cacheName + ", error: " + t.getMessage(), t);
        }
    }

    public String getName() {
        return name;
    }

    public void clear() {
        assert (cache != null);
        try {
            cache.removeAll();
            log.debug("Cleared cache named : " + getName());
        } catch(Throwable t) {
            log.error("Could not clear ehcache " + name + ", error: " + t.getMessage(), t);
        }
    }


    /**
     * On a miss ehcache returns a null Element, so the getObjectValue call throws and the catch
     * returns null; a miss and a failure therefore look the same to the caller.
     */
    public Serializable get(Key key) {
        assert (cache != null);
        Serializable obj = null;
        try {
            Element e = cache.get(key);
            obj = (Serializable)e.getObjectValue();
            log.debug("Retrieved element from cache " + name + " with key = " + key.toString());
        } catch(Throwable t) {
            log.debug("Could not retrieve " + key + " from cache " + name + ", error: " + t.getMessage());
        }
        return obj;
    }

    public void put(Key key, Serializable o) {
        assert (cache != null);
        try {
            assert (key != null);
            // Because the Key is the ehcache key, its equals and hashCode decide which entry a
            // later get or remove finds.
            cache.put(new Element(key, o));
            log.debug("Stored element in cache " + name + " with key = " + key.toString());
        } catch(Throwable t) {
            // Store failures are logged at debug level only, so a put that stored nothing goes
            // unnoticed at higher log levels.
            log.debug("Could not store " + key + " in cache " + name + ", error: " + t.getMessage());
        }
    }

    public void remove(Key key) {
        assert (cache != null);
        try {
            cache.remove(key);
            log.debug("Removed element from cache " + name + " with key = " + key.toString());
        } catch(Throwable t) {
            log.debug("Could not remove key " + key + " from cache " + name + ", error: " + t.getMessage());
        }
    }

    /**
     * Returns 0 both for an empty cache and when the call fails.
     */
    public long size() {
        assert (cache != null);
        long s = 0;
        try {
            s = cache.getSize();
        } catch(Throwable t) {
            log.error("Could not get the ehcache - " + name + " - size, error: " + t.getMessage());
        }
        return s;
    }

    /**
     * Returns ehcache's in-memory size estimate, or 0 when the calculation fails.
     */
    public long memoryUsed() {
        assert (cache != null);
        long s = 0;
        try {
            s = cache.calculateInMemorySize();
        } catch(Throwable t) {
            log.error("Could not calculate memoryUsed in ehcache - " + name + ", error: " + t.getMessage(), t);
        }
        return s;
    }

    /**
     * Unlike the data methods, the statistics calls have no catch, so ehcache exceptions reach the
     * caller.
     */
    public void clearStatistics() {
        assert (cache != null);
        cache.clearStatistics();
    }

    public long getCacheHits() {
        assert (cache != null);
        return cache.getStatistics().getCacheHits();
    }

    public long getCacheMisses() {
        assert (cache != null);
        return cache.getStatistics().getCacheMisses();
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLogging(boolean enabled) {
        this.loggingEnabled = enabled;
    }

}
