/*
 * Bridges a local RTMP server and this server's action dispatcher. A single handler holds a
 * service connection to the registry app and receives onRequest callbacks that name meeting or FLV
 * player app instances. For each one it opens a Connection, whose remote calls (action,
 * meetingLoaded) become ActionRequests dispatched through a Context. The static maps m_connections
 * and m_pendingConnections are keyed first by the lowercased app instance and then by a hex
 * identity hash. onRequest, Connection.onStatus, meetingLoaded and the static sendMessage all
 * share them, and sendMessage waits on a PendingConnection until meetingLoaded marks it complete.
 * init must run at startup, and health is tracked through the ping and onResult timestamps.
 */
package com.lanvadex.airspeed.rtmp;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.webrtc.CASEventQueue;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.servlet.ContentHandler;
import com.lanvadex.airspeed.servlet.TranscriptMapping;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.chat.TranscriptManager;
import com.lanvadex.breeze.log.ThreadLogger;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Init;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ServiceHost;
import com.lanvadex.breeze.sco.ScoManager;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * Connection manager for RTMP connections.
 *
 */
public class RTMPHandler implements OnStatusHandler, OnRemoteCallHandler, OnResultHandler {
	private final static Logger logger = LogManager.getLogger(RTMPHandler.class);
	/**
	 * These two values together identify a database lock request timeout in the catch block of
	 * Connection.action, which then replaces the returned subcode with sql-lock-timeout.
	 */
	private static final String ODBC_ERROR_CODE = "HY000";
	private static final int LOCK_REQUEST_TIMEOUT_ERROR_CODE = 1222;
	/**
	 * Cached health flag. onResult and a successful service connect set it true; ping sets it
	 * false when the last reply is older than fmsServiceTimeOut, and so does a lost or failed
	 * service connection.
	 */
	private static boolean m_fcsIsAlive = false;
	/**
	 * Stays -1 until the service connection first succeeds; ping returns at once while it is -1.
	 */
	private static long m_lastPing = -1;
	/**
	 * While this is false, onRequest only records requests in m_blockedConnections;
	 * allowConnections(true) replays them.
	 */
	private static boolean m_allowIncomingConnections = false;
	/**
	 * Set only by shutdown. When set, onStatus stops reconnecting the service connection and
	 * closeMeetingSession marks its contexts for auto cleanup.
	 */
	private static boolean m_shuttingDown = false;
	/**
	 * True only while init runs; onRequest refuses failed meetings only during this window.
	 */
	private static boolean m_startingUp = false;
	/**
	 * Keyed by RTMP URI with the service name as value, so a repeated request from the same URI
	 * keeps only its latest service name.
	 */
	private static Map<String, String> m_blockedConnections = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * The three app names are found as substrings of RTMP URIs. Only FLV instances may hold
	 * several connections, and their close never ends a meeting session.
	 */
	private static final String MEETING_APP_NAME = "meetingas3app";
	private static final String FLV_APP_NAME = "flvplayeras3app";
	private static final String FLV_OLD_APP_NAME = "flvplayerapp";			
	private static final String CONNECTION_STRING_SEPARATOR = "/";
	/**
	 * Length of one wait in the static sendMessage. With meetingConnectionTimeoutTries of 3, a
	 * caller waits at most about 30 seconds for meetingLoaded.
	 */
	private static final int INSTANCE_LAUNCH_TIMEOUT = 10 * 1000;
	/**
	 * onRequest increments its counter before comparing it to 60, so it performs at most 59
	 * one-second waits (about 59 s) before giving up.
	 */
	private static final int DUPLICATE_SVC_CONNECTION_CHECKS = 60; // # intervals we check for duplicate service connections
	private static final int DUPLICATE_SVC_CONNECTION_WAIT_TIME = 1000;	// interval (milliseconds) between checks for duplicate service connections
	/**
	 * Captures the text between "method-name=[" and the next "]"; for example,
	 * "method-name=[chatMsg]" yields chatMsg.
	 */
	private static Pattern METHOD_NAME_PATTERN = Pattern.compile("method-name=\\[([^\\]]+)]");
	
	/**
	 * Completion latch for one app instance connection. The static sendMessage waits on this
	 * object's monitor until meetingLoaded sets m_connectionComplete and calls notifyAll. It is
	 * stored in m_pendingConnections under the hex form of its identity hash code.
	 */
	private static class PendingConnection
	{
		private boolean m_connectionComplete;
		/**
		 * Read only by isForceConnectedOnHost, and only on the first entry of an instance's map.
		 */
		boolean m_forceConnect = false;
		/**
		 * True only for entries created by the static sendMessage; onRequest reuses such an
		 * entry's key so that the new Connection's meetingLoaded completes it.
		 */
		boolean m_isWakeup = false;
				
		private PendingConnection(boolean forceConnect, boolean isWakeup)
		{
			m_forceConnect = forceConnect;
			m_isWakeup = isWakeup;
		}
		
		private PendingConnection(boolean forceConnect)
		{
			m_forceConnect = forceConnect;
			
		}
		public void setForceConnect(boolean forceConnect)
		{
			m_forceConnect = forceConnect;
		}
	}
	
	/**
	 * The outer key is the lowercased app instance and the inner key is the hex identity hash of a
	 * Connection. Meeting instances hold one entry and FLV instances may hold several. Compound
	 * updates synchronize on this map, and an inner map that becomes empty is removed.
	 */
	private static Map<String, Map> m_connections = Collections.synchronizedMap(new HashMap<String, Map>());
	/**
	 * Same outer key as m_connections; the inner key is the hex identity hash of a
	 * PendingConnection, and a Connection remembers it as its PC key.
	 */
	private static Map<String, Map> m_pendingConnections = Collections.synchronizedMap(new HashMap<String, Map>());
	
	/**
	 * Filled by init with "/account/sco" paths for sessions this host has marked failed; onRequest
	 * compares these paths against the path after the meeting app name.
	 */
	private static List<String> failedMeetings = new ArrayList<String>();
	
	/**
	 * Pieces of the log line that logSendMessageMethod builds when a method's parameters are
	 * excluded from verbose logging.
	 */
	private static final String BREEZE_LIVE = "##########Breeze Live (";
	private static final String SENDING_MESSAGE = "): sending message ";
	private static final String METHOD_NAME = "method-name=[";
	private static final String CLOSING_BRACKET = "]";
	
	/**
	 * Client-side connection to one app instance on the local RTMP server. It receives remote
	 * calls from that instance and sends messages back to it. It also caches per-ticket and
	 * per-session user properties, which are filled in during validate-user and register-client.
	 */
	public static class Connection implements OnStatusHandler, OnRemoteCallHandler
	{
		/**
		 * True only when a channel ticket was fetched and it is not the literal "none"; it stays
		 * false when WebRTC features are disabled, because the ticket is then never loaded.
		 */
		private final boolean isWebRTCMeeting() {
			return ((m_channelTicket != null) && !(m_channelTicket.equals("none")));
		}
		
		SyncNetConnection m_nc = null;
		String m_appInst = null;
		String m_scoId = null;
		String m_scoUrl = null;
		String m_scoBaseUrl = null;
		String m_assetId = null;
		/**
		 * Keyed by user ticket; read by action to build a session Id, and by getPropertyByTicket.
		 */
		Map<String, Row> m_ticketMap = null;
		/**
		 * Keyed by session database id, with the same Row objects as m_ticketMap; read by
		 * getPropertyBySession.
		 */
		Map<Long, Row> m_sessionMap = null;
		String m_appInstInfo = null;
		String m_channelTicket = null;
		String m_hostAnonymizationOption = null;
		String m_casClientApiUrl = null;
		/**
		 * Connect start time, used for the duration in seconds written to the close and start
		 * access-log entries.
		 */
		long m_startTime;
		boolean m_isWakeup;
		/**
		 * Set from the meeting-register result. isRunningOnHost and getActiveConnections read it,
		 * and onStatus uses it through isRunningOnHost to decide whether to end the session.
		 */
		boolean m_isActiveHost = false;
		/**
		 * Key of the pending entry this connection completes; it may be null when no wakeup entry
		 * existed.
		 */
		String pc_key = null;
		/**
		 * Time of the last database lookup of the CAS client URL; with the 500 ms constant below,
		 * it limits each connection to at most one lookup per half second.
		 */
		private AtomicLong lastCasClientUrlCheck = new AtomicLong(0);
		private static final long MIN_INTERVAL_IN_MS_BETWEEN_CAS_CLIENT_URL_CHECKS = 500;
		
		public String getScoId()
		{
			return m_scoId;
		}
		
		public Map<String, Row> getTicketMap()
		{
			return m_ticketMap;
		}
		
		public Map<Long, Row> getSessionMap()
		{
			return m_sessionMap;
		}
		
