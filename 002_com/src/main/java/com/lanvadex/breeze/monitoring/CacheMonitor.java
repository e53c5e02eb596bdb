/*
 * Exposes cache statistics and maintenance as a JMX standard MBean. The counters add up hits,
 * misses, sizes or memory over every cache that LocalCacheManager or DistributedCacheManager
 * returns. The meeting operations read and remove entries in the local "MEETINGS" and
 * "MEETINGENTRY" caches, keyed by this host's database id or by a SCO id. Text results go through
 * evaluateCache, so an empty result comes back as a fixed message. getDescription and
 * getParameterName replace the default JMX operation descriptions and parameter labels, matching
 * operations by name.
 */
package com.lanvadex.breeze.monitoring;

import com.adobe.connectpro.components.cache.Cache;
import com.adobe.connectpro.components.cache.CacheStatistics;
import com.adobe.connectpro.components.cache.DistributedCacheManager;
import com.adobe.connectpro.components.cache.LocalCacheManager;
import com.adobe.connectpro.components.cache.key.Key;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.cache.key.GuestPermissionKey;
import com.lanvadex.breeze.monitoring.cache.MeetingData;
import com.lanvadex.breeze.monitoring.cache.MeetingKey;
import com.lanvadex.breeze.monitoring.cache.MeetingsData;
import com.lanvadex.breeze.monitoring.cache.MeetingsKey;
import com.lanvadex.breeze.monitoring.mbean.CacheMonitorMBean;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.StandardMBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CacheMonitor extends StandardMBean implements CacheMonitorMBean, ConnectMonitor {
    /**
     * These strings are indexed by the number getIndex returns, so their order must stay in step
     * with it. For example, "getGuestEntryCacheForSCO" maps to 2 and so gets the third string.
     */
    private static final String []opsDescriptions ={ " clears the currently cached entries from the CacheConstants.MEETINGS.",
                                                     " returns the currently cached entries from the CacheConstants.MEETINGS.",
                                                     "returns the currently cached entries from the CacheConstants.MEETINGENTRY cache",
                                                     "clears the currently cached entries from the CacheConstants.MEETINGENTRY cache ",
                                                     "returns the currently cached entries from the CacheConstants.MEETINGS cache on the host passed" };
    /**
     * Returned by evaluateCache whenever the gathered text is null or blank, including after a
     * lookup that threw.
     */
    private static final String defaultCachedData = "No data cached for the specified operation";
    private static final Logger logger = LogManager.getLogger(CacheMonitor.class);

    @Override
    protected String getDescription(MBeanOperationInfo info) {
        // Both getMeetingDataCacheForHost overloads share one name, so they share index 4. Any
        // other operation gets -1 and keeps the StandardMBean default description.
        int idx = getIndex(info.getName()) ;
        if (idx >= 0)
            return opsDescriptions[idx] ;

        return super.getDescription(info);
    }

    private int getIndex(String name) {
        // -1 means the name is not one of the five described operations.
        int retVal = -1;
        if (name.equals("clearMeetingDataCacheForSCO")) {
            retVal = 0;
        } else if (name.equals("getMeetingDataCacheForSCO")) {
            retVal = 1;
        } else if (name.equals("getGuestEntryCacheForSCO")) {
            retVal = 2;
        } else if (name.equals("clearGuestEntryCacheForSCO")) {
            retVal = 3;
        }
        else if (name.equals("getMeetingDataCacheForHost")) {
            retVal = 4;
        }
        return retVal;
    }

    public CacheMonitor() {
        // Passing false makes this a standard MBean rather than an MXBean. Only the methods of
        // CacheMonitorMBean are exposed, so getSize and the memory getters are not reachable over
        // JMX.
        super(CacheMonitorMBean.class, false);
    }

    @Override
    public long getHits() {
        long count = 0;
        for (Cache c : LocalCacheManager.getCaches()) {
            // Every local cache must also implement CacheStatistics, or this cast throws
            // ClassCastException.
            CacheStatistics cs = (CacheStatistics) c;
            count = count + cs.getCacheHits();
        }
        return count;
    }

    @Override
    public long getHits(String cache) {
        // Looks up a single local cache by name, with the same CacheStatistics cast as the totals.
        return ((CacheStatistics)LocalCacheManager.getCache(cache)).getCacheHits();
    }

    @Override
    public long getMisses() {
        long count = 0;
        for (Cache c : LocalCacheManager.getCaches()) {
            CacheStatistics cs = (CacheStatistics) c;
            count = count + cs.getCacheMisses();
        }
        return count;
    }

    @Override
    public long getMisses(String cache) {
        return ((CacheStatistics)LocalCacheManager.getCache(cache)).getCacheMisses();
    }

    @Override
    public long getLocalSize() {
        long count = 0;
        for (Cache c : LocalCacheManager.getCaches()) {
            // Counts entries in local caches only; distributed caches are totalled separately in
            // getDistributedSize.
            count = count + c.size();
        }
        return count;
    }

    @Override
    public long getDistributedSize() {
        long count = 0;
        for (Cache c : DistributedCacheManager.getCaches()) {
            count = count + c.size();
        }
        return count;
    }

    public long getSize(String cache) {
        return LocalCacheManager.getCache(cache).size();
    }

    @Override
    public void clear() {
        for (Cache c : LocalCacheManager.getCaches()) {
            c.clear();
        }
    }

    @Override
    public void clear(String cache) {
        LocalCacheManager.getCache(cache).clear();
    }

    @Override
    public  List<Map<String,String>> getMap() {
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        for (Cache c : LocalCacheManager.getCaches()) {
            Map<String, String> map= new HashMap<String, String>();
            map.put("name", c.getName());
            map.put("size", String.valueOf(c.size()));
            CacheStatistics cs = (CacheStatistics) c;
            map.put("cachehits",String.valueOf(cs.getCacheHits()));
            map.put("cachemisses",String.valueOf(cs.getCacheMisses()));
            list.add(map);
        }
        return list;
    }

    @Override
    public  Map<String,String> getAggregateMap(){
        Map<String,String> map = new HashMap<String,String> () ;
        // Each aggregate value is computed by a separate pass over the caches, so the figures can
        // drift apart if the caches change in between.
        long hits = getHits() ;
        long misses = getMisses() ;
        map.put("name", "summaryoflocalcaches") ;
        map.put("cachehits",String.valueOf(hits)) ;
        map.put("cachemisses",String.valueOf(misses)) ;
        map.put("count",String.valueOf(getLocalSize())) ;
        // The ratio is computed before the zero check, so with no hits and no misses it is 0/0
        // (NaN) and the key is then left out. With 3 hits and 1 miss it is 0.75, which the
        // default-locale percent format shows as "75%".
        double ratio = Float.valueOf(hits)/(hits + misses);
        if ((hits + misses)> 0) map.put("cachehitratio", NumberFormat.getPercentInstance().format(ratio));
        return map ;
    }

    public long getLocalMemoryUsed() {
        long total = 0;
        for (Cache cache : LocalCacheManager.getCaches()) {
            // Empty caches are skipped, so they add nothing to the total even if memoryUsed would
            // report overhead.
            if (cache.size() > 0) {
                total += cache.memoryUsed();
            }
        }
        return total;
    }

    public long getDistributedMemoryUsed() {
        long total = 0;
        for (Cache cache : DistributedCacheManager.getCaches()) {
            if (cache.size() > 0) {
                total += cache.memoryUsed();
            }
        }
        return total;
    }

    @Override
    public String getMeetingDataCacheForHost() {
        String cachedData = "";
        try {
            Cache cache = LocalCacheManager.getCache("MEETINGS") ;
            // The host's database id, as text, is the key under which the whole meeting list for
            // this host is cached.
            String theHost = String.valueOf(ConfigProperty.hostId.getDatabaseId());
            // If nothing is cached for the host, mData is null. The getMap call then throws, the
            // catch logs it, and the default message is returned.
            MeetingsData mData = (MeetingsData)cache.get(new MeetingsKey(theHost));
            Map<MeetingKey, MeetingData> mtgs = mData.getMap();
            for (MeetingData md : mtgs.values()) {
                // Meetings with a blank or null name are left out here, unlike in the hostID
                // overload. Each kept meeting adds one line ending with the platform line
                // separator.
                if (!TextUtil.isBlankOrNull(md.getName()))
                    cachedData = cachedData + "name= " + md.getName() + " SCO=" +md.getId() +" URL=" +md.getUrl()+" Account="+ md.getAccountId().getDatabaseId()+" version="+md.getVersion()+" primary="+md.getPrimary() +" Count=" +md.getCount() + System.lineSeparator() ;
            }
        } catch(Exception e) {
            logger.warn("getMeetingDataCacheForHost(), exception caught getting cache, e="+e);
        }
        return evaluateCache(cachedData);
    }

    @Override
    public String getGuestEntryCacheForSCO(String scoID) {
        String cachedData = "";
        try {
            Cache cache = LocalCacheManager.getCache("MEETINGENTRY") ;
            // A non-numeric scoID makes Long.parseLong throw, which the catch logs. The key must
            // be built the same way as in clearGuestEntryCacheForSCO so both refer to the same
            // entry.
            Key key = new GuestPermissionKey(Long.parseLong(scoID), 4L);
            Boolean hasPermission = (Boolean)cache.get(key);
            // A null value means there is no cached permission for this SCO, and the default
            // message is returned.
            if (hasPermission != null)
                cachedData = String.valueOf(hasPermission);
        } catch (Exception e) {
            logger.warn("getMeetingDataCacheForSCO(), exception caught getting cache, e="+e);
        }
        return evaluateCache(cachedData);
    }

    @Override
    public String getMeetingDataCacheForSCO(String scoID) {
        String cachedData = "";
        try {
            Cache cache = LocalCacheManager.getCache("MEETINGS") ;
            String theHost = String.valueOf(ConfigProperty.hostId.getDatabaseId());
            MeetingsData mtgs = (MeetingsData)cache.get(new MeetingsKey(theHost));
            Map<MeetingKey, MeetingData> mtgsMap = mtgs.getMap();
            for (MeetingData md : mtgsMap.values()) {
                // The SCO id is matched case-insensitively, and break keeps only the first match.
                if (md.getId().equalsIgnoreCase(scoID)) {
                    cachedData = "name= " + md.getName() + " SCO=" +md.getId() +" URL=" +md.getUrl()+" Account="+ md.getAccountId().getDatabaseId()+" version="+md.getVersion()+" primary="+md.getPrimary() +" Count=" +md.getCount() ;
                    break;
                }
            }
        } catch(Exception e) {
            logger.warn("getMeetingDataCacheForSCO(), exception caught getting cache, e="+e);
        }
        return evaluateCache(cachedData);
    }

    @Override
    public void clearMeetingDataCacheForSCO(String scoID) {
        try {
            // The host key is built the same way as in the getters, so this reaches the same
            // cached MeetingsData.
            MeetingsKey meetingsKey = new MeetingsKey(String.valueOf(ConfigProperty.hostId.getDatabaseId()));
            MeetingsData meetingsData = (MeetingsData) LocalCacheManager.getCache("MEETINGS").get(meetingsKey);
            if (meetingsData != null) {
                MeetingKey meetingKey = new MeetingKey(scoID, String.valueOf(ConfigProperty.hostId.getDatabaseId()));
                // Removes the meeting from the cached MeetingsData object itself; the "MEETINGS"
                // cache entry for the host stays in place.
                meetingsData.remove(meetingKey);
                logger.info("Cachemonitor: Removed meeting from meeting monitor list - " + meetingKey.toString());
            }
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    @Override
    public void clearGuestEntryCacheForSCO(String scoID) {
        try {
            // Uses the same SCO-id and 4L key as getGuestEntryCacheForSCO. A non-numeric id throws
            // before the cache is touched.
            Key key = new GuestPermissionKey(Long.parseLong(scoID), 4L);
            LocalCacheManager.getCache("MEETINGENTRY").remove(key);
            logger.info("guest permission cache cleared for "+scoID);
        } catch (Exception e) {
            logger.warn("clearGuestPermissionCache(), exception caught clearing cache, e="+e);
        }
    }

    @Override
    public String getMeetingDataCacheForHost(String hostID) {
        String cachedData = "";
        try {
            Cache cache = LocalCacheManager.getCache("MEETINGS") ;
            // hostID is used as given, so it must be the textual database id used elsewhere in
            // this class. An unknown host leads to the null path and the default message.
            MeetingsData mData = (MeetingsData)cache.get(new MeetingsKey(hostID));
            Map<MeetingKey, MeetingData> mtgs = mData.getMap();
            for (MeetingData md : mtgs.values()) {
                    // Unlike the no-argument overload, meetings with blank names are included as
                    // well.
                    cachedData = cachedData + "name= " + md.getName() + " SCO=" +md.getId() +" URL=" +md.getUrl()+" Account="+md.getAccountId().getDatabaseId()+" version="+md.getVersion()+" primary="+md.getPrimary() +" Count=" +md.getCount() + System.lineSeparator();
            }
        } catch(Exception e) {
            logger.warn("getMeetingDataCacheForHost(), exception caught getting cache, e="+e);
        }
        return evaluateCache(cachedData);
    }

    @Override
    protected String getParameterName(MBeanOperationInfo op, MBeanParameterInfo param, int sequence) {
        // Only the first parameter gets a custom label. Any other parameter, or an operation not
        // listed, keeps the StandardMBean default.
        if (sequence == 0) {
            if (op.getName().equals("getMeetingDataCacheForSCO") || op.getName().equals("getGuestEntryCacheForSCO") ||
                    op.getName().equals("clearGuestEntryCacheForSCO")) {
                return "{SCO_ID for the given SCO}";
            } else if (op.getName().equals("getMeetingDataCacheForHost")) {
                return "{HOST_ID for the given host}";
            }
        }
        return super.getParameterName(op, param, sequence) ;
    }

    private String evaluateCache(String cachedData) {
        // Blank or null text is replaced by defaultCachedData, so a JMX caller never receives an
        // empty string.
        if (!TextUtil.isBlankOrNull(cachedData))
            return cachedData;
        else
            return defaultCachedData ;
    }
}
