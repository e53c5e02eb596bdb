/*
 * Bridges a local RTMP server and this server's action dispatcher. A registry service connection
 * reports host health, and one Connection per meeting or player app instance carries incoming
 * "action" calls into Context.dispatch and outgoing messages back to the instance. onRequest
 * creates each Connection together with a PendingConnection. meetingLoaded marks that pending
 * entry complete, and the static sendMessage waits on it before calling out. Both static maps are
 * keyed by lowercase app instance, shared across threads, and emptied as connections close. init
 * must run at startup, and shutdown sets the flag that stops reconnect attempts.
 */
package com.lanvadex.airspeed.rtmp;

import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.webrtc.CASEventQueue;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.chat.TranscriptManager;
import com.lanvadex.breeze.log.ThreadLogger;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.client.SyncNetConnection;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnResultHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.StatusInfo;
import com.lanvadex.fcs.util.Connector;
import com.lanvadex.fcs.util.ThreadPool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;

/**
 * The singleton is the sink of the registry service connection, so that connection's status
 * events, ping results and onRequest calls arrive here; ping and allowConnections also build
 * throwaway instances for the same callbacks.
 */
public class RTMPHandler implements OnStatusHandler, OnRemoteCallHandler, OnResultHandler {
    private static final Logger logger = LogManager.getLogger(RTMPHandler.class);

    /**
     * These two values are compared in action's catch block with the SQLState and vendor error
     * code of an SQLException cause, to report the subcode "sql-lock-timeout".
     */
    private static final String ODBC_ERROR_CODE = "HY000";
    private static final int LOCK_REQUEST_TIMEOUT_ERROR_CODE = 1222;

    /**
     * Set to true only after a successful connect has recorded status "A". It goes false on
     * connect failure, on a registration error, or when ping finds the last successful ping too
     * old.
     */
    private static boolean m_fcsIsAlive = false;
    /**
     * -1 means no connect has succeeded yet, so ping returns at once. Each successful connect and
     * each ping result stamps the current time here.
     */
    private static long m_lastPing = -1;
    /**
     * While false, onRequest only records requests in m_blockedConnections; allowConnections(true)
     * opens the gate and replays them.
     */
    private static boolean m_allowIncomingConnections = false;

    /**
     * Set by shutdown. It suppresses reconnect in onStatus and the stale-ping check in ping, and
     * it switches closeMeetingSession to auto-cleanup.
     */
    private static boolean m_shuttingDown = false;
    /**
     * True only while init runs, which is the one window in which onRequest turns away meetings
     * listed in failedMeetings.
     */
    private static boolean m_startingUp = false;

    /**
     * Maps a blocked request's RTMP URI to its service name; a repeated URI overwrites the entry,
     * so each URI is replayed once.
     */
    private static Map<String, String> m_blockedConnections = Collections.synchronizedMap(new HashMap<>());

    /**
     * onRequest looks for these names in the request URI and keeps the URI from the name onward as
     * the app instance. The two flv names skip the duplicate wait and the session close.
     */
    private static final String MEETING_APP_NAME = "meetingas3app";
    private static final String FLV_APP_NAME = "flvplayeras3app";
    private static final String FLV_OLD_APP_NAME = "flvplayerapp";

    /**
     * Length of one wait in sendMessage. With meetingConnectionTimeoutTries = 3, a caller waits at
     * most 3 × 10 s = 30 s for meetingLoaded.
     */
    private static final int INSTANCE_LAUNCH_TIMEOUT = 10 * 1000; //10 seconds
    /**
     * Together these bound the duplicate-connection loop in onRequest to 60 checks of up to 1 s
     * each, roughly one minute.
     */
    private static final int DUPLICATE_SVC_CONNECTION_CHECKS = 60;
    private static final int DUPLICATE_SVC_CONNECTION_WAIT_TIME = 1 * 1000;

    /**
     * App instance key, then the hex identity hash of a Connection, then the Connection. An inner
     * map can hold several entries, as flv player instances can.
     */
    private static Map<String, Map> m_connections = Collections.synchronizedMap(new HashMap<>());
    /**
     * App instance key, then a hex hash key, then a PendingConnection. Entries come from
     * onRequest, or from sendMessage when it starts a wakeup.
     */
    private static Map<String, Map> m_pendingConnections = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds "/accountId/scoId" paths of meetings the database marks failed for this host; init
     * fills it and onRequest compares it with the path after the meeting app name.
     */
    private static List<String> failedMeetings = new ArrayList<>();

    /**
     * signals that a meeting is fully loaded and ready to be used
     */
    private static class PendingConnection {
        /**
         * Written by meetingLoaded and read by sendMessage's wait loop, both while holding this
         * object's monitor, so the notifyAll wakeup is not missed.
         */
        private boolean m_connectionComplete;
        /**
         * Reported by isForceConnectedOnHost, which looks only at the first entry of an instance's
         * map.
         */
        boolean m_forceConnect = false;
        /**
         * Marks entries that sendMessage creates before any Connection exists; onRequest hands
         * such an entry's key to the arriving Connection instead of adding a new one.
         */
        boolean m_isWakeup = false;

        private PendingConnection(boolean forceConnect, boolean isWakeup) {
            m_forceConnect = forceConnect;
            m_isWakeup = isWakeup;
        }

        private PendingConnection(boolean forceConnect) {
            m_forceConnect = forceConnect;
        }

        public void setForceConnect(boolean forceConnect) {
            m_forceConnect = forceConnect;
        }
    }

    /**
     * Connection to "registry/BreezeAPI" on the local server. register replaces it on every call,
     * and ping issues its "ping" call on it.
     */
    private static NetConnection m_serviceConn = null;
    private static RTMPHandler handler = null;

    private RTMPHandler() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static RTMPHandler getInstance() {
        if (handler == null) {
            handler = new RTMPHandler();
        }
        return handler;
    }

    /**
     * One client connection from this server to an app instance. The instance calls action and
     * meetingLoaded on it, and sendMessage pushes calls back over it.
     */
    public static class Connection implements OnStatusHandler, OnRemoteCallHandler {
        /**
         * "none" is the channel-ticket value that means no WebRTC channel, so only a non-null
         * value other than "none" counts.
         */
        private final boolean isWebRTCMeeting() {
            return m_channelTicket != null && !m_channelTicket.equals("none");
        }

        SyncNetConnection m_nc = null;
        String m_appInst = null;
        String m_scoId = null;
        String m_appInstInfo = null;
        String m_channelTicket = null;
        String m_casClientApiUrl = null;
        /**
         * Connect start time, used to report the connection's age in whole seconds in the access
         * log.
         */
        long m_startTime;
        boolean m_isWakeup;
        /**
         * Key of the PendingConnection paired with this Connection. onRequest sets it,
         * meetingLoaded looks the entry up with it, and onStatus removes the entry with it.
         */
        String pc_key = null;
        /**
         * Time of the last database lookup for the CAS client URL; compareAndSet on it lets only
         * one thread run that lookup per interval.
         */
        private AtomicLong lastCasClientUrlCheck = new AtomicLong(0);
        private static final long MIN_INTERVAL_IN_MS_BETWEEN_CAS_CLIENT_URL_CHECKS = 500;