		/**
		 * Gathers logging, WebRTC and ACL details and then connects at once. For a wakeup
		 * connection it passes "wakeup" as the connect argument instead of the host ticket. A
		 * database failure only degrades m_appInstInfo and does not stop the connect.
		 */
		private Connection(String appInst, boolean isWakeup) throws Exception
		{
			m_appInst = appInst;
			m_isWakeup = isWakeup;
			// The sco id is the last path segment; for example, "meetingas3app/7/12345" gives
			// "12345".
			m_scoId = m_appInst.substring(m_appInst.lastIndexOf(CONNECTION_STRING_SEPARATOR) + 1);
			Context ctx = null;
			m_ticketMap = new ConcurrentHashMap<String, Row>();
			m_sessionMap = new ConcurrentHashMap<Long,Row>();
			
			if (m_appInst.startsWith("meeting")) {
				// Ids beginning with "-" skip every database lookup.
				if (m_scoId.startsWith("-")) {
					m_appInstInfo = "RTMP " + m_appInst;				
				} else {
					try {
						ctx = new Context("connection-start");
						Row scoInfo = CoreDAL.getScoInfoById(ctx, m_scoId);
						m_assetId = scoInfo.getString("asset-id");
						m_scoUrl = scoInfo.getString("url-path");
						// WebRTC lookups are wrapped separately, so a failure here is logged but
						// still leaves the session id in m_appInstInfo.
						if (ConfigProperty.enableWebRTCFeatures) {
							try {
								m_channelTicket = ConnectApplicationServerDAL.getChannelTicketForAssetId(ctx, scoInfo.getId("asset-id"));
								if (this.isWebRTCMeeting()) {
									m_casClientApiUrl = ConnectApplicationServerDAL.getCASClientUrlForAssetId(ctx, scoInfo.getId("asset-id"));
									try {
										// The anonymization option comes from an ACL field on the
										// sco; StatusException.NoData means it is not set and
										// leaves the field null.
										Row row = ACLDAL.getAclFieldValueById(ctx , new Id(){

											@Override
											public long getDatabaseId() throws StatusException.Invalid {
												return Long.parseLong(m_scoId);
											}}, FieldName.AF_ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS);
										if ((!row.isNull("value"))) {
											m_hostAnonymizationOption = row.getString("value");
										}
									} catch (StatusException.NoData e) {
										// no host anonymization option set
									}
								}

								
							} catch (Throwable t) {
								logger.error("error getting channel-ticket", t);
							}
						}
						// Used as the prefix of every access-log entry that this connection
						// writes.
						m_appInstInfo = "RTMP " + appInst + " [session=" + scoInfo.getString("asset-id") + "]";
					}
					catch ( Throwable t ) {
						logger.error("RTMP HANDLER Error fetching information for logging", t);
						m_appInstInfo =	"RTMP " + m_appInst;
					}
					finally {
						if ( ctx != null )
							ctx.close();
					}
				}
			}
			else {
				m_appInstInfo =	"RTMP " + m_appInst;				
			}
			// The sink is registered before connect so that status events and remote calls on the
			// new connection reach this object.
			m_startTime = System.currentTimeMillis();
			m_nc = new SyncNetConnection("service");							
			m_nc.registerSink(this);
			String url = "rtmp://localhost:" + ConfigProperty.fcsOriginPort + "/" + appInst;
			logger.info("Connecting to fcs app: " + appInst);
			if (isWakeup)
				m_nc.connect(url, "wakeup");
			else
				m_nc.connect( url, ConfigProperty.hostTicket );
		}

		public void setPCKey(String key)
		{
			pc_key = key;
		}

		public String getPCKey()
		{
			return pc_key;
		}


		/**
		 * Handles status events for this connection. On close or failure it may end the meeting
		 * session, then removes this connection and its pending entry from the shared maps. Any
		 * other status writes a start access-log entry.
		 */
		public void onStatus(StatusInfo info)
		{
			if (info.code.equals("NetConnection.Connect.Closed") || info.code.equals("NetConnection.Connect.Failed"))
			{
				Log.access.log("RTMP", "IA_RTMP_SVC_CLOSED", m_appInst, m_appInstInfo, 
								String.valueOf((System.currentTimeMillis() - m_startTime) / 1000), new String[] { m_appInst }, null, null);	
				logger.info("RTMP meeting connection closed for fcs app: " + m_appInst);
				// The session ends only for meeting instances, not for a wakeup connection unless
				// endWakeupSession is set, and only while an active-host Connection is still
				// registered. This connection is removed only afterwards, so it still counts.
				if (!m_appInst.startsWith(FLV_APP_NAME) && !m_appInst.startsWith(FLV_OLD_APP_NAME)) {
					//Do not close context for wakeup connections
					if (!(m_isWakeup && !ConfigProperty.endWakeupSession) && isRunningOnHost(m_appInst)) {
						// Only if current app instance is running then process the endmeeting API
						logger.info("Closing the meeting session in this thread: " + m_appInst);					
						RTMPHandler.closeMeetingSession(m_scoId, m_channelTicket);
					} else {
						logger.info("Not closing the meeting session in this thread, since it is a wakeup connection: " +  m_appInst);
					}
					logger.info("Disconnected from fcs app: " + m_appInst);				
				}
				// Wakeup connections are created by the static sendMessage without being put in
				// m_connections, so there is nothing to remove for them.
				if (!m_isWakeup)
				{
					String pc_key = null;
					synchronized (RTMPHandler.m_connections)
					{
						Map<String, Connection> c_map = RTMPHandler.m_connections.get(m_appInst);
						if (c_map != null)
						{
							logger.info("RTMPHandler Removing Connection for key [" + Integer.toHexString(this.hashCode()) + "]");
							// This is the same key onRequest used when inserting: the hex identity
							// hash of this Connection.
							Connection c = c_map.remove(Integer.toHexString(this.hashCode()));
							pc_key = c.getPCKey();
						}

						// Dropping the empty inner map lets isActiveOnHost and the duplicate check
						// in onRequest treat the instance as gone.
						if (c_map != null && c_map.isEmpty())
						{
							logger.info("RTMPHandler Removing Connection map for app instance [" + m_appInst + "]");
							RTMPHandler.m_connections.remove(m_appInst);
						}
					}
					synchronized (RTMPHandler.m_pendingConnections)
					{
						// For each pendingCondections for this appInst, remove this pcKey
						Map<String, Connection> pc_map = RTMPHandler.m_pendingConnections.get(m_appInst);
						// The pending entry is removed by the PC key recorded at creation; a null
						// key removes nothing.
						if (pc_map != null)
						{
							logger.info("RTMPHandler Removing PendingConnection for key [" + pc_key + "]");
							pc_map.remove(pc_key);
						}

						if (pc_map != null && pc_map.isEmpty())
						{
							logger.info("RTMPHandler Removing PendingConnection map for app instance [" + m_appInst + "]");
							RTMPHandler.m_pendingConnections.remove(m_appInst);
						}
					}
				}
			} else {
				Log.access.log("RTMP", "IA_RTMP_SVC_START", m_appInst, m_appInstInfo, 
						String.valueOf((System.currentTimeMillis() - m_startTime) / 1000), new String[] { m_appInst }, null, null);								
			}
			logger.info(m_appInst + ": " + info.toString());
		}

		/**
		 * Unknown remote methods are only logged and answered with null.
		 */
		public Object onResolve(String methodName, Object[] args)
				throws NoSuchMethodException
		{
			logger.info("onResolve: " + methodName + args);
			return null;
		}
		
