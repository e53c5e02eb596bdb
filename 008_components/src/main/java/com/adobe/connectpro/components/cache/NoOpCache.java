/*
 * Stands in where no backing cache exists so callers need not check for null: writes and clears
 * are ignored, get returns null and every count is 0. The logging flag is its only state.
 */
package com.adobe.connectpro.components.cache;

import com.adobe.connectpro.components.cache.key.Key;

import java.io.Serializable;

/**
 * This class opens for cleaner code and checking against null
 */

public class NoOpCache implements Cache, CacheStatistics {

    private boolean loggingEnabled = false;

    public void clear() {
    }

    public Serializable get(Key key) {
        return null;
    }

    public long memoryUsed() {
        return 0;
    }

    public void put(Key key, Serializable o) {
    }

    public void remove(Key key) {
    }

    public long size() {
        return 0;
    }

    /**
     * Every instance shares this fixed name, so it does not reveal which id was requested.
     */
    public String getName() {
        return "NoOpCache";
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLogging(boolean enabled) {
        this.loggingEnabled = enabled;
    }

    public void clearStatistics() {
    }

    public long getCacheHits() {
        return 0;
    }

    public long getCacheMisses() {
        return 0;
    }
}
