package com.adobe.connect.webrtc;

import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 Adapter between Connect and ConnectApplicationServer events - is an event queue that periodically POSTs event data to a ConnectApplicationServer instance
 */
public class CASEventQueue extends Thread {
    final static Logger logger = LogManager.getLogger(CASEventQueue.class);
    
    /**
     * number of times we retry an established channel event if there is no CAS URL associated with the channel yet
     */
    private static final int MAX_CHANNEL_WITH_NO_URL_RETRY_COUNT = 5;

    
    
    //events waiting to be sent
    private static final ConcurrentLinkedQueue<QueuedCASEvent> toSendQueue = new ConcurrentLinkedQueue<QueuedCASEvent>();
    /**
     * This flag is cleared by shutdown or when the thread exits, and nothing sets it back. After
     * that, sendEvent silently drops every event.
     */
    private volatile static boolean isRunning = true;
    private CASEventQueue() {
        setName("CAS-event-queue");
    }
    
    private static CASEventQueue instance = null;
    private static final Object synchro = new Object();
    
    /**
     * This compareAndSet guard ensures only the first sendEvent call runs startup. After a
     * shutdown the flag stays true, so the thread is never restarted.
     */
    private static AtomicBoolean queueIsStarted = new AtomicBoolean(false);
    
    /**
     * Number of sendEvent calls over which the minimum busy sender thread count is tracked for logging
     */
    private static final int BUSY_THREAD_MIN_OVER_N = 20;
    
    /**
     * Called only by the first caller that wins the queueIsStarted compareAndSet, so it does not
     * need a lock of its own.
     */
    private static void startup() {
        if (instance == null) {
            instance = new CASEventQueue();
            instance.start();
        }
        else {
            logger.info("instance already running");
        }
    }
    
    /**
     * Interrupting the thread makes a sleep or wait throw. Its run loop then sees isRunning false
     * and exits. Any events still queued are left unsent.
     */
    public synchronized static void shutdown() {
        isRunning = false;
        if ( instance != null ) {
            logger.info("shutting down ConnectApplicationServerEventQueue");
            instance.interrupt();
            instance = null;
        }
    }
    
    /**
     * Puts events back on the send queue so they can be retried.
     * 
     * @param events
     */
    static void addEventsForPotentialRetry(Collection<QueuedCASEvent> events) {
        toSendQueue.addAll(events);
    }
    
    
    /**
     * These counters track the lowest busy-sender count seen over BUSY_THREAD_MIN_OVER_N
     * backlogged sends. The result is used only for the backlog log line.
     */
    private static AtomicInteger busyThreadRollingCount = new AtomicInteger(0);
    private static AtomicInteger busyThreadCountRollingMin = new AtomicInteger(Integer.MAX_VALUE);
    private static AtomicInteger busyThreadCountLastMin = new AtomicInteger(0);
    /**
     * Only close HTTPClient connections every this many seconds
     */
    private static final long CLOSE_EXPIRED_HTTP_CONNECTIONS_EVERY_SECONDS = 60l;
    /**
     * This holds the deadline for the next closeExpiredConnections call, set 60 000 ms after class
     * load and then after each run.
     */
    private static AtomicLong nextCloseExpiredConnectionsTime = new AtomicLong(System.currentTimeMillis() + CLOSE_EXPIRED_HTTP_CONNECTIONS_EVERY_SECONDS * 1000);
    