		/**
		 * Remote call made by the app instance once it has loaded. It finds the pending entry by
		 * lowercased instance and this connection's PC key, marks it complete and wakes the static
		 * sendMessage callers. Errors are only logged.
		 */
		public void meetingLoaded(String appInst) throws Exception
		{
			try
			{
				logger.info("NOTIFY meeting loaded: " + appInst);
				PendingConnection pendingCon = null;
				synchronized (m_pendingConnections)
				{
					Map<String, PendingConnection> pc_map = m_pendingConnections.get(appInst.toLowerCase());
					if (pc_map != null)
						pendingCon = pc_map.get(this.getPCKey());

					// The lock is the pending entry itself because waiters in the static
					// sendMessage wait on that monitor; notifyAll releases every one of them.
					synchronized (pendingCon)
					{
						pendingCon.m_connectionComplete = true;
						pendingCon.notifyAll();
					}
				}
			}
			catch (Throwable e)
			{
				logger.error("Exception thrown", e);
			}
		}
		/**
		 * Remote entry point for client actions. It converts the RTMP parameters into an
		 * ActionRequest, chooses the ticket and Context, dispatches, and adds code and subcode to
		 * the result map. It then updates the ticket and session caches and writes an access log.
		 * Every failure becomes a map carrying the error code instead of an exception.
		 */
		public Object action(Object arg) throws Exception
		{
			long startTime = System.currentTimeMillis();
			long dbQueryTime = 0L;
			long dbConnectionGetTime = 0L;
			Map retMap = null;	
			ActionResponse aresp = new ActionResponse();
			Context ticketCtx = null;
			Map rtmpParams = (Map)arg;
			Map<String,String[]> breezeParams = null;
			String action = (String)rtmpParams.get("action");
			String ticket = null;
			
			try
			{
				//NOTE notice special hack for RTMP returned live event lists
				//The associative arrays in the live lists will be translated into hashMaps
				ActionRequest rq = null;
				// When eventObject is an array, each element map becomes a Row of stringified
				// values, and all the rows together form the request.
				if (rtmpParams.get("eventObject") instanceof Object[])
				{
					List<Row> rows = new ArrayList<Row>();
					Row row;
					Map rowMap;
					Object[] objs = (Object[])rtmpParams.get("eventObject");
					for (int i = 0; i < objs.length; i++)
					{
						rowMap = (Map)objs[i];
						row = Row.emptyRow();
						String key;
						for (Iterator iter2 = rowMap.keySet().iterator(); iter2.hasNext();)
						{
							key = (String)iter2.next();
							row.set(key, String.valueOf(rowMap.get(key)));
						}
						rows.add(row);
					}
					// ticketCtx is still null here, so the request is built without a context.
					rq = new ActionRequest(Rows.getRows(rows), ticketCtx);
					breezeParams = rq.getMap();
				} else {
					breezeParams = new HashMap();
					// chat-event-notify passes its event map through unchanged; every other action
					// goes through processArgs, which turns values into String arrays.
					if (action.equals("chat-event-notify")) {
						breezeParams = rtmpParams.containsKey("eventObject") ? (Map)rtmpParams.get("eventObject") : rtmpParams;
					} else {
						processArgs(breezeParams, rtmpParams.containsKey("eventObject") ? (Map)rtmpParams.get("eventObject") : rtmpParams);
					}
					
					rq = new ActionRequest(breezeParams, ticketCtx);					
				}
				// send-cas-event returns early without a Context, dispatch, access log or
				// debugOutput; errors inside it are only logged, and the partly filled response is
				// still returned.
				if (action.equals("send-cas-event")) {
					Map<String,String> response=new HashMap<String,String>();
					try {
						if(this.isWebRTCMeeting()) {
							response.put("hasChannelTicket","true");
							if (m_hostAnonymizationOption !=null)
							{
								response.put("host-anonymization-option", m_hostAnonymizationOption);
							}
							if(m_casClientApiUrl==null) {
								//see if we can get it
								long lastRequestTime = lastCasClientUrlCheck.get();
								// Only a caller that finds at least 500 ms since the last check
								// and wins the compareAndSet runs the lookup. For example, with
								// the last check at t=1000, a call at 1300 skips and a call at
								// 1600 runs.
								if (System.currentTimeMillis() - lastRequestTime >= MIN_INTERVAL_IN_MS_BETWEEN_CAS_CLIENT_URL_CHECKS &&
										this.lastCasClientUrlCheck.compareAndSet(lastRequestTime, System.currentTimeMillis())) {
									//sanity check - let's see if we have the url in the DB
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
							if(m_casClientApiUrl!=null) {
								response.put("casClientApiUrl", m_casClientApiUrl);
								response.put("zoneId", Long.toString(ConfigProperty.builderZone));

							}

							// A NOP event only refreshes the response fields and is not forwarded.
							String eventId=rq.getString("eventId");
							if(!"NOP".equals(eventId)) {

								Map<String,String> obj = new HashMap<String, String>();

								// Every request column except action is copied into the event
								// payload.
								for (String s:rq.columns()){
									if(!"action".equals(s)) {
										obj.put(s,rq.getString(s));
									}
								}
								CASEventQueue.sendEstablishedChannelEvent(m_channelTicket, rq.getString("eventId"), obj);
								logger.debug("sent CAS event: "+ obj);
							} else {
								logger.debug("NOP event, not sending to CAS");
							}
						} else {
							response.put("hasChannelTicket", "false");
						}

					} catch(Throwable t) {
						logger.warn("unexpected exception handling cas event: ",t);
					}

					return response;
				}

				// These actions always run under the host ticket, whatever ticket the client sent.
				if (action.equals("meeting-register") || action.equals("custom-fields") || action.equals("meeting-initialize") || action.equals("meeting-event-update") ||
				 action.equals("get-fmg-service") || action.equals("chat-event-notify")) {
					ticket = ConfigProperty.hostTicket;
				}
				else {
					// caller-ticket takes precedence over ticket when both are present.
					ticket = rq.contains("caller-ticket") ? rq.getString("caller-ticket") : rq.getString("ticket");
				}
				
				// These actions get the channel ticket only for WebRTC meetings.
				if ((action.equals("meeting-register-recording") || action.equals("meeting-cas-jwt")  ||
						action.equals("register-client") || action.equals("meeting-update-recording-status-pause-resume")
						|| action.equals("validate-user") || action.equals("start-auto-captions") || action.equals("stop-auto-captions") ||
						action.equals("update-captioning-preferences")
						) && this.isWebRTCMeeting()) {
					
					rq.set("channel-ticket", m_channelTicket);
				}
				
				// The service lookups receive the app instance and a host type that depends on
				// whether the meeting is a WebRTC meeting.
				if (action.equals("get-fmg-service") || action.equals("get-telephony-service") || action.equals("get-acts-service")) {
					rq.set("app-instance", m_appInst);
					if (this.isWebRTCMeeting()) {
						rq.set("acts-host-type", ServiceHost.TYPE_ACTS_WEBRTC);
					} else {
						rq.set("acts-host-type", ServiceHost.TYPE_ACTS_STANDARD);
					}						
				}

				// A malformed reconnect value is logged and leaves the flag false.
				boolean reconnecting = false;
				if (rq.contains("reconnect"))
				{
					try {
						reconnecting = rq.getBoolean("reconnect");

					} catch (StatusException.Invalid.Format ex) {
						logger.info("Since reconnect was in incorrect format, it is set to:" + reconnecting);
					}
				}
				// The cached row exists only after validate-user or register-client; session-id is
				// present only after register-client has stored it.
				Row ticketMap = m_ticketMap.get(ticket);
				Id session_id = null;
				
				if(ticketMap!=null && ticketMap.contains("session-id"))
					{
					final Row finalTicketMap = ticketMap;
					// The Id reads session-id from the cached row each time getDatabaseId is
					// called.
					session_id = new Id() {
						public long getDatabaseId() throws StatusException.Invalid
						{
							return finalTicketMap.getLong("session-id");
						}
					};
					}
				String cookie = null;
				String sco_id = null;
				
				// For user tickets, sco_id comes from the request and falls back to the host name;
				// parsing errors are logged and leave sco_id null.
				if (!ticket.equals(ConfigProperty.hostTicket)) {
					try {
						parseSession(breezeParams.get("sco-id"));
						sco_id = rq.contains("sco-id") ?  rq.getString("sco-id") : ConfigProperty.hostName;
					} catch(Exception e) {
						logger.info("Error on parsing session or getting sco-id " + e.getMessage());
					}
				
				}

				logger.info("["+ TextUtil.obfuscateSensitiveData(ticket) + "]" + " GET action: " + action + ", timestamp: " + startTime);
				// There are three context forms: the host ticket, a cached session Id, or the
				// ticket with a null cookie; the last two also carry the reconnect flag.
				if (ticket.equals(ConfigProperty.hostTicket)) {
				    ticketCtx = new Context("RTMPHandler With Host Ticket");
				} else if(session_id!= null)
				
				{
					
					ticketCtx = new Context("", session_id , ticket, ConfigProperty.hostName, "", "", sco_id,0,null,true,reconnecting);
				}
				else
				{
				
				
				ticketCtx = new Context("", cookie, ticket, ConfigProperty.hostName, "","", sco_id, null, true, reconnecting);
				}
				// Queued actions run before the result is read, so their work is done before the
				// reply is built.
				ticketCtx.dispatch(action, rq, aresp);
				ticketCtx.runQueuedActions();				
				retMap = aresp.getResultMap();
				ActionResponse.Status status = aresp.getStatus();
				// Status code and subcode are added to the returned map so the client sees the
				// outcome even on success.
				retMap.put("code", status.getCode());
				retMap.put("subcode", status.getSubcode());
				
				if (action.equals("meeting-register")) {
					// get is-active-host for the current sco and set it
					try {
						Map result = (Map) retMap.get("meeting-register");
						if (result != null) {
							// Only an active host of a WebRTC meeting re-reads the channel ticket
							// and, if it changed, the CAS client URL as well.
							m_isActiveHost = Boolean.parseBoolean(result.get("is-active-host").toString());
							
							//if the current connection is part of a webrtc meeting, then let's see if channelTicket has been updated
							if(ConfigProperty.enableWebRTCFeatures && isWebRTCMeeting() && m_isActiveHost) {
								Row scoInfo = CoreDAL.getScoInfoById(ticketCtx, m_scoId);
								String currentChannelTicket = ConnectApplicationServerDAL.getChannelTicketForAssetId(ticketCtx, scoInfo.getId("asset-id"));
								if(!m_channelTicket.equals(currentChannelTicket)) {
									logger.warn(String.format("channelTicket updated on meeting-register sco-id=%s oldCT=%s newCT=%s", m_scoId,m_channelTicket,currentChannelTicket));
									m_channelTicket = currentChannelTicket;
									m_casClientApiUrl = ConnectApplicationServerDAL.getCASClientUrlForAssetId(ticketCtx, scoInfo.getId("asset-id"));
								}
							}
						}
					} catch (Throwable t) {
						logger.error("error in validating channel-ticket sco-id=" + m_scoId, t);
					}
				}
				// m_scoBaseUrl is computed once per connection and only when the sco URL was
				// loaded in the constructor.
				if (ConfigProperty.inheritPermFromMeeting) {
					if(m_scoBaseUrl == null && m_scoUrl != null) {
						m_scoBaseUrl = ScoManager.getParentMeetingBaseURL(ticketCtx, m_scoUrl);
					}
					
					// validate-user starts from the meeting properties of the content mapping when
					// that mapping's ticket matches (case-insensitively), otherwise from the
					// cached row or an empty one. It copies in the principal and
					// validate-user-info fields and stores the row under the ticket.
					if (action.equals("validate-user")) { // ticket cache INBOUND
						// Store the user's meeting permissions as ticket properties
						try {
							TranscriptMapping m = ContentHandler.getMapping(ticketCtx.getCookie(), m_scoBaseUrl);
							if (m != null && m.ticket != null && m.ticket.equalsIgnoreCase(ticket))
								ticketMap = m.getMeetingProperties();
							if (ticketMap == null)
								ticketMap = Row.emptyRow();
							Map result = (Map) retMap.get("principal");
							if (result != null) {
								  ticketMap.set("name",result.get("name").toString());
								  ticketMap.set("principal-id",result.get("principal-id").toString());								  
								  ticketMap.set("login",result.get("login").toString());
								 								 
							}
							result = (Map) retMap.get("validate-user-info");
							if (result != null) {
								  ticketMap.set("username",result.get("username").toString());								  
								  ticketMap.set("is_promoted_host",result.get("is_promoted_host").toString());
								  ticketMap.set("permissions",result.get("permissions").toString());
								  ticketMap.set("user_named_organizer",result.get("user_named_organizer").toString());
								  ticketMap.set("user_named_vcm",result.get("user_named_vcm").toString());
								
							}
							m_ticketMap.put(ticket, ticketMap);
						}
						catch (Throwable t)
						{
							logger.error("error in handling ticket and session caching in validate-user action for m_scoBaseUrl=" + m_scoBaseUrl, t)
							;
						}
					}
					 // register-client with a status starting with "D" drops the ticket and
					 // session cache entries and clears the meeting properties. Any other status
					 // stores the role and transcript details.
					 if(action.equals("register-client")){ //INCOMING SESSION CACHE
						 try {							 
									String regStatus = null;
									 if(null != rtmpParams.get("status"))
										 regStatus = rtmpParams.get("status").toString();
									 		
									if(regStatus.startsWith("D"))
									{
										m_ticketMap.remove(ticket);
										m_sessionMap.remove(ticketCtx.getSession().getDatabaseId());
										ContentHandler.setMeetingProperties(ticketCtx, m_scoBaseUrl, null);
									}
									else
									{
										if(ticketMap == null)
										 ticketMap = Row.emptyRow();
									 
									 if(null != rtmpParams.get("role"))
										 if(!ticketMap.contains("role") || !rtmpParams.get("role").toString().equalsIgnoreCase(ticketMap.getString("role")))
									 			ticketMap.set("role", rtmpParams.get("role").toString());
									 Map result = (Map) retMap.get("transcript-info");
									 if (result != null) {										 
										  
										  ticketMap.set("transcript-id",result.get("transcript-id").toString());
										  if (!ticketMap.contains("transcript-date-created")) 
											  ticketMap.set("transcript-date-created", ticketCtx.getDate());
										 						
										  ticketMap.set("permission-id",result.get("permission").toString());										  
										  
										  // The permission name is mapped to an enum id, and the
										  // id to the permissions-granted bitmask from the
										  // PPS_PERMISSIONS enum table.
										  Long perm_id = AclEntry.ENUM_PERM.getEnumValue(result.get("permission").toString());
										  Long bitPermission = null;
										  if(ConfigProperty.enumTablesDataMap.isEmpty() || ConfigProperty.enumTablesDataMap.get("PPS_PERMISSIONS").isEmpty())
									  		Init.initEnumTables();
									  		// Only Init.initEnumTables() depends on the emptiness
									  		// check; the bitmask lookup always runs.
									  		bitPermission = ConfigProperty.enumTablesDataMap.get("PPS_PERMISSIONS").get(perm_id).getLong("permissions-granted");
										  
										 								  
										  ticketMap.set("permissions",bitPermission.longValue());
										  ticketMap.set("session-id", ticketCtx.getSession().getDatabaseId());
										 								 
										  m_ticketMap.put(ticket, ticketMap);
										  m_sessionMap.put(ticketCtx.getSession().getDatabaseId(), ticketMap);
										  ContentHandler.setMeetingProperties(ticketCtx, m_scoBaseUrl, ticketMap);
										  
									 }									 
								  }							 
					     }
						 catch (Throwable t)
							{
								logger.error("error in handling ticket and session caching in register-client action for m_scoBaseUrl=" + m_scoBaseUrl, t);
							}
					 }
				}

				// Unless logChat is true, chat text is masked as "****" before the parameters are
				// logged; replace changes only an existing key.
				boolean logChat = false;
				
				if (null != rtmpParams.get("logChat"))
					logChat = (Boolean)rtmpParams.get("logChat");
				
				if (!logChat && action.equals("chat-event-notify"))
					rtmpParams.replace("text", "****");
			
				// Actions whose names start with "log-" write no access-log entry on success.
				if (!action.startsWith("log-")) {
					Log.access.log(aresp.getStatus().getModuleId(), aresp.getStatus().getLogCode(), ticketCtx.getUserDesc(), 
							m_appInstInfo + ": " + TextUtil.mapToString(rtmpParams), 
							String.valueOf((System.currentTimeMillis() - startTime) / 1000), 
							aresp.getStatus().getCommentParams(), 
							ticketCtx.getDBLogicalIO(), 
							String.valueOf(ticketCtx.getDBRowUpdateCount()));
				}
			} catch (Throwable t) {
				// Builds the error reply. A StatusException keeps its own code, and any other
				// throwable is wrapped as InternalError. Quota errors add the type and NotAllowed
				// errors add the field.
				String message = String.format("Exception %s thrown in RTMPHandler!", t.getMessage()); 
				logger.warn(message, t);
				if (retMap == null)
					retMap = new HashMap();
				StatusException e = (t instanceof StatusException) ? (StatusException) t : new StatusException.InternalError(t);                
				retMap.put("code", e.getCode());
				retMap.put("subcode", e.getSubcode());
				if (e instanceof StatusException.NoAccess.NoQuota) 
					retMap.put("type", ((StatusException.NoAccess.NoQuota)e).getType());
				if (e instanceof StatusException.Invalid.NotAllowed)
					retMap.put("field", ((StatusException.Invalid.NotAllowed)e).getField());					

				// Report a database lock request timeout with its own subcode
				Throwable ex = t.getCause();
				if (ex != null && ex instanceof SQLException) 
				{
					String type = ((SQLException)ex).getSQLState();
					int code = ((SQLException)ex).getErrorCode();
					
					if (type.equals(ODBC_ERROR_CODE) && (code == LOCK_REQUEST_TIMEOUT_ERROR_CODE)) // Sql Lock Contention Error
						retMap.put("subcode", "sql-lock-timeout");
				}
				// ticketCtx may still be null if the failure happened before it was created, and
				// the context details are then logged as null.
				Log.access.log(e.getModuleId(), e.getLogCode(), ticketCtx != null ? ticketCtx.getUserDesc() : null, m_appInstInfo + ": " + 
						TextUtil.mapToString(rtmpParams), 
						String.valueOf((System.currentTimeMillis() - startTime) / 1000), 
						e.getCommentParams(), 
						ticketCtx != null ? ticketCtx.getDBLogicalIO() : null, 
						ticketCtx != null ? String.valueOf(ticketCtx.getDBRowUpdateCount()) : null);
			} finally {
				// Database timings are read before the context is closed, because they are logged
				// after this block.
				if ( ticketCtx != null ) {
					dbQueryTime = ticketCtx.getDBStatsCollector().getDBQueryTime();
					dbConnectionGetTime = ticketCtx.getDBStatsCollector().getDBConnectionTime();
					ticketCtx.close();
				}
			}

			// Trace output runs after the context is closed; its errors are only logged.
			try {
				RTMPHandler.debugOutput(ticket, action, rtmpParams, retMap, startTime);
			}catch (Throwable t) {
				logger.error("Exception thrown", t);
			}
			logger.info("[" + TextUtil.obfuscateSensitiveData(ticket) + "]" + " DONE total: " + 
						(System.currentTimeMillis() - startTime) + "ms, queries: " + 
						dbQueryTime + "ms, conn: " + 
						dbConnectionGetTime + "ms, timestamp: " +
						System.currentTimeMillis());

			return retMap;
		}

		public Object sendMessage(String action, Object args, boolean blockForReturnVal, boolean isLongTimeout) throws Exception
		{
			long startTime = System.currentTimeMillis();
		
			logSendMessageMethod(args, m_appInst);

			// A blocking call waits up to the long or normal RTMP timeout; a non-blocking call
			// passes a handler that ignores the reply and returns null.
			if (blockForReturnVal)
			{
				Object returnVal = m_nc.callWait(action, new Object[] { args }, isLongTimeout ? ConfigProperty.rtmpLongFunctionTimeOut : ConfigProperty.rtmpFunctionTimeOut);
				RTMPHandler.debugOutput("no-ticket", action, args, returnVal, startTime);
				return returnVal;
			}
			else
			{
				m_nc.call(action, new OnResultHandler(){
					public void onStatus(StatusInfo info) {}
					public void onResult(Object result) {}
				}, new Object[] { args });
				RTMPHandler.debugOutput("no-ticket", action, args, null, startTime);
				return null;
			}
		}
	}
	
	/**
	 * Only Map arguments are turned into a string. For any other argument the method name is "",
	 * so that argument is logged in full unless the no-log list holds "*" or "".
	 */
	private static void logSendMessageMethod(Object args, String m_appInst) {
		boolean isArgsMap = args != null && args instanceof Map;
		String stringArgsMap = "";
		if(isArgsMap) {
			// The method name is matched in the string form of the map
			stringArgsMap = TextUtil.mapToString((Map<?, ?>) args);
		}
		String methodName = getSendMessageMethodName(stringArgsMap);
		boolean isMethodExcludedFromVerboseLogging = isMethodExcludedFromVerboseLogging(methodName);
								
		if (isMethodExcludedFromVerboseLogging) {
			logger.info(BREEZE_LIVE + m_appInst + SENDING_MESSAGE + METHOD_NAME + methodName + CLOSING_BRACKET);
		} else {
			logger.info(BREEZE_LIVE + m_appInst + SENDING_MESSAGE + (isArgsMap? stringArgsMap : args));
		}
	}

	/**
	 * Returns "" when no method-name entry is found.
	 */
	private static String getSendMessageMethodName(String  stringArgsMap) {
		String methodName = "";
		Matcher matcher = METHOD_NAME_PATTERN.matcher(stringArgsMap);
		if(matcher.find()) {
			methodName = matcher.group(1);
		}
		return methodName;
	}

	/**
	 * "*" in the no-log list excludes every method; otherwise the exact method name must be
	 * listed.
	 */
	private static boolean isMethodExcludedFromVerboseLogging(String methodName) {
		boolean isExcluded = false;
		// the no-log list supports both wildcard (all methods) and specific method names
		if(ConfigProperty.sendMessageNoLogMethods.contains("*") 
				|| ConfigProperty.sendMessageNoLogMethods.contains(methodName)) {
			isExcluded = true;
		}
		return isExcluded;
	}	


	/**
	 * Ends a meeting session. Unless chat transcripts are disabled it first queues a transcript
	 * close event, then dispatches meeting-session-end. StatusException.NoData is ignored, other
	 * errors are logged, and the context is always closed.
	 */
	public static void closeMeetingSession(String sco, String channelTicket) {
		try {
			Context ctx = new Context("meeting-session-end");
			if (m_shuttingDown) { // Mark the context for auto cleanup while shutting down
				ctx.setIsAutoCleanup(true);
			}
			try {
				// Queue a chat transcript close event unless meeting chat transcripts are disabled
				if (ConfigProperty.meetingChatTranscriptsDisabled == false) 
				{   // Meeting chat transcripts enabled
					// The close event carries the sco id and the current time in epoch
					// milliseconds.
					final Element chatEventElement = new Element("close");
					chatEventElement.addContent(new Element(Sco.ID).addContent(sco));
					chatEventElement.addContent(new Element("timestamp").addContent("" + (new Date()).getTime()));
					TranscriptManager.chatEventQueue.put(chatEventElement);
				}

				ActionResponse resp = new ActionResponse();
				ActionRequest req = new ActionRequest(new HashMap(), ctx);
				req.set("sco-id", sco);
				// Adding channel ticket
				if (channelTicket != null && !channelTicket.equals("none")) { 
					req.set("channel-ticket", channelTicket);
				}
				ctx.dispatch("meeting-session-end",req,resp);
			} catch (StatusException.NoData e) {
				// No data, skip
				return;
			} finally {
				ctx.close();
			}
		} catch (Exception e) {
			logger.info("Error closing session for " + sco,e);
		}
	}

	// Ends the backup meeting session on the backup host
	public static void closeBackupMeetingSession(String sco)
	{
		try
		{
			// The backup host's ticket and name come from the scheduler's host info, and the
			// cleanup action is then sent to that host through the cluster handler.
			Context ctx = new Context("meeting-backup-end");
			try
			{
				Row hosts = CommServerDAL.getBackupHostId(ctx, sco); // Will throw NoData if backup host missing and skip cleanup
				String backupHost = hosts.getString("backup-host-id");
				
				ActionRequest cleanupReq = new ActionRequest(new HashMap(), ctx); 
				String backupTicket = Scheduler.getHostInfo(backupHost, Host.TICKET);
				String backupName = Scheduler.getHostInfo(backupHost, Host.NAME);
				cleanupReq.set(Sco.ID, sco);
				cleanupReq.set(Host.TICKET, backupTicket); // Valid ticket needed for successful callAction()
				ClusterHandler.callAction(ctx, backupName, backupTicket, "meeting-backup-end", cleanupReq); 
			} 
			catch (StatusException.NoData e) 
			{ // No backup meeting started
				logger.info("No backup session to clean for sco_id=" + sco);  
			} 
			finally
			{
				ctx.close();
			}
		}
		catch (Exception e) 
		{
			logger.warn("Error cleaning backup session for sco_id=" + sco,e);
		}
	}
		

	/**
	 * Returns the text after the first ";session=" in the first element; for example,
	 * "123;session=abc" gives "abc", since 9 is the length of ";session=". A null array or a
	 * missing marker returns null.
	 */
	private static String parseSession(String[] s) throws Exception
	{
		if (s != null)
		{
			int i = s[0].indexOf(";session=");
			if (i >= 0)
				return s[0].substring(i + 9);
		}
		return null;
	}

	/**
	 * Breeze list args require special treatment to parse
	 *
	 * @param map the breeze map to fill with the rtmp data
	 * @param args the rtmp types data
	 */
	private static void processArgs(Map map, Object args)
	{
		// For a Map, String arrays and Lists are added as arrays and nested Maps are processed
		// into the same target. Scalars are repeated to the length of the longest array at this
		// level. For example, {sco_id:"5", principal_id:[1,2,3]} gives principal-id [1,2,3] and
		// sco-id [5,5,5].
		if (args instanceof Map)
		{
			Map mapArgs = (Map)args;
			// Starting at 1 makes a scalar-only map produce one-element arrays.
			int maxLength = 1;
			Map<String, String> singleArgs = new HashMap();
			String breezeKey;
			for (Iterator iter = mapArgs.keySet().iterator(); iter.hasNext();)
			{
				String key = (String)iter.next();
				breezeKey = checkUppercaseChars(key);
				Object obj = mapArgs.get(key);
				if (obj instanceof String[])
				{
					String[] values = (String[])obj;
					maxLength = Math.max(maxLength, values.length);
					add(map, breezeKey, values);
				}
				else if (obj instanceof List)
				{
					String[] values = new String[((List)obj).size()];
					maxLength = Math.max(maxLength, values.length);
					int index = 0;
					for (Iterator iter2 = ((List)obj).iterator(); iter2.hasNext();)
						values[index++] = String.valueOf(iter2.next());
					add(map, breezeKey, values);
				}
				else if ( obj instanceof Map )
				{
					// A nested map's array lengths do not affect this level's maxLength.
					processArgs(map, obj);
				}
				else
				{
					singleArgs.put(breezeKey, String.valueOf(obj));
				}
			}

			String value;
			String[] values;
			for (Iterator<String> iter = singleArgs.keySet().iterator(); iter.hasNext();)
			{
				breezeKey = iter.next();
				value = singleArgs.get(breezeKey);
				values = new String[maxLength];
				for (int i = 0; i < maxLength; i++)
					values[i] = value;
				add(map, breezeKey, values);
			}
		}
		else if (args instanceof List)
		{
			// Each list element is processed on its own; when elements share a key, add
			// concatenates their arrays.
			List listArgs = (List)args;
			for (Iterator iter = listArgs.iterator(); iter.hasNext();)
				processArgs(map, iter.next());
		}
		else
		{
			logger.error("Invalid Remoting Argument: " + args);
		}
	}

	/**
	 * Appends to any array already stored under the key; for example, existing [a] plus [b, c]
	 * gives [a, b, c]. Existing values must be String arrays.
	 */
	private static void add(Map map, String key, String[] values)
	{
		String[] v = (String[])map.get(key);
		if (null == v)
		{
			map.put(key, values);
		}
		else
		{
			String[] vcopy = new String[v.length + values.length];
			System.arraycopy(v, 0, vcopy, 0, v.length);
			for (int i = v.length; i < vcopy.length; i++)
				vcopy[i] = values[i-v.length];
			map.put(key, vcopy);
		}
	}

	/**
	 * Only replaces '_' with '-' and leaves letter case alone; for example, "sco_id" becomes
	 * "sco-id".
	 */
	private static String checkUppercaseChars(String s)
	{
		char[] keyChars = s.toCharArray();
		StringBuilder keyBuf = new StringBuilder();
		for (int i = 0; i < keyChars.length; i++)
		{
			if (keyChars[i] == '_')
				keyBuf.append('-');
			else
				keyBuf.append(keyChars[i]);
		}
		return keyBuf.toString();
	}

	/**
	 * Startup sequence. It records failed meetings, validates the two sequence settings and
	 * registers the service connection. It may then open incoming connections and wait, and
	 * finally ends the sessions this host left open. m_startingUp is true throughout.
	 */
	public static void init(Context ctx) throws Exception
	{
		m_startingUp = true;
		// Remember meetings already marked failed in the DB for this host
		Rows failedMeetingScos = CommServerDAL.getFailedSessionsByHost(ctx, ConfigProperty.hostId);
		for (Iterator<Row> iter = failedMeetingScos.iterator(); iter.hasNext(); )
		{
			Row sco = iter.next();
			logger.debug("Found " + sco.getId(Sco.ID).getDatabaseId() + " marked failed in DB for this host");
			// The path has the form "/account/sco"; for example, account 7 and sco 12345 give
			// "/7/12345", which matches the path taken from ".../meetingas3app/7/12345" in
			// onRequest.
			String appInst = CONNECTION_STRING_SEPARATOR + sco.getId(Sco.ACCOUNT_ID).getDatabaseId() + CONNECTION_STRING_SEPARATOR + sco.getId(Sco.ID).getDatabaseId();
			if (!failedMeetings.contains(appInst))
			{
				failedMeetings.add(appInst);
				logger.debug("Adding " + appInst + " to failedMeetings");
			}
			else
			{
				logger.debug("Skipping " + appInst + " as it already exists in failedMeetings");
			}
		}

		StringTokenizer tokens = new StringTokenizer(ConfigProperty.rtmpSequence, ",?");
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			if (!token.endsWith("/"))
			{
				logger.info("RTMPHandler " + token + " missing trailing '/' in RTMP_SEQUENCE");
				throw new StatusException.Invalid.Format("RTMP_SEQUENCE", 0);
			}
		}
		tokens = new StringTokenizer(ConfigProperty.rtmpsSequence, ",?");
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			if (!token.endsWith("/"))
			{
				logger.info("RTMPHandler " + token + " missing trailing '/' in RTMPS_SEQUENCE");
				throw new StatusException.Invalid.Format("RTMPS_SEQUENCE", 0);
			}
		}