        /**
         * Create a service connection
         */
        private Connection(String appInst, boolean isWakeup) throws Exception {
            // The constructor fills the logging description, and for WebRTC meetings the channel
            // ticket and CAS URL, then starts connecting. Status arrives later through onStatus.
            m_appInst = appInst;
            m_isWakeup = isWakeup;

            // The sco id is the segment after the last '/', e.g. "meetingas3app/7/12345" gives
            // "12345".
            m_scoId = m_appInst.substring(m_appInst.lastIndexOf("/") + 1);

            Context ctx = null;
            // Only meeting instances whose sco id does not start with '-' get a database lookup;
            // all others just log the instance name.
            if (m_appInst.startsWith("meeting")) {
                if (m_scoId.startsWith("-")) {
                    m_appInstInfo = "RTMP " + m_appInst;
                } else {
                    try {
                        ctx = new Context("connection-start");
                        Row scoInfo = CoreDAL.getScoInfoById(ctx, m_scoId);
                        // Errors in the channel-ticket lookup are logged and swallowed, so the
                        // meeting still connects as a non-WebRTC one when m_channelTicket stays
                        // null.
                        if (ConfigProperty.enableWebRTCFeatures) {
                            try {
                                m_channelTicket = ConnectApplicationServerDAL.getChannelTicketForAssetId(ctx, scoInfo.getId("asset-id"));

                                if (isWebRTCMeeting()) {
                                    m_casClientApiUrl = ConnectApplicationServerDAL.getCASClientUrlForAssetId(ctx, scoInfo.getId("asset-id"));
                                }
                            } catch (Throwable e) {
                                logger.error("error getting channel-ticket", e);
                            }
                        }

                        // Any failure while building this description falls back to the bare
                        // instance name, and the Context is closed in every case.
                        m_appInstInfo = "RTMP " + appInst + " [session=" + scoInfo.getString("asset-id") + "]";
                    } catch (Throwable t) {
                        logger.error("RTMP HANDLER Error fetching information for logging", t);
                        m_appInstInfo = "RTMP " + m_appInst;
                    } finally {
                        if (ctx != null) {
                            ctx.close();
                        }
                    }
                }
            } else {
                m_appInstInfo = "RTMP " + m_appInst;
            }
            m_startTime = System.currentTimeMillis();
            m_nc = new SyncNetConnection("service");
            m_nc.registerSink(this);
            String url = "rtmp://localhost:" + ConfigProperty.fcsOriginPort + "/" + appInst;

            logger.info("Connecting to fcs app: " + appInst);
            // A wakeup connection presents "wakeup" as its connect argument; every other
            // connection presents the host ticket.
            if (isWakeup) {
                m_nc.connect(url, "wakeup");
            } else {
                m_nc.connect(url, ConfigProperty.hostTicket);
            }

        }

        public void setPCKey(String key) {
            pc_key = key;
        }

        public String getPCKey() {
            return pc_key;
        }

        /**
         * On Closed or Failed this logs the end, ends the meeting session when that applies, and
         * unregisters non-wakeup connections. Any other status code is logged as a service start.
         */
        public void onStatus(StatusInfo info) {
            if (info.code.equals("NetConnection.Connect.Closed") || info.code.equals("NetConnection.Connect.Failed")) {
                Log.access.log("RTMP", "IA_RTMP_SVC_CLOSED", m_appInst, m_appInstInfo, String.valueOf((System.currentTimeMillis() - m_startTime) / 1000), new String[]{m_appInst}, null, null);

                logger.info("RTMP meeting connection closed for fcs app: " + m_appInst);
                // flv player instances never end a meeting session.
                if (!m_appInst.startsWith(FLV_APP_NAME) && !m_appInst.startsWith(FLV_OLD_APP_NAME)) {
                    // Wakeup connections end the session only when ConfigProperty.endWakeupSession
                    // is set.
                    if (!m_isWakeup || ConfigProperty.endWakeupSession) {
                        logger.info("Closing the meeting session in this thread: " + m_appInst);
                        closeMeetingSession(m_scoId, m_channelTicket);
                    } else {

                        logger.info("Not closing the meeting session in this thread, since it is a wakeup connection: " + m_appInst);
                    }
                    logger.info("Disconnected from fcs app: " + m_appInst);
                }

                // Wakeup connections are created in sendMessage without being put into
                // m_connections, so only non-wakeup connections have entries to remove here.
                if (!m_isWakeup) {
                    //remove any connection or pending connections
                    String pc_key = null;
                    // The Connection is removed under the key it was inserted with, its hex
                    // identity hash, and its pending key is kept for the pending-map removal
                    // below.
                    synchronized (m_connections) {
                        Map<String, Connection> c_map = m_connections.get(m_appInst);
                        if (c_map != null) {
                            logger.info("RTMPHandler Removing Connection for key [" + Integer.toHexString(hashCode()) + "]");
                            Connection c = c_map.remove(Integer.toHexString(hashCode()));
                            pc_key = c.getPCKey();
                        }
                        // An empty inner map is dropped, so isActiveOnHost and onRequest's
                        // duplicate loop stop seeing this instance.
                        if (c_map != null && c_map.isEmpty()) {
                            logger.info("RTMPHandler Removing Connection map for app instance [" + m_appInst + "]");
                            m_connections.remove(m_appInst);
                        }

                    }
                    // The pending entry is removed with the key taken from the Connection just
                    // removed; its empty map is then dropped too.
                    synchronized (m_pendingConnections) {
                        Map<String, Connection> pc_map = m_pendingConnections.get(m_appInst);
                        if (pc_map != null) {
                            logger.info("RTMPHandler Removing PendingConnection for key [" + pc_key + "]");
                            pc_map.remove(pc_key);

                        }
                        if (pc_map != null && pc_map.isEmpty()) {
                            logger.info("RTMPHandler Removing PendingConnection map for app instance [" + m_appInst + "]");
                            m_pendingConnections.remove(m_appInst);
                        }
                    }
                }
            } else {
                Log.access.log("RTMP", "IA_RTMP_SVC_START", m_appInst, m_appInstInfo, String.valueOf((System.currentTimeMillis() - m_startTime) / 1000), new String[]{m_appInst}, null, null);
            }
            logger.info(m_appInst + ": " + info.toString());
        }

        /**
         * Remote calls to methods this class does not have are only logged, and null is returned.
         */
        public Object onResolve(String methodName, Object[] args) throws NoSuchMethodException {
            logger.info("onResolve: " + methodName + args);
            return null;
        }

