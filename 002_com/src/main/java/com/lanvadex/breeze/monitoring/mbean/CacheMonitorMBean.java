/*
 * Declares the JMX management interface that CacheMonitor implements. The no-argument getters
 * appear as read-only attributes, while the methods taking a cache, host or SCO id, and the clear
 * methods, appear as operations.
 */
package com.lanvadex.breeze.monitoring.mbean;

public interface CacheMonitorMBean {
    public long getHits();
    public long getHits(String cache);
    public long getMisses();
    public long getMisses(String cache);
    public long getLocalSize();
    public long getDistributedSize();
    public void clear();
    public void clear(String cache);
    public String getMeetingDataCacheForHost() ;
    public String getMeetingDataCacheForHost(String hostID) ;
    public String getMeetingDataCacheForSCO(String scoID) ;
    public String getGuestEntryCacheForSCO(String scoID) ;
    public void clearMeetingDataCacheForSCO(String  scoID);
    public void clearGuestEntryCacheForSCO(String scoID);
}