		// This request, carrying the host ticket, is used later for meeting-session-end-by-host.
		ActionResponse resp = new ActionResponse();
		ActionRequest req = new ActionRequest(new HashMap(), ctx);
		req.set("ticket", ConfigProperty.hostTicket);
		getInstance().register();
		logger.info("#### FCSj Version 1,1,3 initialized.");

		// A non-zero connect-back time opens incoming connections, which replays blocked ones, and
		// then waits that many seconds before stale sessions are ended. With zero,
		// allowConnections is not called here.
		if (ConfigProperty.meetingConnectBackTime != 0L)
		{
			allowConnections(true);
			logger.info("Wait for: " + ConfigProperty.meetingConnectBackTime
					+ " secs to give enough time for all the live meetings to establish a MeetingNetConnection with CPS");
			Object obj = new Object();
			synchronized (obj) {
				obj.wait(ConfigProperty.meetingConnectBackTime * 1000L);
			}
		}
		else
		{
			logger.info("Not waiting for MeetingNetConnections since meetingConnectBackTime is 0");
		}

		try
		{
			// Failures in the bulk session end are logged and do not stop init from clearing
			// m_startingUp.
			ctx.dispatch("meeting-session-end-by-host", req, resp);
		}
		catch (Exception e)
		{
			logger.warn("RMTPHandler.init(), exception caught cleaning up active meeting sessions:", e);
		}
		m_startingUp = false;
	}