        /**
         * Expose for call through FCS
         *
         * @throws Exception
         */
        public void meetingLoaded(String appInst) throws Exception {
            // Called by the meeting instance once it has loaded. The entry is found by the
            // lowercase instance name and this Connection's pending key; notifyAll then releases
            // sendMessage callers waiting on it. Exceptions are logged, not rethrown.
            try {
                logger.info("NOTIFY meeting loaded: " + appInst);
                PendingConnection pendingCon = null;
                synchronized (m_pendingConnections) {
                    Map<String, PendingConnection> pc_map = m_pendingConnections.get(appInst.toLowerCase());
                    if (pc_map != null) {
                        pendingCon = pc_map.get(getPCKey());
                    }

                    synchronized (pendingCon) {
                        pendingCon.m_connectionComplete = true;
                        pendingCon.notifyAll();
                    }
                }
            } catch (Throwable e) {
                logger.error("Exception thrown", e);
            }
        }

        /**
         * Receives a remote action call as a map, turns it into an ActionRequest, picks a ticket,
         * dispatches it in a new Context and returns the result map with "code" and "subcode".
         * Exceptions become the same code and subcode pair, so the caller always gets a map back.
         */
        public Object action(Object arg) throws Exception {
            long startTime = System.currentTimeMillis();
            long dbQueryTime = 0;
            long dbConnectionGetTime = 0;

            Map retMap = null;
            ActionResponse aresp = new ActionResponse();
            Context ticketCtx = null;
            Map rtmpParams = (Map) arg;

            Map<String, String[]> breezeParams = null;
            String action = (String) rtmpParams.get("action");
            String ticket = null;
            try {
                ActionRequest rq = null;
                // An array under eventObject is read as rows: each element is a map whose values
                // are all turned into strings with String.valueOf.
                if (rtmpParams.get("eventObject") instanceof Object[]) {
                    List<Row> rows = new ArrayList<Row>();
                    Object[] objs = (Object[]) rtmpParams.get("eventObject");
                    for (int i = 0; i < objs.length; i++) {
                        Map rowMap = (Map) objs[i];
                        Row row = Row.emptyRow();
                        Iterator iter2 = rowMap.keySet().iterator();
                        while (iter2.hasNext()) {
                            String key = (String) iter2.next();
                            row.set(key, String.valueOf(rowMap.get(key)));
                        }
                        rows.add(row);
                    }
                    // ticketCtx is still null here; the dispatch Context is created further down,
                    // once the ticket is known.
                    rq = new ActionRequest(Rows.getRows(rows), ticketCtx);
                    breezeParams = rq.getMap();
                } else {
                    breezeParams = new HashMap<String, String[]>();
                    // chat-event-notify passes its map through as it is, so its keys keep
                    // underscores and its values are not converted to string arrays.
                    if (action.equals("chat-event-notify")) {
                        breezeParams = rtmpParams.containsKey("eventObject") ? (Map) rtmpParams.get("eventObject") : rtmpParams;
                    } else {
                        // Other actions are flattened by processArgs, from eventObject when
                        // present and otherwise from the whole argument map.
                        processArgs(breezeParams, rtmpParams.containsKey("eventObject") ? (Map) rtmpParams.get("eventObject") : rtmpParams);
                    }

                    rq = new ActionRequest(breezeParams, ticketCtx);
                }

                // a special action for WebRTC meetings: forwards the event to CAS and
                // reports the CAS client info back to the caller
                if (action.equals("send-cas-event")) {
                    // send-cas-event returns here without any dispatch. The response always
                    // carries hasChannelTicket, plus the CAS client URL and zone id once a URL is
                    // known; errors are only logged.
                    Map<String, String> response = new HashMap<String, String>();
                    try {
                        if (isWebRTCMeeting()) {
                            response.put("hasChannelTicket", "true");

                            if (m_casClientApiUrl == null) {
                                // check to see if there's one in the DB
                                long lastRequestTime = lastCasClientUrlCheck.get();
                                // A lookup runs only when 500 ms have passed since the last one
                                // and this thread wins the compareAndSet. E.g. with two threads at
                                // once, one queries and the other returns without a URL this time.
                                if (System.currentTimeMillis() - lastRequestTime >= MIN_INTERVAL_IN_MS_BETWEEN_CAS_CLIENT_URL_CHECKS && lastCasClientUrlCheck.compareAndSet(lastRequestTime, System.currentTimeMillis())) {
                                    logger.info("we have no CAS client url, checking to see if there's one in the DB now");

                                    Context ctx = new Context("request CAS client url");

                                    try {
                                        m_casClientApiUrl = ConnectApplicationServerDAL.getCASClientUrlForChannelTicket(ctx, m_channelTicket);
                                        logger.info("for channel ticket " + m_channelTicket + ", got casClientApiUrl: " + m_casClientApiUrl);
                                    } finally {
                                        ctx.close();
                                    }
                                }
                            }

                            if (m_casClientApiUrl != null) {
                                response.put("casClientApiUrl", m_casClientApiUrl);
                                response.put("zoneId", Long.toString(ConfigProperty.builderZone));
                            }

                            String eventId = rq.getString("eventId");

                            // A "NOP" event only refreshes the response fields; every other event
                            // id is forwarded to CAS.
                            if (!"NOP".equals(eventId)) {
                                // translate into cas translation and send here
                                Map<String, String> obj = new HashMap();
                                // Every request column except "action" is copied as a string into
                                // the event payload.
                                for (String s : rq.columns()) {
                                    if (!"action".equals(s)) {
                                        obj.put(s, rq.getString(s));
                                    }
                                }

                                CASEventQueue.sendEstablishedChannelEvent(m_channelTicket, rq.getString("eventId"), obj);
                                logger.debug("sent CAS event: " + obj);
                            } else {
                                logger.debug("NOP event, not sending to CAS");
                            }

                        } else {
                            response.put("hasChannelTicket", "false");
                        }
                    } catch (Throwable e) {
                        logger.warn("unexpected exception handling cas event: ", e);
                    }

                    return response;
                }

                // These actions run under the host ticket. Every other action uses caller-ticket
                // when present, otherwise ticket.
                if (action.equals("meeting-register") || action.equals("custom-fields") || action.equals("meeting-initialize") || action.equals("meeting-event-update") || action.equals("get-fmg-service") || action.equals("chat-event-notify")) {
                    ticket = ConfigProperty.hostTicket;
                } else {
                    ticket = rq.contains("caller-ticket") ? rq.getString("caller-ticket") : rq.getString("ticket");
                }


                // for these actions, if we have a channel ticket, add it
                if ((action.equals("meeting-register-recording")
                        || action.equals("register-client")
                        || action.equals("meeting-update-recording-status-pause-resume")
                        || action.equals("validate-user")) && isWebRTCMeeting()) {
                    // Only in WebRTC meetings is the channel ticket added to these four actions.
                    rq.set("channel-ticket", m_channelTicket);
                }

                // for these actions, we need to have the app-instance
                if (action.equals("get-fmg-service") || action.equals("get-telephony-service") || action.equals("get-acts-service")) {
                    // These service lookups need the app instance, so it is added from this
                    // connection.
                    rq.set("app-instance", m_appInst);
                }


                // A reconnect value that fails to parse leaves reconnecting false rather than
                // failing the action.
                boolean reconnecting = false;
                if (rq.contains("reconnect")) {
                    try {
                        reconnecting = rq.getBoolean("reconnect");
                    } catch (StatusException.Invalid.Format ex) {
                        logger.info("Since reconnect was in incorrect format, it is set to:" + reconnecting);
                    }
                }

                logger.info("[" + TextUtil.obfuscateSensitiveData(ticket) + "] GET action: " + action + ", timestamp: " + startTime);


                // Host-ticket calls get a plain Context. Others carry the session parsed from
                // sco-id (e.g. "123;session=abc" gives "abc") and use sco-id, or the host name
                // when it is absent, as the Context's location.
                ticketCtx = ticket.equals(ConfigProperty.hostTicket) ? new Context("RTMPHandler With Host Ticket") : new Context("",
                        parseSession(breezeParams.get("sco-id")), //Find session id for logging message
                        ticket, ConfigProperty.hostName, "", "",
                        rq.contains("sco-id") ? rq.getString("sco-id") : ConfigProperty.hostName,
                        null, true, reconnecting);

                // Queued actions run only after the main dispatch returns, inside the same
                // Context.
                ticketCtx.dispatch(action, rq, aresp);

                ticketCtx.runQueuedActions();

                retMap = aresp.getResultMap();
                ActionResponse.Status status = aresp.getStatus();
                // The status code and subcode are added to the action's own result map.
                retMap.put("code", status.getCode());
                retMap.put("subcode", status.getSubcode());

                boolean logChat = false;
                // logChat is cast to Boolean when present, so a non-Boolean value throws and lands
                // in the catch below.
                if (null != rtmpParams.get("logChat")) {
                    logChat = (Boolean) rtmpParams.get("logChat");
                }
                // The chat text in rtmpParams is replaced only after dispatch, so the action saw
                // the real text and only the access-log copy is masked.
                if (!logChat && action.equals("chat-event-notify")) {
                    rtmpParams.replace("text", "****");
                }

                // Actions whose names start with "log-" write no access-log entry on success.
                if (!action.startsWith("log-")) {
                    Log.access.log(aresp.getStatus().getModuleId(),
                            aresp.getStatus().getLogCode(),
                            ticketCtx.getUserDesc(),
                            m_appInstInfo + ": " + TextUtil.mapToString(rtmpParams),
                            String.valueOf((System.currentTimeMillis() - startTime) / 1000),
                            aresp.getStatus().getCommentParams(),
                            ticketCtx.getDBLogicalIO(),
                            String.valueOf(ticketCtx.getDBRowUpdateCount()));
                }

            } catch (final Throwable t) {
                String message = String.format("Exception %s thrown in RTMPHandler!",
                        t.getMessage());
                logger.warn(message, t);

                // retMap is still null when the failure came before the response was read, so a
                // fresh map is made.
                if (retMap == null) {
                    retMap = new HashMap<>();
                }

                // Any non-StatusException is wrapped as InternalError, so code and subcode always
                // exist.
                StatusException e = t instanceof StatusException ? (StatusException) t : new StatusException.InternalError(t);
                retMap.put("code", e.getCode());
                retMap.put("subcode", e.getSubcode());

                // Quota and not-allowed errors add the extra field that the caller needs to report
                // which limit or field applies.
                if (e instanceof StatusException.NoAccess.NoQuota) {
                    retMap.put("type", ((StatusException.NoAccess.NoQuota) e).getType());
                }
                if (e instanceof StatusException.Invalid.NotAllowed) {
                    retMap.put("field", ((StatusException.Invalid.NotAllowed) e).getField());
                }

                // Report SQL lock request timeouts with a dedicated subcode
                Throwable ex = t.getCause();
                // Only the direct cause is checked; an SQLException nested deeper is not
                // recognized.
                if ((ex != null) && (ex instanceof SQLException)) {
                    String type = ((SQLException) ex).getSQLState();
                    int code = ((SQLException) ex).getErrorCode();

                    if (ODBC_ERROR_CODE.equals(type) && (code == LOCK_REQUEST_TIMEOUT_ERROR_CODE)) {

                        retMap.put("subcode", "sql-lock-timeout");
                    }
                }

                // Failures are access-logged for every action, including "log-" ones, and null is
                // passed for the Context fields when none was created.
                Log.access.log(e.getModuleId(),
                        e.getLogCode(),
                        ticketCtx != null ? ticketCtx.getUserDesc() : null,
                        m_appInstInfo + ": " + TextUtil.mapToString(rtmpParams),
                        String.valueOf((System.currentTimeMillis() - startTime) / 1000),
                        e.getCommentParams(),
                        ticketCtx != null ? ticketCtx.getDBLogicalIO() : null,
                        ticketCtx != null ? String.valueOf(ticketCtx.getDBRowUpdateCount()) : null);

            } finally {
                // DB timings are read before close, because they come from the Context's stats
                // collector.
                if (ticketCtx != null) {
                    dbQueryTime = ticketCtx.getDBStatsCollector().getDBQueryTime();
                    dbConnectionGetTime = ticketCtx.getDBStatsCollector().getDBConnectionTime();

                    ticketCtx.close();
                }
            }
            try {
                // Trace output failures are logged and never change the returned map.
                debugOutput(ticket, action, rtmpParams, retMap, startTime);
            } catch (Throwable t) {
                logger.error("Exception thrown", t);
            }

            logger.info("[" + TextUtil.obfuscateSensitiveData(ticket) + "] DONE" + " total: " + (System.currentTimeMillis() - startTime) + "ms, queries: " + dbQueryTime + "ms, conn: " + dbConnectionGetTime + "ms, timestamp: " + System.currentTimeMillis());

            return retMap;
        }