    /**
     * The eventObject map is modified in place: zoneId, eventId, channelTicket and timestamp
     * overwrite any keys the caller set. Events are dropped silently when WebRTC features are off
     * or the queue has been shut down.
     */
    private static void sendEvent(QueuedCASEvent.Routing routing, String channelTicket, String eventId, Map<String, String> eventObject) {
        if (ConfigProperty.enableWebRTCFeatures && isRunning) {
            if (queueIsStarted.compareAndSet(false, true)) {
                //if we get here then the queue wasn't running before, so start up the thread
                startup();
            }
            
            eventObject.put("zoneId", Long.toString(ConfigProperty.builderZone));
            eventObject.put("eventId", eventId);
            eventObject.put("channelTicket", channelTicket);
            eventObject.put("timestamp", CASEventManager.getISO8601Date());
            QueuedCASEvent event = new QueuedCASEvent(routing, channelTicket, eventObject);
            
            // The rolling busy-thread statistics are updated only when a backlog already exists.
            if ( ! toSendQueue.isEmpty() ) {
                //this is not thread safe but we don't care, it's a logging statement
                int currentBusyThreadcount = CASEventSender.busyThreadCount.get();
                busyThreadCountRollingMin.getAndUpdate(x -> Math.min(x, currentBusyThreadcount));
                // When the count passes the window size, the rolling min is published as the last
                // min and the window is reset. The lock plus the MAX_VALUE check stop two threads
                // from both publishing and resetting.
                if (busyThreadRollingCount.incrementAndGet() >= BUSY_THREAD_MIN_OVER_N) {
                    //if the current min is set then move it to the last min counter
                    //then reset the rollup counter to 0, and the rollup min counter to Integer.MAX_VALUE
                    synchronized(busyThreadCountLastMin) {
                        int currentMin = busyThreadCountRollingMin.get();
                        //check again in case another thread already reset the counters
                        if ( currentMin != Integer.MAX_VALUE ) {
                            busyThreadCountLastMin.set(currentMin);
                            busyThreadRollingCount.set(0);
                            busyThreadCountRollingMin.set(Integer.MAX_VALUE);
                        }
                    }
                }
                // The +1 counts the event about to be added below.
                logger.info("CASEventQueue.toSendQueue has {} entries; current busy CasEventSender threads: {}, last min busy threads {}, last threadPool size: {}", toSendQueue.size()+1, currentBusyThreadcount, busyThreadCountLastMin.get(), CASEventSenderThreadPool.lastPoolSize.get());
            }
            
            //check to see if we should call closeExpiredConnections
            long closeExpiredTime = nextCloseExpiredConnectionsTime.get();
            if ( System.currentTimeMillis() >= closeExpiredTime ) {
                // Only the thread whose compareAndSet moves the deadline runs the cleanup, so
                // connections are closed at most once per interval no matter how many senders race
                // here.
                if ( nextCloseExpiredConnectionsTime.compareAndSet(closeExpiredTime, System.currentTimeMillis() + CLOSE_EXPIRED_HTTP_CONNECTIONS_EVERY_SECONDS * 1000)) {
                    try {
                        logger.info("closing any expired HTTPClient connections...");
                        CASEventSenderThreadPool.closeExpiredConnections();
                    }
                    catch(Throwable e) {
                        //a failure here must not stop the event from being queued
                        logger.error("ignoring exception closing expired http connections", e);
                    }
                }
            }
            
            logger.info("sending CAS event: {}", event);
            // The event is queued before the notify so that the woken worker finds it. The notify
            // cuts short the worker's wait of up to 100 ms.
            toSendQueue.add(event);
            
            synchronized(synchro) {
                synchro.notify();
            }
        }
    }
    
    public static void sendCASNonWebRTCAnalyticsEvent(Long accountId, Long scoId, String analyticsEventId) {
        Map<String, String> props = new HashMap<String,String>();
        if ( accountId != null ) {
            props.put("accountId", Long.toString(accountId));
        }
        if ( scoId != null ) {
            props.put("scoId", Long.toString(scoId));
        }
        sendCASNonWebRTCAnalyticsEvent(analyticsEventId, props);
    }

    
    /**
     * The caller's props map is modified, and sendEvent adds further keys to it. Pass a fresh,
     * mutable map.
     */
    public static void sendCASNonWebRTCAnalyticsEvent(String analyticsEventId, Map<String, String> props) {
        props.put("analyticsEventId", analyticsEventId);
        sendEvent(QueuedCASEvent.Routing.USE_DISCOVERY_URLS, "none", "noChannelTicketAnalytics", props);
    }
    
    /**
     * Sends an analytics event for a principal in an account
     * 
     * @param accountId
     * @param principalId
     * @param analyticsEventId
     */
    public static void sentCASAnalyticsPrincipalEvent(long accountId, long principalId, String analyticsEventId) {
        Map<String, String> props = new HashMap<String,String>();
        props.put("accountId", Long.toString(accountId));
        props.put("principalId", Long.toString(principalId));
        sendCASNonWebRTCAnalyticsEvent(analyticsEventId, props);
    }
    
