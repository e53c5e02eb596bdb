/*
 * Hit and miss counters a cache can report, with a call to reset them.
 */
package com.adobe.connectpro.components.cache;

public interface CacheStatistics {
    void clearStatistics();
    long getCacheHits();
    long getCacheMisses();
}