        /**
         * With blockForReturnVal the call waits for the instance's reply, up to the long or short
         * configured timeout; otherwise it is sent without a result handler and null is returned.
         */
        public Object sendMessage(String action, Object args, boolean blockForReturnVal, boolean isLongTimeout) throws Exception {
            Object returnVal = null;
            long startTime = System.currentTimeMillis();
            logger.info("##########Breeze Live (" + m_appInst + "): sending message " + (args == null ? args : args instanceof Map ? TextUtil.mapToString((Map) args) : args));
            if (blockForReturnVal) {
                returnVal = m_nc.callWait(action, new Object[]{args},
                        isLongTimeout ? ConfigProperty.rtmpLongFunctionTimeOut : ConfigProperty.rtmpFunctionTimeOut);
                debugOutput("no-ticket", action, args, returnVal, startTime);
            } else {
                m_nc.call(action, null, new Object[]{args});
                debugOutput("no-ticket", action, args, null, startTime);
            }
            return returnVal;
        }
    }


    /**
     * Queues a transcript close event when transcripts are enabled, then dispatches
     * meeting-session-end for the sco, with the channel ticket when there is a real one. Every
     * failure is logged at info level and not rethrown.
     */
    public static void closeMeetingSession(String sco, String channelTicket) {
        try {
            Context ctx = new Context("meeting-session-end");

            // During shutdown the Context runs in auto-cleanup mode so the session end does less
            // database work.
            if (m_shuttingDown) {
                //eliminate certain queries, updates in cleanup if we are shutting down
                ctx.setIsAutoCleanup(true);
            }

            try {
                if (!ConfigProperty.meetingChatTranscriptsDisabled) {
                    //write transcript
                    Element chatEventElement = new Element("close");
                    chatEventElement.addContent(new Element(Sco.ID).addContent(sco));
                    chatEventElement.addContent(new Element("timestamp").addContent("" + (new Date()).getTime()));
                    TranscriptManager.chatEventQueue.put(chatEventElement);
                }

                ActionResponse resp = new ActionResponse();
                ActionRequest req = new ActionRequest(new HashMap(), ctx);
                req.set("sco-id", sco);
                if (channelTicket != null && !channelTicket.equals("none")) {
                    req.set("channel-ticket", channelTicket);
                }

                // NoData means no session was active; it is ignored, and the Context is still
                // closed by the finally block.
                ctx.dispatch("meeting-session-end", req, resp);
            } catch (StatusException.NoData e) {
                //Ignore, since this means there was no active session to close
                return;
            } finally {
                ctx.close();
            }
        } catch (Exception e) {
            logger.info("Error closing session for " + sco, e);
        }
    }