	private RTMPHandler()
	{
	}
	private static RTMPHandler handler = null;

	/**
	 * Creates the handler on first call and returns the same instance afterwards.
	 */
	public static RTMPHandler getInstance()
	{
		if (handler == null)
			handler = new RTMPHandler();
		return handler;
	}

	/**
	 * The registry service connection; ping uses it, and register replaces it.
	 */
	private static NetConnection m_serviceConn = null;
	/**
	 * Opens a new service connection to registry/BreezeAPI with this handler as sink; called from
	 * init and after the connection is lost.
	 */
	synchronized void register()
	{
		logger.info("#### Establishing service connection.");
		m_serviceConn = new SyncNetConnection("service");
		m_serviceConn.registerSink(this);
		m_serviceConn.connect("rtmp://localhost:" + ConfigProperty.fcsOriginPort + "/registry/BreezeAPI");
	}

	/**
	 * Does nothing until the first successful connect. A stale last reply clears m_fcsIsAlive; for
	 * example, with a 60000 ms timeout and a last reply 70 s ago the flag goes false. A new ping
	 * is then sent, and its onResult sets the flag true again.
	 */
	private static void ping()
	{
		if (m_lastPing == -1)
			return;

		if ( !m_shuttingDown && (System.currentTimeMillis() - m_lastPing) > ConfigProperty.fmsServiceTimeOut )
		{
			ThreadLogger.log(Level.INFO, logger, "RTMPHandler FMS health check failed.  Last passed at " +
					new Date(m_lastPing).toString());
			m_fcsIsAlive = false;
		}

		ThreadLogger.log(Level.DEBUG, logger, "RTMPHandler FMS health check attempt.");
		// A fresh handler receives the reply; onResult only updates static state, so any instance
		// works.
		m_serviceConn.call("ping", new RTMPHandler());
	}