    /**
     * Send Meeting Start record
     * <p>
     * The sco data sent includes
     * <ul>
     * <li>scoId
     * <li>name
     * <li>path
     * <li>version
     * <li>icon
     * <li>folder
     * </ul>
     * 
     * @param channelTicket
     * @param account
     * @param sco
     * @param dateCreated
     * @param isLargeMeeting
     * @param isDedicatedMiniClusterWebinar
     */
    public static void sendMeetingStartEvent(String channelTicket, Row account, Row sco, Date dateCreated, boolean isLargeMeeting, boolean isDedicatedMiniClusterWebinar) {
        Map<String, String> obj = new HashMap<String, String>();
        
        try {
            // A failure on any field skips the remaining account fields but still sends the event.
            obj.put("accountId", account.getString(Account.ID));
            obj.put("accountDomain", account.getString(Account.DOMAIN_NAME));
            obj.put("accountName", account.getString(Account.NAME));
            obj.put("accountType", account.getString(Account.TYPE));            
            obj.put("accountDateCreated", CASEventManager.getISO8601Date(account.getDate(Account.DATE_CREATED)));            
            // This flag is true only when forced recordings are not disabled by config, archiving
            // is disabled for the account, and the forced-archive feature is not disabled.
            obj.put("forceRecordings", Boolean.toString(!ConfigProperty.meetingForcedRecordingsDisabled && FeatureManager.isDisabled(account.getId(Account.ID),AccountFeature.FEATURE_ARCHIVE) && !FeatureManager.isDisabled(account.getId(Account.ID),AccountFeature.FEATURE_ARCHIVE_FORCE)) );
        }
        catch(Throwable e){
            logger.warn("ignoring exception putting account details", e);
        }
        
        try {
            obj.put("scoId",sco.getString(Sco.ID));
            obj.put("name",sco.getString(Sco.NAME));
            obj.put("path",sco.getString(Sco.URL));
            obj.put("version",sco.getString(Sco.VERSION));
            obj.put("icon",sco.getString(Sco.ICON));
            obj.put("folder",sco.getString(Sco.FOLDER_ID));            
            obj.put("scoDateCreated", CASEventManager.getISO8601Date(sco.getDate(Sco.DATE_CREATED)));           
            obj.put("isLargeMeeting", Boolean.toString(isLargeMeeting));
            obj.put("isDedicatedMiniClusterWebinar", Boolean.toString(ConfigProperty.enableVeryLargeSeminarResourceReservation && isDedicatedMiniClusterWebinar));
            if (ConfigProperty.enableLivekitForCluster && sco.contains(FieldName.AF_USE_LK_AUDIO_VIDEO)) {
                String isLkEnabled = sco.getString(FieldName.AF_USE_LK_AUDIO_VIDEO);
                obj.put("isLkEnabled", isLkEnabled);
            }
            obj.put("jwtSupport", ConfigProperty.webrtcEnableCasJwt ? "true" : "false");
        }
        catch(Throwable e){
            logger.warn("ignoring exception putting sco details", e);
        }
        
        // This line is outside the try blocks, so a null dateCreated throws to the caller and the
        // event is never sent.
        obj.put("dateCreated", CASEventManager.getISO8601Date(dateCreated));
        
        sendEvent(QueuedCASEvent.Routing.USE_DISCOVERY_URLS, channelTicket, "startMeeting", obj);
    }
    
    public static void sendEstablishedChannelEvent(String channelTicket, String eventId, Map<String,String> properties) {
        sendEvent(QueuedCASEvent.Routing.ESTABLISHED_CHANNEL, channelTicket, eventId, properties);
    }
    
    public static void sendEstablishedChannelEvent(String channelTicket, String eventId) {
        sendEvent(QueuedCASEvent.Routing.ESTABLISHED_CHANNEL, channelTicket, eventId, new HashMap<String,String>());
    }