    /**
     * Asks the backup host recorded for the sco to end its backup session. The host's ticket and
     * name come from Scheduler, and the call goes out through ClusterHandler. No backup (NoData)
     * is logged and ignored.
     */
    public static void closeBackupMeetingSession(String sco) {
        try {
            Context ctx = new Context("meeting-backup-end");

            try {
                Row hosts = CommServerDAL.getBackupHostId(ctx, sco);
                String backupHost = hosts.getString("backup-host-id");

                ActionRequest cleanupReq = new ActionRequest(new HashMap(), ctx);
                String backupTicket = Scheduler.getHostInfo(backupHost, Host.TICKET);
                String backupName = Scheduler.getHostInfo(backupHost, Host.NAME);

                cleanupReq.set(Sco.ID, sco);
                cleanupReq.set(Host.TICKET, backupTicket);
                ClusterHandler.callAction(ctx, backupName, backupTicket, "meeting-backup-end", cleanupReq);
            } catch (StatusException.NoData e) {
                //Ignore, since this means there was no backup session to clean
                logger.info("No backup session to clean for sco_id=" + sco);
                return;
            } finally {
                ctx.close();
            }
        } catch (Exception e) {
            logger.warn("Error cleaning backup session for sco_id=" + sco, e);
        }
    }

    /*
     * Parses a session from the given sco id.
     */
    private static String parseSession(String[] s) throws Exception {
        // Only the first value of sco-id is examined. 9 is the length of ";session=", e.g.
        // "123;session=abc" gives "abc"; without the marker the result is null.
        if (s != null) {
            int i = s[0].indexOf(";session=");
            if (i >= 0) {
                return s[0].substring(i + 9);
            }
        }

        return null;
    }