	public void onResult(Object result)
	{

		ThreadLogger.log(Level.DEBUG, logger, "RTMPHandler FMS health check passed.");
		m_lastPing = System.currentTimeMillis();
		m_fcsIsAlive = true;
	}


	/**
	 * Handles a request from the RTMP server to open a service connection for an app instance. It
	 * blocks or refuses the request in some cases and waits out a duplicate meeting connection. It
	 * then registers a pending entry and creates the Connection.
	 */
	public void onRequest(String serviceName, String rtmpURI)
	{
		long startTime = System.currentTimeMillis();
		// Blocked requests are kept for replay by allowConnections(true).
		if (!m_allowIncomingConnections)
		{
			ThreadLogger.log(Level.INFO, logger, "Blocking request for " + serviceName + " from " + rtmpURI);
			m_blockedConnections.put(rtmpURI, serviceName);
			Log.access.log("RTMP", "IA_RTMP_SVC_BLOCKED", rtmpURI, "RTMP " + rtmpURI, 
		        		String.valueOf((System.currentTimeMillis() - startTime) / 1000), 
		    			new String[] { rtmpURI }, null, null);			
			return;
		}

		try
		{
			ThreadLogger.log(Level.INFO, logger, "Service " + serviceName + " requested from " + rtmpURI);
			String appInst = null;
			String appInstPath = null;
			// The instance is the URI suffix from the app name onward; only meetings get a path.
			// For example, ".../meetingas3app/7/12345" gives the instance "meetingas3app/7/12345"
			// and the path "/7/12345".
			if (rtmpURI.indexOf(MEETING_APP_NAME) != -1) {
				appInst = rtmpURI.substring(rtmpURI.toLowerCase().indexOf(MEETING_APP_NAME));
				appInstPath = appInst.substring(MEETING_APP_NAME.length());
			} else if (rtmpURI.indexOf(FLV_APP_NAME) != -1) {
				appInst = rtmpURI.substring(rtmpURI.toLowerCase().indexOf(FLV_APP_NAME));
			} else if (rtmpURI.indexOf(FLV_OLD_APP_NAME) != -1) {
				appInst = rtmpURI.substring(rtmpURI.toLowerCase().indexOf(FLV_OLD_APP_NAME));
			}
			
			Log.access.log("RTMP", "IA_RTMP_SVC_REQUEST", appInst, "RTMP " + rtmpURI, 
		        		String.valueOf((System.currentTimeMillis() - startTime) / 1000), 
		    			new String[] { appInst }, null, null);
						
			// The lowercased instance is the key for both shared maps.
			String key = appInst.toLowerCase();
			
			// Only if meetingtimeout configuratio property is set
			// Refuse request to reconnect to a meeting for which scheduler has already shut the meeting down
			// meetingTimeOut <=0 means no timeout check to be performed or meetings are not timed out ever.
			if ( ConfigProperty.meetingTimeOut > 0 && 
				 m_startingUp && 
				 appInstPath != null && 
				 failedMeetings.contains(appInstPath) ) { 
				// With a meeting timeout configured, and only during init, a meeting already
				// marked failed for this host is not reconnected.
				ThreadLogger.log(Level.INFO, logger, "RTMPHandler " + appInstPath +
						" scheduler has already shut meeting down - ignoring attempt to reconnect and shutting it down");
				return;
			}
			
			// For meetings only, while a connection is still registered for the key, the thread
			// waits up to a second at a time on that connection's monitor; after 59 waits it gives
			// up without connecting.
			int i = 0;
			// Recovery sometimes creates a new service connection to a Meeting before closing prior connection, so
			// we check for duplicate service request from RTMP for a meeting and block it until prior one closes
			while (m_connections.containsKey(key) && 
					appInst.indexOf(FLV_APP_NAME) == -1 && 
					appInst.indexOf(FLV_OLD_APP_NAME) == -1) {
				
				ThreadLogger.log(Level.INFO, logger, "RTMPHandler Duplicate service connection for " + key + " requested.  Waiting for first connection to close.");
				Map<String, Connection> mapConnections = m_connections.get(key);
				Iterator<Connection> iter = mapConnections.values().iterator();					
				Connection existingConnection = iter.next();
				if (++i >= DUPLICATE_SVC_CONNECTION_CHECKS) {
					ThreadLogger.log(Level.INFO, logger, "RTMPHandler Duplicate service connection for " + key + " requested.  Timed out waiting for first connection to close.");
					return; // Don't create new service connection if prior connection never closes
				}
				synchronized(existingConnection)
					{ existingConnection.wait(DUPLICATE_SVC_CONNECTION_WAIT_TIME); } // Wait for prior connection to close
			}

			// The pending entry is registered before the Connection exists, so the PC key is known
			// when the Connection is created.
			String pc_key = null;
			// This is saving the fact that a meeting connection is pending
			synchronized (m_pendingConnections)
			{
				if (m_pendingConnections.containsKey(key))
				{
					Map<String, PendingConnection> pc_map = m_pendingConnections.get(key);
					// Meetings, and FLV instances whose connection count differs from their
					// pending count, reuse the key of a wakeup entry. If none is a wakeup entry,
					// pc_key stays null.
					Map<String, Connection> c_map = m_connections.get(key);
					// Meetings, and FLV instances whose connections don't match their pending connections, reuse a pending wakeup connection
					if ((appInst.indexOf(FLV_APP_NAME) == -1 && appInst.indexOf(FLV_OLD_APP_NAME) == -1) || (c_map != null && c_map.size() != pc_map.size()))
					{
						PendingConnection pc;
						for (Iterator<PendingConnection> iter = pc_map.values().iterator(); iter.hasNext(); )
						{
							pc = iter.next();
							if (pc.m_isWakeup)
							{
								pc_key = Integer.toHexString(pc.hashCode());
								break;
							}
						}
					}
					else
					{
						// Add a pending connection for another FLV instance
						PendingConnection pc = new PendingConnection(false);
						// The map key and pc_key use the same hex identity hash, so onStatus and
						// meetingLoaded can find this entry.
						pc_key = Integer.toHexString(pc.hashCode());
						pc_map.put(Integer.toHexString(pc.hashCode()), pc);
					}
				}
				else // No pending connections yet for this app instance
				{
					// First request for this instance: a new inner map with one non-wakeup entry.
					PendingConnection pc = new PendingConnection(false);
					pc_key = Integer.toHexString(pc.hashCode());
					Map<String, PendingConnection> pc_map = new HashMap();
					m_pendingConnections.put(key, pc_map);
					pc_map.put(Integer.toHexString(pc.hashCode()), pc);
				}
			}

			// Actually creates the connection
			synchronized (m_connections)
			{
				// The duplicate check is repeated under the lock because the wait loop ran without
				// holding it.
				Map<String, Connection> c_map = m_connections.get(key);
				if (c_map != null && appInst.indexOf(FLV_APP_NAME) == -1 && appInst.indexOf(FLV_OLD_APP_NAME) == -1)
				{
					ThreadLogger.log(Level.INFO, logger, "RTMPHandler Duplicate service connection for " + key +
							".  Do not create new connection.");
					return;
				}
				// The constructor connects immediately, so the Connection is created while the
				// lock on m_connections is held.
				Connection c = new Connection(appInst, false);
				c.setPCKey(pc_key);
				if (c_map == null)
				{
					ThreadLogger.log(Level.INFO, logger, "RTMPHandler Creating new map for app instance [" + key + "]");
					c_map = new HashMap<String, Connection>();
					m_connections.put(key, c_map);
				}
				ThreadLogger.log(Level.INFO, logger, "RTMPHandler Inserting Connection [" + Integer.toHexString(c.hashCode()) + " -> " + c + "]");
				c_map.put(Integer.toHexString(c.hashCode()), c);
			}
		}
		catch ( Throwable t )
		{
			logger.error(t.getMessage(), t);
		}
	}