    /**
     * Asks CAS to delete the CAS-delivered recording for the given sco
     * 
     * @param accountId
     * @param scoId
     * @param principalId
     */
    public static void sendCASDeliveredRecordingDeleteEvent(Long accountId, Long scoId, Long principalId) {
        // accountId and scoId must be non-null, or toString throws before anything is queued.
        Map<String, String> scoData = new HashMap<String, String>();
        scoData.put("accountId", accountId.toString());
        scoData.put("scoId", scoId.toString());
        if ( principalId != null ) {
            scoData.put("principalId", principalId.toString());
        }
        CASEventQueue.sendEvent(QueuedCASEvent.Routing.USE_DISCOVERY_URLS, "none", "deleteCASDeliveredRecording", scoData);
    }

    /**
     * Asks CAS to delete a specific version of the CAS-delivered recording for the given sco
     * 
     * @param accountId
     * @param scoId
     * @param version
     */
    public static void sendCASEditRecordingVersionDeleteEvent(Long accountId, Long scoId, Long version) {
        Map<String, String> scoData = new HashMap<String, String>();
        scoData.put("accountId", accountId.toString());
        scoData.put("scoId", scoId.toString());
        scoData.put("version", version.toString());

        CASEventQueue.sendEvent(QueuedCASEvent.Routing.USE_DISCOVERY_URLS, "none" ,"deleteVersionCASDeliveredRecording", scoData);
    }
    
    public static void sendCASReplaceRecordingEvent(Map<String, String> replaceData) {
        CASEventQueue.sendEvent(QueuedCASEvent.Routing.USE_DISCOVERY_URLS, "none", "replaceRecording", replaceData);
    }
    
    public static void sendRecordingEditJobComplete(Long zoneId, Long accountId, Long scoId, String lastRecInstance, Boolean isCasDeliveredRecording) {
        Map<String, String> scoData = new HashMap<String, String>();
        scoData.put("zoneId", zoneId.toString());
        scoData.put("recordingAccountId", accountId.toString());
        scoData.put("recordingScoId", scoId.toString());
        scoData.put("lastRecInstance", lastRecInstance);
        scoData.put("isCasDeliveredRecording", isCasDeliveredRecording.toString());

        CASEventQueue.sendEvent(QueuedCASEvent.Routing.USE_DISCOVERY_URLS, "none", "editRecordingJobComplete", scoData);
    }

    public static void sendRecordingEditRequest(Map<String, String> editData) {
        CASEventQueue.sendEvent(QueuedCASEvent.Routing.USE_DISCOVERY_URLS, "none", "editRecording", editData);
    }

    public static void sendRecordingUploadUrlRequest(Map<String, String> reqData) {
        CASEventQueue.sendEvent(QueuedCASEvent.Routing.USE_DISCOVERY_URLS, "none", "recordingUploadUrl", reqData);
    }

    /**
     * This sends the same eventId as sendCASDeliveredRecordingDeleteEvent, so CAS receives a
     * revert request as a delete.
     */
    public static void sendRevertRecordingEventRequest(Long accountId, Long scoId, Long principalId) {
        Map<String, String> scoData = new HashMap<String, String>();
        scoData.put("accountId", accountId.toString());
        scoData.put("scoId", scoId.toString());
        if ( principalId != null ) {
            scoData.put("principalId", principalId.toString());
        }
        CASEventQueue.sendEvent(QueuedCASEvent.Routing.USE_DISCOVERY_URLS, "none", "deleteCASDeliveredRecording", scoData);
    }