    /**
     * Flattens remote arguments into a map of key to string array, turning underscores in keys
     * into hyphens. Single values are repeated to match the longest array at the same map level,
     * e.g. {ids: ["1","2"], type: "x"} gives ids=[1,2] and type=[x,x].
     */
    private static void processArgs(Map map, Object args) {
        if (args instanceof Map) {
            Map mapArgs = (Map) args;
            int maxLength = 1;
            Map<String, String> singleArgs = new HashMap<String, String>();
            Iterator iter = mapArgs.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String breezeKey = checkUppercaseChars(key);
                Object obj = mapArgs.get(key);
                // maxLength starts at 1 so single values in a map without arrays still get a
                // one-element array.
                if (obj instanceof String[]) {
                    String[] values = (String[]) obj;
                    maxLength = Math.max(maxLength, values.length);
                    add(map, breezeKey, values);
                } else if (obj instanceof List) {
                    String[] values = new String[((List) obj).size()];
                    maxLength = Math.max(maxLength, values.length);
                    int index = 0;
                    Iterator iter2 = ((List) obj).iterator();
                    while (iter2.hasNext()) {
                        values[index++] = String.valueOf(iter2.next());
                    }
                    add(map, breezeKey, values);
                } else if (obj instanceof Map) {
                    // A nested map is merged into the same target map with its own maxLength, and
                    // its keys sit at the top level.
                    processArgs(map, obj);
                } else {
                    singleArgs.put(breezeKey, String.valueOf(obj));
                }
            }
            // Single values are added after the loop, once maxLength covers every array at this
            // level.
            Iterator<String> iter1 = singleArgs.keySet().iterator();
            while (iter1.hasNext()) {
                String breezeKey = iter1.next();
                String value = singleArgs.get(breezeKey);
                String[] values = new String[maxLength];
                for (int i = 0; i < maxLength; i++) {
                    values[i] = value;
                }
                add(map, breezeKey, values);
            }
        } else if (args instanceof List) {
            List listArgs = (List) args;
            Iterator iter = listArgs.iterator();
            while (iter.hasNext()) {
                processArgs(map, iter.next());
            }
        } else {
            logger.error("Invalid Remoting Argument: " + args);
        }
    }

    /**
     * Appends values to any existing array under the key, e.g. existing [a] plus [b, c] gives [a,
     * b, c]; a missing key stores the given array itself.
     */
    private static void add(Map map, String key, String[] values) {
        String[] v = (String[]) map.get(key);
        if (null == v) {
            map.put(key, values);
        } else {
            String[] vcopy = new String[v.length + values.length];
            System.arraycopy(v, 0, vcopy, 0, v.length);
            for (int i = v.length; i < vcopy.length; i++) {
                vcopy[i] = values[i - v.length];
            }
            map.put(key, vcopy);
        }
    }

    /**
     * Replaces each underscore with a hyphen and leaves every other character, case included,
     * unchanged, e.g. "sco_id" becomes "sco-id".
     */
    private static String checkUppercaseChars(String s) {
        char[] keyChars = s.toCharArray();
        StringBuilder keyBuf = new StringBuilder();
        for (int i = 0; i < keyChars.length; i++) {
            if (keyChars[i] == '_') {
                keyBuf.append('-');
            } else {
                keyBuf.append(keyChars[i]);
            }
        }

        return keyBuf.toString();
    }

    /**
     * The startup order is: record failed meetings, validate the RTMP sequences, register the
     * service connection, open the gate, optionally wait for meetings to reconnect, then end this
     * host's sessions. A bad sequence throws before anything is registered.
     */
    public static void init(Context ctx) throws Exception {
        m_startingUp = true;


        //Get list of meetings marked failed for this host
        Rows FailedMeetingSCOs = CommServerDAL.getFailedSessionsByHost(ctx, ConfigProperty.hostId);
        for (Iterator<Row> i = FailedMeetingSCOs.iterator(); i.hasNext(); ) {
            Row sco = i.next();
            logger.debug("Found " + sco.getId(Sco.ID).getDatabaseId() + " marked failed in DB for this host");
            // Builds "/accountId/scoId", the same form as the path that onRequest cuts from the
            // URI after the meeting app name.
            String appInst = "/" + sco.getId(Sco.ACCOUNT_ID).getDatabaseId() + "/" + sco.getId(Sco.ID).getDatabaseId();

            if (!failedMeetings.contains(appInst)) {
                failedMeetings.add(appInst);
                logger.debug("Adding " + appInst + " to failedMeetings");
            } else {
                logger.debug("Skipping " + appInst + " as it already exists in failedMeetings");
            }
        }


        // Tokens are split on ',' and '?', and each must end in '/'; e.g. "a/,b" fails on "b".
        StringTokenizer tokens = new StringTokenizer(ConfigProperty.rtmpSequence, ",?");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (!token.endsWith("/")) {
                logger.info("RTMPHandler " + token + " missing trailing '/' in RTMP_SEQUENCE");
                throw new StatusException.Invalid.Format("RTMP_SEQUENCE", 0);
            }
        }

        tokens = new StringTokenizer(ConfigProperty.rtmpsSequence, ",?");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (!token.endsWith("/")) {
                logger.info("RTMPHandler " + token + " missing trailing '/' in RTMPS_SEQUENCE");
                throw new StatusException.Invalid.Format("RTMPS_SEQUENCE", 0);
            }
        }

        // This request is built now but dispatched only at the end, as meeting-session-end-by-host
        // under the host ticket.
        ActionResponse resp = new ActionResponse();
        ActionRequest req = new ActionRequest(new HashMap(), ctx);
        req.set("ticket", ConfigProperty.hostTicket);


        //Setup connection to FCS
        RTMPHandler.getInstance().register();

        logger.info("#### FCSj Version 1,1,3 initialized.");

        // Requests blocked until now are replayed before the wait, so live meetings can reconnect
        // during it.
        allowConnections(true);
        // The wait has no notifier, so it always lasts the full meetingConnectBackTime seconds,
        // e.g. 30 gives 30000 ms.
        if (ConfigProperty.meetingConnectBackTime != 0) {
            logger.info("Wait for: " + ConfigProperty.meetingConnectBackTime + " secs to give enough time for all the live meetings to establish a MeetingNetConnection with CPS");
            Object obj = new Object();
            synchronized (obj) {
                obj.wait(ConfigProperty.meetingConnectBackTime * 1000);
            }
        } else {
            logger.info("Not waiting for MeetingNetConnections since meetingConnectBackTime is 0");
        }

        // Failures ending the host's sessions are logged and do not abort startup; m_startingUp is
        // still cleared.
        try {
            ctx.dispatch("meeting-session-end-by-host", req, resp);
        } catch (Exception e) {
            logger.warn("RMTPHandler.init(), exception caught cleaning up active meeting sessions:", e);
        }

        m_startingUp = false;
    }

    /**
     * Creates RTMPConnection to known FCS service.
     */
    synchronized void register() {
        // Builds a new service connection on every call. The connect result arrives in onStatus,
        // which records the host status or retries after 20 s.
        logger.info("#### Establishing service connection.");
        m_serviceConn = new SyncNetConnection("service");
        m_serviceConn.registerSink(this);
        m_serviceConn.connect("rtmp://localhost:" + ConfigProperty.fcsOriginPort + "/registry/BreezeAPI");
    }

    /**
     * A health check runs only after a first successful connect. It marks the server dead when the
     * last passed ping is older than fmsServiceTimeOut, e.g. 90 s ago against 60000 ms, then sends
     * a new ping whose result arrives later in onResult.
     */
    private static void ping() {
        if (m_lastPing == -1) {
            return;
        }
        if (!m_shuttingDown && System.currentTimeMillis() - m_lastPing > ConfigProperty.fmsServiceTimeOut) {
            ThreadLogger.log(Level.INFO, logger, "RTMPHandler FMS health check failed.  Last passed at " + new Date(m_lastPing).toString());
            m_fcsIsAlive = false;
        }
        ThreadLogger.log(Level.DEBUG, logger, "RTMPHandler FMS health check attempt.");
        m_serviceConn.call("ping", new RTMPHandler());
    }

    /**
     * A ping result only refreshes m_lastPing; m_fcsIsAlive becomes true again only through a
     * successful connect in onStatus.
     */
    public void onResult(Object result) {
        ThreadLogger.log(Level.DEBUG, logger, "RTMPHandler FMS health check passed.");
        m_lastPing = System.currentTimeMillis();
    }

    /**
     * Called when the server requests a service for an app instance. It derives the instance key,
     * skips failed meetings during startup, waits out an existing meeting connection, pairs a
     * pending entry and registers a new Connection. Every error is logged here.
     */
    public void onRequest(String serviceName, String rtmpURI) {
        long startTime = System.currentTimeMillis();

        // While connections are not allowed, the request is only remembered;
        // allowConnections(true) replays it through this method.
        if (!m_allowIncomingConnections) {
            ThreadLogger.log(Level.INFO, logger, "Blocking request for " + serviceName + " from " + rtmpURI);
            m_blockedConnections.put(rtmpURI, serviceName);
            Log.access.log("RTMP", "IA_RTMP_SVC_BLOCKED", rtmpURI, "RTMP " + rtmpURI, String.valueOf((System.currentTimeMillis() - startTime) / 1000), new String[]{rtmpURI}, null, null);
            return;
        }

        //start up a new connection manager instance
        try {
            ThreadLogger.log(Level.INFO, logger, "Service " + serviceName + " requested from " + rtmpURI);

            String appInst = null;
            String appInstPath = null;
            // The app instance is the URI from the app name onward, e.g. ".../meetingas3app/7/123"
            // gives "meetingas3app/7/123" and the path "/7/123". Only meeting URIs set
            // appInstPath.
            if ((rtmpURI.indexOf(MEETING_APP_NAME)) != -1) {
                //appinst key includes application instance
                appInst = rtmpURI.substring(rtmpURI.toLowerCase().indexOf(MEETING_APP_NAME));
                appInstPath = appInst.substring(MEETING_APP_NAME.length());
            } else if ((rtmpURI.indexOf(FLV_APP_NAME)) != -1) {
                appInst = rtmpURI.substring(rtmpURI.toLowerCase().indexOf(FLV_APP_NAME));
            } else if ((rtmpURI.indexOf(FLV_OLD_APP_NAME)) != -1) {
                appInst = rtmpURI.substring(rtmpURI.toLowerCase().indexOf(FLV_OLD_APP_NAME));
            }
            Log.access.log("RTMP", "IA_RTMP_SVC_REQUEST", appInst, "RTMP " + rtmpURI, String.valueOf((System.currentTimeMillis() - startTime) / 1000), new String[]{appInst}, null, null);
            // When no known app name is found, appInst stays null and this line throws, which the
            // outer catch logs.
            String key = appInst.toLowerCase();

            // Only while starting up, and only when meetingTimeOut is positive, is a meeting that
            // the database marks failed turned away.
            if (ConfigProperty.meetingTimeOut > 0 && m_startingUp && appInstPath != null && failedMeetings.contains(appInstPath)) {
                ThreadLogger.log(Level.INFO, logger, "RTMPHandler " + appInstPath + " scheduler has already shut meeting down - ignoring attempt to reconnect and shutting it down");
                return;
            }

            //prevent duplicate connections - wait for the existing meeting connection to close

            int i = 0;
            // Meeting instances allow one Connection at a time. Each pass waits up to 1 s on the
            // first existing connection's monitor until onStatus removes the instance's map.
            while (m_connections.containsKey(key) && (appInst.indexOf(FLV_APP_NAME) == -1) && (appInst.indexOf(FLV_OLD_APP_NAME) == -1)) {
                ThreadLogger.log(Level.INFO, logger, "RTMPHandler Duplicate service connection for " + key + " requested.  Waiting for first connection to close.");
                Iterator<Connection> iter = m_connections.get(key).values().iterator();
                Connection existingConnection = iter.next();
                // After 60 passes the request is dropped without creating a Connection.
                if (++i >= DUPLICATE_SVC_CONNECTION_CHECKS) {
                    ThreadLogger.log(Level.INFO, logger, "RTMPHandler Duplicate service connection for " + key + " requested.  Timed out waiting for first connection to close.");
                    return;
                }

                synchronized (existingConnection) {
                    existingConnection.wait(DUPLICATE_SVC_CONNECTION_WAIT_TIME);
                }
            }

            String pc_key = null;
            // reuse a pending wakeup connection, or register a new pending connection
            synchronized (m_pendingConnections) {
                // For meetings, or when the Connection and pending counts differ, the key of a
                // waiting wakeup entry is reused; pc_key stays null if none is a wakeup.
                if (m_pendingConnections.containsKey(key)) {
                    Map<String, PendingConnection> pc_map = m_pendingConnections.get(key);
                    Map<String, Connection> c_map = m_connections.get(key);
                    if (((appInst.indexOf(FLV_APP_NAME) == -1) && (appInst.indexOf(FLV_OLD_APP_NAME) == -1))
                            || (c_map != null && c_map.size() != pc_map.size())) {
                        for (PendingConnection pc : pc_map.values()) {
                            if (pc.m_isWakeup) {
                                pc_key = Integer.toHexString(pc.hashCode());
                                break;
                            }
                        }
                    } else {
                        PendingConnection pc = new PendingConnection(false);
                        pc_key = Integer.toHexString(pc.hashCode());
                        pc_map.put(Integer.toHexString(pc.hashCode()), pc);
                    }
                } else {
                    // A first request for the instance creates its pending map with one non-wakeup
                    // entry.
                    PendingConnection pc = new PendingConnection(false);
                    pc_key = Integer.toHexString(pc.hashCode());
                    Map<String, PendingConnection> pc_map = new HashMap<String, PendingConnection>();
                    m_pendingConnections.put(key, pc_map);
                    pc_map.put(Integer.toHexString(pc.hashCode()), pc);
                }

            }

            synchronized (m_connections) {
                Connection c = new Connection(appInst, false);
                c.setPCKey(pc_key);
                Map<String, Connection> c_map = m_connections.get(key);
                if (c_map == null) {
                    //must not have already registered this app instance
                    ThreadLogger.log(Level.INFO, logger, "RTMPHandler Creating new map for app instance [" + key + "]");
                    c_map = new HashMap<String, Connection>();
                    m_connections.put(key, c_map);
                }
                ThreadLogger.log(Level.INFO, logger, "RTMPHandler Inserting Connection [" + Integer.toHexString(c.hashCode()) + " -> " + c + "]");
                // The Connection is stored under its hex identity hash, the same key onStatus uses
                // to remove it.
                c_map.put(Integer.toHexString(c.hashCode()), c);
            }

        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    /**
     * Handles the registry connection's status. Closed or Failed records status "X" ("T" on test
     * servers), waits 20 s and reconnects unless shutting down. Success stamps m_lastPing, records
     * "A" and marks the server alive.
     */
    public void onStatus(StatusInfo info) {
        ThreadLogger.log(Level.INFO, logger, "RTMPHandler Service connection " + info.code + "(" + info.description + ", " + info.level + ")");
        if (info.code.equals("NetConnection.Connect.Closed") || info.code.equals("NetConnection.Connect.Failed")) {

            if (info.code.equals("NetConnection.Connect.Closed")) {
                ThreadLogger.log(Level.INFO, logger, "RTMPHandler: Service connection severed!!!");
            } else {
                ThreadLogger.log(Level.INFO, logger, "RTMPHandler: attempt to establish service connection failed!!!");
            }

            // During shutdown a lost service connection is neither unregistered nor reconnected.
            if (m_shuttingDown) {
                return;
            }

            m_fcsIsAlive = false;
            try {

                registerFcsServer(ConfigProperty.testServer ? "T" : "X");
                if (info.code.equals("NetConnection.Connect.Closed")) {
                    ThreadLogger.log(Level.INFO, logger, "Disconnected from FCS: " + ConfigProperty.hostName);
                }
            } catch (Exception e) {
                ThreadLogger.log(Level.INFO, logger, "Error unregistering server: " + e.getMessage());
            }

            // pause before reconnecting
            try {
                // The 20 s pause runs on the thread that delivered the status event; an interrupt
                // just ends it early.
                Thread.sleep(20000);
            } catch (InterruptedException e) {
            }

            // Shutdown may have begun during the pause, so the flag is checked again before
            // reconnecting.
            if (m_shuttingDown) {
                return;
            }

            register();

        } else if (info.code.equals("NetConnection.Connect.Success")) {
            m_lastPing = System.currentTimeMillis();
            try {
                registerFcsServer(ConfigProperty.testServer ? "T" : "A");
                ThreadLogger.log(Level.INFO, logger, "Successfully Connected to FCS: " + ConfigProperty.hostName);
                m_fcsIsAlive = true;
            } catch (Exception e) {
                m_fcsIsAlive = false;
                ThreadLogger.log(Level.INFO, logger, "Error registering server: " + e.getMessage());
                ThreadLogger.log(Level.INFO, logger, "Exception thrown", e);
            }

        }
    }

    /**
     * ping applies the staleness check before the flag is read; the ping it sends affects only
     * later calls.
     */
    public static boolean fcsIsAlive() {
        ping();
        return m_fcsIsAlive;
    }

    /**
     * Writes the given status letter for this host through CoreDAL in a short-lived Context that
     * is always closed.
     */
    private void registerFcsServer(String status) throws Exception {
        Context ctx = null;
        try {
            ctx = new Context("RTMPManager");
            CoreDAL.updateFcsHostStatus(ctx, status);
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }
    }

    /**
     * Unknown remote calls on the service connection are logged and answered with null.
     */
    public Object onResolve(String methodName, Object[] args) throws NoSuchMethodException {
        ThreadLogger.log(Level.INFO, logger, this + " Unresolved method: " + methodName);
        return null;
    }

    /**
     * An app instance is active on this host
     */
    public static boolean isActiveOnHost(String appInst) {
        // True while the instance has a pending entry or a Connection, so it includes a wakeup
        // that has not finished loading.
        return m_pendingConnections.containsKey(appInst) || m_connections.containsKey(appInst);
    }

    /**
     * Only the first pending entry in the map's iteration order decides the result; no entry gives
     * false.
     */
    public static boolean isForceConnectedOnHost(String appInst) throws Exception {
        PendingConnection conn = null;
        Map<String, PendingConnection> pc_map = m_pendingConnections.get(appInst);
        if (pc_map != null) {
            for (PendingConnection pc : pc_map.values()) {
                conn = pc;
                break;
            }
        }

        return (conn != null && conn.m_forceConnect) ? true : false;
    }

    /**
     * Same as the six-argument form with forceConnect false.
     */
    public static Object sendMessage(String appInst, String action, Object args, boolean blockForReturnVal, boolean isLongTimeout) throws Exception {
        return sendMessage(appInst, action, args, blockForReturnVal, false, isLongTimeout);
    }

    /**
     * Enable send message method to trigger operations in meeting FCS_Instance
     */
    public static Object sendMessage(String appInst, String action, Object args, boolean blockForReturnVal, boolean forceConnect, boolean isLongTimeout) throws Exception {
        //wait for meetingLoaded message from meeting FCS_Instance to indicate that we can push messages
        PendingConnection pendingCon = null;
        // Finds or starts the instance's pending entry, waits until meetingLoaded marks it
        // complete, then sends through the first registered Connection. It returns null when
        // loading does not finish within the allowed tries.
        synchronized (m_pendingConnections) {
            // An existing instance reuses the first pending entry in iteration order and waits on
            // it.
            if (m_pendingConnections.containsKey(appInst)) {
                Map<String, PendingConnection> pc_map = m_pendingConnections.get(appInst);
                Iterator<PendingConnection> iter = pc_map.values().iterator();
                pendingCon = iter.next();

            } else {
                // Otherwise a wakeup entry is stored under the lowercase name and a wakeup
                // connection is opened, which makes the instance connect back through onRequest.
                pendingCon = new PendingConnection(forceConnect, true);
                Map<String, PendingConnection> pc_map = new HashMap<String, PendingConnection>();
                pc_map.put(Integer.toHexString(pendingCon.hashCode()), pendingCon);
                m_pendingConnections.put(appInst.toLowerCase(), pc_map);
                new Connection(appInst, true);
            }
        }
        ThreadLogger.log(Level.INFO, logger, "WAITFOR: " + appInst);
        // Each try waits up to INSTANCE_LAUNCH_TIMEOUT, and the loop checks the flag after each
        // wake, so a notifyAll ends it early.
        int timeoutTries = ConfigProperty.meetingConnectionTimeoutTries;
        synchronized (pendingCon) {
            while (!pendingCon.m_connectionComplete && timeoutTries > 0) {
                pendingCon.wait(INSTANCE_LAUNCH_TIMEOUT);
                timeoutTries--;
            }
            if (!pendingCon.m_connectionComplete) {
                logger.info("Ignored action <" + action + "> on meeting <" + appInst + "> because meeting not fully loaded yet!");
                return null;
            }
        }

        //connection MUST exist here
        Connection con = null;
        // Looks up the instance exactly as passed in, while the wakeup path above stored the
        // lowercase key.
        synchronized (m_connections) {
            Map<String, Connection> c_map = m_connections.get(appInst);

            Iterator<Connection> iter = c_map.values().iterator();
            if (iter.hasNext()) {
                con = iter.next();
            }
        }

        // With no registered Connection the caller gets NoServer instead of a silent null.
        if (con == null) {
            throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);
        }

        return con.sendMessage(action, args, blockForReturnVal, isLongTimeout);
    }


    private static void debugOutput(String ticket, String action, Object params, Object result, long startTime) {
        if (ConfigProperty.httpTrace &&
                !(action.equals("validate-ticket") || action.equals("register-server"))) {
            String paramString = null;
            if (params != null) {
                if (params instanceof Map) {
                    paramString = TextUtil.mapToString((Map) params);
                } else if (params instanceof Object[]) {
                    paramString = TextUtil.arrayToString((Object[]) params);
                } else {
                    paramString = params.toString();
                }
            }
            logger.info(" ");
            logger.info("ticket: " + TextUtil.obfuscateSensitiveData(ticket) + ", action: " + action + ", time: " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds.");
            logger.info("params: " + paramString);
            logger.info("result: " + (result != null && result instanceof Map ? TextUtil.mapToString((Map) result) : result));
            logger.info(" ");
        }
    }

    /**
     * Opening the gate replays each blocked request through a new handler instance, then clears
     * the record; closing it only sets the flag.
     */
    public static void allowConnections(boolean b) {
        m_allowIncomingConnections = b;
        if (b) {
            for (Iterator<String> iter = m_blockedConnections.keySet().iterator(); iter.hasNext(); ) {
                String url = iter.next();
                new RTMPHandler().onRequest(m_blockedConnections.get(url), url);
            }
            m_blockedConnections.clear();
        }
    }

    /**
     * Sets the shutdown flag first, so a service connection that closes during shutdown does not
     * reconnect. Service and meeting connections are left open.
     */
    public static void shutdown() throws Exception {
        m_shuttingDown = true;
        logger.info("RTMPHandler Service Connection is not closed, Meeting connections are not closed");

        logger.info("RTMPHandler, forcing shut down of FCSj Connector thread...");
        // The connector is stopped before the delay so its thread can finish; the thread pools are
        // shut down last.
        Connector.getDefault().shutdown();

        // give the connector thread time to finish
        int delaySeconds = ConfigProperty.fcsConnectorShutdownDelay;
        // The wait has no notifier, so it lasts the full fcsConnectorShutdownDelay seconds, e.g. 5
        // gives 5000 ms.
        try {
            Object obj = new Object();
            synchronized (obj) {
                obj.wait(delaySeconds * 1000);
            }
        } catch (InterruptedException ie) {
        }


        //shutdown ThreadPool as the last step
        logger.info("RTMPHandler, shutting down FCSj ThreadPools...");
        ThreadPool.shutdownAll();

    }
}