	/**
	 * Tracks the registry service connection. On close or failure it records the host status as
	 * "X" (or "T" on test servers), sleeps and re-registers. On success it records "A" (or "T")
	 * and marks the server alive; a status update that fails leaves it not alive.
	 */
	public void onStatus(StatusInfo info)
	{
		ThreadLogger.log(Level.INFO, logger, "RTMPHandler Service connection " + info.code + "(" + info.description + ", " + info.level + ")");

		if (info.code.equals("NetConnection.Connect.Closed") || info.code.equals("NetConnection.Connect.Failed"))
		{
			if (info.code.equals("NetConnection.Connect.Closed"))
				ThreadLogger.log(Level.INFO, logger, "RTMPHandler: Service connection severed!!!");
			else
				ThreadLogger.log(Level.INFO, logger, "RTMPHandler: attempt to establish service connection failed!!!");

			if ( m_shuttingDown )
				return;

			m_fcsIsAlive = false;
			try
			{
				registerFcsServer(ConfigProperty.testServer ? "T" : "X");
				if (info.code.equals("NetConnection.Connect.Closed"))
					ThreadLogger.log(Level.INFO, logger, "Disconnected from FCS: " + ConfigProperty.hostName);
			}
			catch (Exception e)
			{
				ThreadLogger.log(Level.INFO, logger, "Error unregistering server: " + e.getMessage());
			}

			// Wait before trying to re-establish the service connection
			try { Thread.sleep(20000); } catch (InterruptedException e) {}

			// After a 20-second sleep on the calling thread, shutdown is checked again so no
			// connection is reopened during shutdown.
			if ( m_shuttingDown )
				return;

			register();
		}
		else if (info.code.equals("NetConnection.Connect.Success"))
		{
			// Setting the ping time here makes ping start its health checks.
			m_lastPing = System.currentTimeMillis();
			try
			{
				registerFcsServer(ConfigProperty.testServer ? "T" : "A");
				ThreadLogger.log(Level.INFO, logger, "Successfully Connected to FCS: " + ConfigProperty.hostName);
				m_fcsIsAlive = true;
			}
			catch (Exception e)
			{
				m_fcsIsAlive = false;
				ThreadLogger.log(Level.INFO, logger, "Error registering server: " + e.getMessage());
				ThreadLogger.log(Level.INFO, logger, "Exception thrown", e);
			}
		}
	}

	/**
	 * The returned value reflects earlier replies; the ping sent here is answered asynchronously
	 * through onResult.
	 */
	public static boolean fcsIsAlive()
	{
		ping(); // Since we cache the result of the last ping message get an update here
		return m_fcsIsAlive;
	}

	/**
	 * Writes the given status for this host through CoreDAL and always closes the context.
	 */
	private void registerFcsServer(final String status) throws Exception
	{
		Context ctx = null;
		try
		{
			ctx = new Context("RTMPManager");			
			CoreDAL.updateFcsHostStatus(ctx, status);						
		}
		finally
		{
			if (ctx != null)
				ctx.close();
		}
	}


	public Object onResolve(String methodName, Object[] args)
			throws NoSuchMethodException
	{
		ThreadLogger.log(Level.INFO, logger, this + " Unresolved method: " + methodName);
		return null;
	}

	/**
	 * True while an instance has either a pending or a live connection entry; callers must pass
	 * the lowercased key.
	 */
	public static boolean isActiveOnHost(String appInst)
	{
		return m_pendingConnections.containsKey(appInst) || m_connections.containsKey(appInst);
	}

	/**
	 * Builds the key "meetingas3app/<account>/<sco>" in lowercase, reads the ticket cache of the
	 * first connection and returns null when the instance, ticket or property is absent or an
	 * error occurs.
	 */
	public static String getPropertyByTicket(Context ctx, Id sco, String ticket, String prop)
	{
		String property = null;
		try {
			String appInst = MEETING_APP_NAME + CONNECTION_STRING_SEPARATOR + ctx.getAccount().getDatabaseId() + CONNECTION_STRING_SEPARATOR + sco.getDatabaseId();
			String key = appInst.toLowerCase();
			if (m_connections.containsKey(key)) {
				Map<String, Connection> mapConnections = m_connections.get(key);
				Connection conn = mapConnections.values().iterator().next();
				Map<String, Row> propMap = conn.getTicketMap();
				if (propMap.containsKey(ticket) && propMap.get(ticket).contains(prop))
					property = propMap.get(ticket).getString(prop);
			}
		}catch(Exception e){
			logger.error("exception occurred ",e);
		}
		return property;
	}
	/**
	 * Same lookup as getPropertyByTicket, but keyed by session database id in the session cache.
	 */
	public static String getPropertyBySession( Context ctx, Id sco, Id session, String prop ) {
		String property = null;
		try {
			String appInst = MEETING_APP_NAME + CONNECTION_STRING_SEPARATOR + ctx.getAccount().getDatabaseId() + CONNECTION_STRING_SEPARATOR + sco.getDatabaseId();
			String key = appInst.toLowerCase();
			if ( m_connections.containsKey( key )) {
				Map<String, Connection> mapConnections = m_connections.get( key );
				Connection conn = mapConnections.values().iterator().next();
				Map<Long, Row> propMap = conn.getSessionMap();
				if ( propMap.containsKey(session.getDatabaseId()) && propMap.get( session.getDatabaseId() ).contains( prop ))
					property = propMap.get(session.getDatabaseId()).getString(prop);
			}
		}catch(Exception e){
			logger.error("exception occurred ",e);
		}
		return property;
	}