    @Override
    public void run() {
        try {
            logger.info("starting...");
            
            //counts consecutive loops that had to put rejected events back
            int rejectedEventsAddedBackCountForLogging = 0;
            while ( isRunning ) {
                try {
                    //don't do anything unless WebRTC features are enabled
                    if (ConfigProperty.enableWebRTCFeatures && ! toSendQueue.isEmpty()) {
                        //then send to CAS at established_channel or discovery URL
                        
                        CASEventSenderThreadPool threadPool = CASEventSenderThreadPool.getInstance();
                        
                        //first create a map of urls to CasEventSender objects that will contain all events with a given url in them
                        Map<String, CASEventSender> eventSenders = new HashMap<String, CASEventSender>();
                        List<QueuedCASEvent> rejectedEvents = new LinkedList<QueuedCASEvent>();
                        
                        // A single context is shared by all lookups in one drain pass and is
                        // closed in the finally block.
                        Context ctx = new Context("cas-event-sender", ConfigProperty.cacheFetch);
                        
                        try {
                            QueuedCASEvent event = null;
                            while ( (event = toSendQueue.poll()) != null ) {                    
                                try {
                                    
                                    //skip expired events
                                    if (event.hasExpired()) {
                                        logger.warn("dropping expired event: " + event);
                                        continue;
                                    }
                                    
                                    // A previously URL-less event waits here until its backoff
                                    // time has passed.
                                    if ( event.establishedChannelWithNoUrlCount > 0 && System.currentTimeMillis() <= event.sendAfterTime) {
                                        //then this channel ticket didn't have a CAS url yet, and we're still waiting for it, do not send yet
                                        rejectedEvents.add(event);
                                        continue;
                                    }
                                    
                                    String urlKey = null;
                                    //route and send the event to the correct URL
                                    switch (event.routingType) {
                                        case USE_DISCOVERY_URLS:
                                            //send to ConnectApplicationServer at a discovery based CAS URL, we can check the CAS url wrapper now
                                            CASUrlWrapper discoveryUrl = CASUrlWrapper.getBestDiscoveryUrl();
                                            
                                            // When the discovery URL is throttled, the event is
                                            // deferred rather than dropped.
                                            if ( discoveryUrl.millisecondsUntilPostAllowed() > 0 ) {
                                                //this URL is blocked right now, put it back and continue
                                                rejectedEvents.add(event);
                                                continue;
                                            }
                                            // A null key groups every discovery-routed event into
                                            // one sender. The URL is chosen again when the sender
                                            // is submitted.
                                            urlKey = null;
                                            break;
                                            
                                        case ESTABLISHED_CHANNEL:
                                            //send to ConnectApplicationServer at an estblished_channel discovered URL
                                            try {
                                                //lookup the associated CAS URL, can use cached data here
                                                String url = ConnectApplicationServerDAL.getCASServerUrlForChannelTicket(ctx,event.channelTicket);
                                                
                                                if (url == null) {
                                                    //then for some reason Connect didn't get the URL from CAS in time or never got anything back for the channel (maybe there are no webRTC servers in the region, maybe ConnectApplicationServerDAL got an error response from CAS)
                                                    
                                                    //then we can re-enqueue this event and make it wait
                                                    if (event.establishedChannelWithNoUrlCount < MAX_CHANNEL_WITH_NO_URL_RETRY_COUNT) {
                                                        //apply a truncated binary exponential backoff based on the number of attempts so far
                                                        event.sendAfterTime = System.currentTimeMillis() + ( ConfigProperty.webRTCCASEventRetryDelayMillisForEventsWithNoCASURL * (int)Math.pow(2, event.establishedChannelWithNoUrlCount++) );
                                                        // This is attempt n of
                                                        // MAX_CHANNEL_WITH_NO_URL_RETRY_COUNT. The delay
                                                        // doubles each time: with a 1000 ms base the waits
                                                        // are 1000, 2000, 4000, 8000 and 16000 ms, and the
                                                        // event is then dropped.
                                                        logger.info("there's no URL yet for this channel ticket: " + event.channelTicket+"\nattempt "+event.establishedChannelWithNoUrlCount+", will try after: " + new Date(event.sendAfterTime));
                                                        rejectedEvents.add(event);
                                                        continue;
                                                    }
                                                    else {
                                                        logger.warn(event.establishedChannelWithNoUrlCount + " strikes and you're out (last strike was at " + new Date(event.sendAfterTime)+" -- this event is now lost: " + event);
                                                        //just move on and discard this event
                                                        continue;
                                                    }
                                                }
                                                    
                                                CASUrlWrapper urlWrapper = CASUrlWrapper.getUrlWrapper(url);
                                                
                                                if ( urlWrapper.millisecondsUntilPostAllowed() > 0 ) {
                                                    //this URL is blocked right now, put it back and continue
                                                    rejectedEvents.add(event);
                                                    continue;
                                                }
                                                urlKey = url;
                                            }
                                            catch(StatusException.NoData e) {
                                                // After this log, urlKey stays null, so the event
                                                // falls through to the discovery-URL sender.
                                                logger.error("invalid channel ticket: " + event.channelTicket + ", this shouldn't really EVER happen");
                                            }
                                            break;
                                            
                                        default:
                                            // This throw is caught by the per-event handler, so
                                            // only this event is lost.
                                            throw new Exception("unhandled routing type! " + event.routingType);
                                    }
                                    
                                    //get the corresponding event sender for this string key
                                    CASEventSender sender = eventSenders.get(urlKey);
                                    if ( sender == null ) {
                                        //then this is the first time we've used this CAS URL, create a new event sender for this CAS URL
                                        sender = new CASEventSender(urlKey);
                                        eventSenders.put(urlKey, sender);
                                    }
                                    sender.addEvent(event);
                                    
                                    //check to see if we're full on this sender
                                    if (sender.eventCount() >= ConfigProperty.webRTCCASMaxEventsInOnePost) {
                                        //this sender is full, so let's get it sent off
                                        threadPool.postData(sender);
                                        
                                        //we no longer need this sender since it has been posted off
                                        eventSenders.remove(urlKey);
                                    }
                                    
                                }
                                catch(Throwable e) {
                                    //log this but don't stop processing of other events
                                    logger.error("error processing CAS event {}", event, e);
                                }
                            }
                        }
                        finally {
                            ctx.close();
                        }
                        
                        //now go through and submit all possible event senders to the threadpool
                        for (CASEventSender sender : eventSenders.values() ) {
                            String url = sender.casUrl;

                            CASUrlWrapper urlWrapper;
                            // A null casUrl marks the discovery-routed sender. The best discovery
                            // URL can change between queuing and this check.
                            if (url == null) {
                                urlWrapper = CASUrlWrapper.getBestDiscoveryUrl();
                            }
                            else {
                                urlWrapper = CASUrlWrapper.getUrlWrapper(url);                        
                            }
                            
                            // If the URL is throttled, the sender's events are re-queued instead
                            // of posted.
                            if ( urlWrapper.millisecondsUntilPostAllowed() <= 0 ) {
                                //done!
                                threadPool.postData(sender);
                            }
                            else {
                                //then this event cannot be sent so add it to the rejected events list
                                rejectedEvents.addAll(sender.getAllEvents());
                            }
                        }
                            
                        //add the rejected events back to process in the next run loop
                        if ( ! rejectedEvents.isEmpty() ) {
                            if ( ++rejectedEventsAddedBackCountForLogging > 100 ) {
                                logger.warn("we have " + rejectedEvents.size() + " rejected events to add back for reprocessing; sleeping for 10 ms to prevent a tight loop; we've done this " +rejectedEventsAddedBackCountForLogging+ " times in a row");
                                rejectedEventsAddedBackCountForLogging = 0;
                            }
                            //don't add rejected events right back in, wait briefly to avoid a tight loop
                            Thread.sleep(10);
                            toSendQueue.addAll(rejectedEvents);
                        }
                        else {
                            //if we successfully dispatched all the events, reset this debug counter
                            rejectedEventsAddedBackCountForLogging = 0;
                        }
                    }
                    
                    // The emptiness check and the wait share the lock that sendEvent uses to
                    // notify, so a notify cannot slip in between them. The timeout also re-checks
                    // deferred events about every 100 ms.
                    synchronized(synchro) {
                        if (toSendQueue.isEmpty()) {
                            //wait briefly for new events to be queued
                            synchro.wait(100);
                        }       
                    }
                }
                catch(Throwable e) {
                    //something has gone terribly wrong - force a 100ms delay in the event of a tight loop in the exception path
                    logger.error("error in ConnectApplicationServerEventQueue run loop!", e);
                    logger.info("sleeping for 100 ms to avoid thrashing");
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException e2) {
                        logger.info("interrupted while sleeping, exiting");
                        isRunning = false;
                    }
                }
            }
            
            logger.info("thread exiting");            
        }
        finally {
            // Guarantees sendEvent stops queuing once the worker is gone, even if it died from an
            // uncaught error.
            isRunning = false;
        }
    }

}
