package com.adobe.connect.webrtc;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * While each CAS discovery url is just a string, it also needs to have attributes to keep track of
 * the connection status of that url. This includes the number of consecutive failed and successful
 * posts. CAS urls are wrapped to keep track of failed attempts. A simple static "getUrlWrapper"
 * retrieves the state object for a given url.
 */
public class CASUrlWrapper {

    /**
     * A wrapper is never removed, so state persists for every url ever seen; access is guarded by
     * the map's own lock.
     */
    private static Map<String, CASUrlWrapper> urlWrappers = new HashMap<>();
    public static CASUrlWrapper getUrlWrapper(String url){
        synchronized (urlWrappers) {
            CASUrlWrapper wrapper = urlWrappers.get(url);
            if (wrapper == null) {
                wrapper = new CASUrlWrapper(url);
                urlWrappers.put(url, wrapper);
            }
            return wrapper;
        }
    }


    public static CASUrlWrapper getBestDiscoveryUrl(){
        CASUrlWrapper response = null;
        // Picks the url that may be posted to soonest; ties keep the earlier configured url.
        // Returns null if no urls are configured.
        for(String url : ConfigProperty.webRTCCASDiscoveryUrls){
            CASUrlWrapper stats = getUrlWrapper(url);
            if(response == null || stats.millisecondsUntilPostAllowed() < response.millisecondsUntilPostAllowed()){
                response = stats;
            }
        }
        return response;
    }


    private AtomicLong failureCount = new AtomicLong(0);
    private AtomicLong successCount = new AtomicLong(0);
    private AtomicLong lastSuccessTime = new AtomicLong(0);
    private AtomicLong lastFailureTime = new AtomicLong(0);
    public final String url;

    private CASUrlWrapper(String url){
        this.url = url;
    }


    public long getFailureCount(){
        return failureCount.get();
    }


    /**
     * Counts are consecutive runs: a failure after successes restarts the failure count at 1.
     */
    public void recordPostFailure(){
        // reset the number of consecutive successful posts
        long successes = successCount.get();
        if(successes > 0){
            // Only the thread that clears the success count restarts failures; a racing thread
            // just increments.
            if(successCount.compareAndSet(successes, 0)){
                failureCount.set(1);
            } else {
                // another thread changed the count first; just count this failure
                failureCount.incrementAndGet();
            }
        } else {
            failureCount.incrementAndGet();
        }

        lastFailureTime.set(System.currentTimeMillis());
    }


    public void recordPostSuccess(){
        // reset the number of consecutive post failures
        long failures = failureCount.get();
        // Mirrors recordPostFailure: a success after failures starts a new run of successes at 1.
        if(failures > 0){
            if(failureCount.compareAndSet(failures, 0)){
                successCount.set(1);
            } else {
                // another thread changed the count first; just count this success
                successCount.incrementAndGet();
            }
        } else {
            successCount.incrementAndGet();
        }
        lastSuccessTime.set(System.currentTimeMillis());
    }


    /**
     * Forces this url to be polled only after a delay since the last failure, taken from the
     * configured backoff table according to the number of consecutive failures.
     */
    public final long millisecondsUntilPostAllowed() {

        long failures = failureCount.get();
        if(failures == 0){
            return 0;
        }

        long minimumDelaySinceLastFailureInMillis;
        int[] backoffMillis = ConfigProperty.webRTCMillisecondBackoffPerFailureCount;
        // Counts past the end of the table reuse the last entry, e.g. with a 3-entry table, 7
        // failures use entry 3.
        if(failures > backoffMillis.length){
            failures = backoffMillis.length;
        }
        // Index is failures minus one, so the first failure uses entry 0. An empty table would
        // throw here.
        minimumDelaySinceLastFailureInMillis = backoffMillis[(int) (failures - 1)];

        long millisSinceLastFailure = System.currentTimeMillis() - lastFailureTime.get();
        long millisToWait = minimumDelaySinceLastFailureInMillis - millisSinceLastFailure;

        // Never negative; 0 means a post is allowed now.
        return millisToWait < 0 ? 0 : millisToWait;
    }

}