	/**
	 * Collects into a new list every connection, across all instances, whose meeting-register
	 * result marked it as active host.
	 */
	public static List<Connection> getActiveConnections()
	{
		List<Connection> activeConnections = new ArrayList<Connection>();

		m_connections.entrySet().stream().forEach(e -> {
			Map<String, Connection> conns = e.getValue();
			conns.entrySet().forEach(conn -> {
				if(conn.getValue().m_isActiveHost)
					activeConnections.add(conn.getValue());
			});
		});
		return activeConnections;
	}

	/**
	 * True only when at least one Connection registered under the given key is the active host.
	 */
	public static boolean isRunningOnHost(String appInst)
	{
		boolean isRunning = false;
		if (m_connections.containsKey(appInst))
		{
			Map<String, Connection> mapConnections = m_connections.get(appInst);
			for (Iterator<Connection> iter = mapConnections.values().iterator(); iter.hasNext(); )
			{
				Connection conn = iter.next();
				if (conn.m_isActiveHost)
				{
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}

	/**
	 * Only the first pending entry in iteration order is checked.
	 */
	public static boolean isForceConnectedOnHost(String appInst) throws Exception
	{
		boolean isForceConnected = false;
		PendingConnection conn = null;
		Map<String, PendingConnection> pc_map = m_pendingConnections.get(appInst);
		if (pc_map != null)
		{
			Iterator<PendingConnection> iter = pc_map.values().iterator();
			if (iter.hasNext())
				conn = iter.next();
		}

		if (conn != null && conn.m_forceConnect == true)
			isForceConnected = true;

		return isForceConnected;
	}

	/**
	 * Same as the full overload, with forceConnect false.
	 */
	public static Object sendMessage(String appInst, String action, Object args, boolean blockForReturnVal, boolean isLongTimeout) throws Exception
	{
		return sendMessage(appInst, action, args, blockForReturnVal, false, isLongTimeout);
	}
	/**
	 * Sends a message to an app instance, waking it when needed. It waits for the instance's
	 * pending entry to be completed, then sends through the first registered Connection. It
	 * returns null if loading does not finish in time.
	 */
	public static Object sendMessage(String appInst, String action, Object args, boolean blockForReturnVal, boolean forceConnect, boolean isLongTimeout) throws Exception
	{
		PendingConnection pendingCon=null;

		synchronized (m_pendingConnections)
		{
			// This lookup uses appInst as given, while new entries are stored under the lowercased
			// key.
			if (m_pendingConnections.containsKey(appInst))
			{
				Map<String, PendingConnection> pc_map = m_pendingConnections.get(appInst);
				Iterator<PendingConnection> iter = pc_map.values().iterator();
				pendingCon = iter.next();
			}
			else
			{
				pendingCon = new PendingConnection(forceConnect, true);
				Map<String, PendingConnection> pc_map = new HashMap();
				pc_map.put(Integer.toHexString(pendingCon.hashCode()), pendingCon);
				m_pendingConnections.put(appInst.toLowerCase(), pc_map);
				// The wakeup Connection is not stored. Its pending entry is completed when
				// onRequest creates a Connection that reuses the wakeup entry's key and that
				// Connection then receives meetingLoaded.
				new Connection(appInst, true);
			}
		}
		/** WAIT FOR THE CONNECTION TO BE COMPLETE */
		ThreadLogger.log(Level.INFO, logger, "WAITFOR: " + appInst);
		int timeoutTries = ConfigProperty.meetingConnectionTimeoutTries;
		// Each wait lasts up to 10 s and uses up one try, even when notifyAll or another wakeup
		// ends it early.
		synchronized (pendingCon)
		{
			while (pendingCon.m_connectionComplete == false && timeoutTries > 0)
			{
				pendingCon.wait(INSTANCE_LAUNCH_TIMEOUT);
				timeoutTries--;
			}
			
			if (pendingCon.m_connectionComplete == false)
			{
				logger.info("Ignored action <" + action + "> on meeting <" + appInst + "> because meeting not fully loaded yet!");
				return null;
			}
		}
		Connection con = null;
		synchronized (m_connections)
		{
			Map<String, Connection> c_map = m_connections.get(appInst);
			Iterator<Connection> iter = c_map.values().iterator();
			if (iter.hasNext())
				con = iter.next();
		}

		// A completed pending entry with no registered Connection is reported as NoServer.
		if (con == null)
			throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);

		return con.sendMessage(action, args, blockForReturnVal, isLongTimeout);
	}

	/**
	 * Writes trace output only when HTTP tracing is enabled and the action is neither
	 * validate-ticket nor register-server. Parameters are shown unless the method is excluded from
	 * verbose logging; results are always shown.
	 */
	private static void debugOutput(String ticket, String action, Object params, Object result, long startTime)
	{
		if ( !ConfigProperty.httpTrace || action.equals("validate-ticket") || action.equals("register-server") )
			return;

		// The parameter string depends on the type: map form, array form or toString.
		String paramString = null;
		if ( params != null )
		{
			if ( params instanceof Map )
				paramString = TextUtil.mapToString((Map)params);
			else if ( params instanceof Object[] )
				paramString = TextUtil.arrayToString((Object[])params);
			else
				paramString = params.toString();
		}
		logger.info(" ");
		logger.info("ticket: " + TextUtil.obfuscateSensitiveData(ticket) +
						   ", action: " + action +
						   ", time: " + (System.currentTimeMillis() - startTime)/1000.0 +
						   " seconds.");
		String methodName = getSendMessageMethodName(paramString);
		boolean isMethodExcludedFromVerboseLogging = isMethodExcludedFromVerboseLogging(methodName);

		if ( isMethodExcludedFromVerboseLogging == false ) {
			logger.info("params: " + paramString);
		}
		if ( result != null && result instanceof Map )
			logger.info("result: " + TextUtil.mapToString((Map)result));
		else
			logger.info("result: " + result);
		logger.info(" ");
	}

	/**
	 * Opening connections replays every blocked request through a new handler instance, then
	 * clears the record. Closing them only sets the flag.
	 */
	public static void allowConnections(boolean b)
	{
		m_allowIncomingConnections = b;
		if (b)
		{
			Iterator<String> iter = m_blockedConnections.keySet().iterator();
			String url;
			while (iter.hasNext())
			{
				url = iter.next();
				(new RTMPHandler()).onRequest(m_blockedConnections.get(url), url);
			}
			m_blockedConnections.clear();
		}
	}

	/**
	 * Stops the connector, waits fcsConnectorShutdownDelay seconds and then stops all thread
	 * pools; the service and meeting connections are left open.
	 */
	public static void shutdown() throws Exception
	{
		m_shuttingDown = true;
		logger.info("RTMPHandler Service Connection is not closed, Meeting connections are not closed");
		
		logger.info("RTMPHandler, forcing shut down of FCSj Connector thread...");
		Connector.getDefault().shutdown();

		int delaySeconds = ConfigProperty.fcsConnectorShutdownDelay; // configurable number of seconds to wait before shutting down connector threads
		try {
			Object obj = new Object();
			synchronized (obj) {
				obj.wait(delaySeconds * 1000);
			}
		} catch (InterruptedException e) {
			// Ignore
		}

		logger.info("RTMPHandler, shutting down FCSj ThreadPools...");
		ThreadPool.shutdownAll();
	}

	/**
	 * Schedules a single forced shutdown notice, sent after meetingEndApiForceShutDownTimer
	 * milliseconds, to every connection of the meeting instances that belong to the sco.
	 */
	public static void endMeetingForceShutdown(Long scoId) throws Exception {

		Timer timer = new Timer();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("method-name","appServerShuttingDown");
				params.put("namespace","meeting");

				for(String appInst : m_connections.keySet()) {
					// Matches on the final path segment; for example, sco 12345 matches
					// "meetingas3app/7/12345" but not "meetingas3app/7/112345".
					if(appInst.endsWith("/"+scoId)) {
						logger.info("Meeting end api executing forced shut down of: "+ appInst);
						Map<String, Connection> instanceConnections = m_connections.get(appInst);

						for(String instanceConnection  : instanceConnections.keySet()) {
							Connection connection = instanceConnections.get(instanceConnection);
							try {
								// The send does not block; a failure is logged and the loop moves
								// on to the next connection.
								connection.sendMessage("meetingAction", params, false, false);
							}catch(Exception e) {
								logger.info("Could not execute meeting end api forced shut down of: " + appInst);
							}
						}
					}
				}
				// Cancelling the timer after its only run ends its background thread.
				timer.cancel();
			}
		};

		timer.schedule(task, ConfigProperty.meetingEndApiForceShutDownTimer);
	}
}
