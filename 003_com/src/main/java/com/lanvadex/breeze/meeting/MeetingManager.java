/*
 * Turns an XML list of meeting API actions into dispatcher handlers, and routes each call to
 * wherever the meeting room lives. startup reads the definition file and builds one Action per
 * entry, and each Action then sends its request to the room's RTMP instance on this host. If the
 * room is not here, it forwards the request to the primary host through the cluster or applies the
 * action's active-requirement rule. Static handlers built when the class loads answer cluster
 * status queries, pass room events to listeners, check promoted hosts, and validate and register
 * room users. The end-meeting helpers pair a meeting-end-ams call with a force shutdown, either
 * locally or on the meeting's host. The static handler list, the action map and the debug flag are
 * shared by every instance.
 */
package com.lanvadex.breeze.meeting;

import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.ClusterDAL;
import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.ConsoleDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.webrtc.CASEventManager;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Init;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Session;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.TrainingLicenseActivity;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;

public class MeetingManager extends ActionDispatcher {
	static private final Logger logger = LogManager.getLogger(MeetingManager.class);

	static private List<MeetingEventHandler> m_eventHandlers = new ArrayList<MeetingEventHandler>();
	/**
	 * Actions keyed by their XML name; an entry with a repeated name replaces the earlier one
	 * here.
	 */
	static private Map<String, Action> m_registeredActions = new HashMap<String, Action>();

	// XML API definition, relative to the web common path
	final private static String API_DEF_PATH = "/meetingAS3/shell/breezeLive/xmlapi/api.xml";
	/**
	 * Written only by startup; when true, meeting-event-update logs every event row it receives.
	 */
	static private boolean m_eventDebug = false;

	private static final String NO_MEETING_TO_END = "no-meeting-to-end";
	/**
	 * Prefixed to a host name to form the key of the per-host empty row, so several hosts' rows
	 * can share one response as endMeetingsOnAllHosts needs.
	 */
	private static final String NO_MEETING_TO_END_SEPARATOR = "no-meeting-to-end-";
	/**
	 * Serves as both the action name of MeetingRunningStatus and the result key that it fills and
	 * meetingRunningStatus reads.
	 */
	private static final String MEETING_RUNNING_STATUS = "meeting-running-status";
	private static final String ACTIVE = "active";

	static {
		// Each handler is built once when the class loads, before startup runs; no field here
		// keeps the objects.
		new MeetingRunningStatus();
		new EventUpdate();
		new PromotedHostCheck();
		new MeetingEndForceShutdown();
		new ValidateUser();
		new RegisterClient();
	}

	// -------------------------------------------------------------------------------------------
	// META DATA LOADING/STARTUP
	// -------------------------------------------------------------------------------------------

	public void startup(Context ctx) throws Exception {
		// With FCS disabled, no XML action is built and no configured listener is loaded, though
		// the static-block handlers still exist.
		if (ConfigProperty.disableFCS) {
			return;
		}

		Map<String, String> propertyMap = ConfigProperty.getPropertyMap();

		// Only the exact lower-case text true turns the debug log on; TRUE or yes leave it off.
		m_eventDebug = (propertyMap.containsKey("MEETING_EVENT_DEBUG") && "true".equals(propertyMap.get("MEETING_EVENT_DEBUG")));

		// The file is read from disk at every startup, and a parse failure throws out of startup
		// before any action is built.
		File actionXML = new File(ConfigProperty.webCommonPath + API_DEF_PATH);
		Document doc = SAXParserFactory.getSAXBuilder(false).build(actionXML);
		Element root = doc.getRootElement();

		// Each action element must carry a params element, since its param children are read
		// without a null check.
		for (Iterator<Element> iter = root.getChildren("action").iterator(); iter.hasNext();) {
			Element action = iter.next();

			List<String> requiredParams = new ArrayList<String>();
			List<String> optionalParams = new ArrayList<String>();

			List<Element> params = action.getChild("params").getChildren("param");
			for (Iterator<Element> paramIter = params.iterator(); paramIter.hasNext();) {
				Element param = paramIter.next();
				// A param is optional only when its optional attribute is true in any case; a
				// missing attribute or any other value makes it required.
				String optional = param.getAttributeValue("optional");
				if (optional != null && optional.equalsIgnoreCase("true")) {
					optionalParams.add(param.getAttributeValue("name"));
				} else {
					requiredParams.add(param.getAttributeValue("name"));
				}
			}

			Element namespace = action.getChild("namespace");
			Element resultName = action.getChild("result-name");
			// serialize and subname are attributes of result-name, so without that element the
			// action returns no result, is not serialized and keeps the default row name.
			Attribute serialize = resultName == null ? null : resultName.getAttribute("serialize");
			Attribute subname = resultName == null ? null : resultName.getAttribute("subname");

			// A missing namespace becomes an empty string so execute can compare it without a null
			// check. Example: result-name list with no subname yields rows named row under list.
			Action actionHandler = new Action(action, resultName == null ? null : resultName.getText(),
					subname == null ? null : subname.getValue(), serialize == null ? false : serialize.getBooleanValue(),
					namespace == null ? "" : namespace.getText(), requiredParams, optionalParams);
			// Registered with the dispatcher for routing and also kept by name in the local map.
			ActionDispatcher.registerAction(actionHandler);
			m_registeredActions.put(action.getChildText("name"), actionHandler);
		}

		// The value is a comma-separated list of class names; each class is loaded and its first
		// declared constructor is called with no arguments.
		if (ConfigProperty.getPropertyMap().containsKey("MEETING_EVENT_HANDLERS")) {
			StringTokenizer handlers = new StringTokenizer(ConfigProperty.getPropertyMap().get("MEETING_EVENT_HANDLERS"), ",");
			while (handlers.hasMoreTokens()) {
				MeetingEventHandler hInstance = (MeetingEventHandler) Class.forName(handlers.nextToken()).getDeclaredConstructors()[0]
						.newInstance();
				addEventHandler(hInstance);
			}
		}
	}

	// -------------------------------------------------------------------------------------------

	private class Action extends ActionHandler {
		private String m_name;
		private String m_internalName;
		/**
		 * Lower-cased active-requirement; it decides what execute does when the meeting is not
		 * running on this host or on its primary host.
		 */
		private String m_activeReq;
		/**
		 * Set from the access element in the constructor and reported through getAccess.
		 */
		private long m_access;
		private String m_resultName;
		private String m_subResultName;
		private String m_namespace;
		private List<String> m_requiredParams;
		private List<String> m_optionalParams;
		/**
		 * When true, the reply map is Java-serialized and returned as Base64 in a single column.
		 */
		private boolean m_serializeResult;
		/**
		 * Passed to RTMPHandler.sendMessage; a null reply from it ends execute with no result.
		 */
		private boolean m_blockForResult = true;
		private boolean m_longTimeout = false;
		private static final String API_ACCESS_SUPER_STR = "api-access-super";
		private static final String API_ACCESS_NORMAL_STR = "api-access-normal";
		private static final String API_ACCESS_DENIED_STR = "api-access-denied";
		private static final String API_ACCESS_RESTRICTED_STR = "api-access-restricted";
		private static final String ACTIVE_REQ_NO_OP = "no-op-if-not-active";
		private static final String ACTIVE_REQ_LAUNCH = "launch-if-not-active";
		private static final String ACTIVE_REQ_ERROR = "error-if-not-active";

		/**
		 * Reads name, internal-name, access, active-requirement, block-for-result and long-timeout
		 * from the element; startup supplies the result and param details already parsed. Unknown
		 * access or active-requirement text throws a format error that stops startup.
		 */
		protected Action(Element action, String resultName, String subResultName, boolean serializeResult, String namespace, List<String> requiredParams,
				List<String> optionalParams) throws Exception {
			m_name = action.getChildText("name");
			String internalName = action.getChildText("internal-name");
			// The internal name is sent to the room as method-name; a missing or empty
			// internal-name reuses the public name.
			m_internalName = (internalName == null || internalName.length() == 0) ? m_name : internalName;

			m_namespace = namespace;
			String access = action.getChildText("access");
			// Example: api-access-restricted in any case gives 4, while a missing or misspelled
			// access element throws.
			if (API_ACCESS_NORMAL_STR.equalsIgnoreCase(access)) {
				m_access = 1L;
			} else if (API_ACCESS_SUPER_STR.equalsIgnoreCase(access)) {
				m_access = 2L;
			} else if (API_ACCESS_DENIED_STR.equalsIgnoreCase(access)) {
				m_access = 5L;
			} else if (API_ACCESS_RESTRICTED_STR.equalsIgnoreCase(access)) {
				m_access = 4L;
			} else {
				throw new StatusException.Invalid.Format("access", 0);
			}

			String activeReq = action.getChildText("active-requirement");
			m_activeReq = activeReq.toLowerCase();
			// The check ignores case and execute compares the lower-cased copy, so
			// NO-OP-IF-NOT-ACTIVE is accepted and behaves like the lower-case form.
			if (!ACTIVE_REQ_NO_OP.equalsIgnoreCase(activeReq) && !ACTIVE_REQ_LAUNCH.equalsIgnoreCase(activeReq)
					&& !ACTIVE_REQ_ERROR.equalsIgnoreCase(activeReq)) {
				throw new StatusException.Invalid.Format("active-requirement", 0);
			}

			m_resultName = (resultName == null || resultName.length() == 0) ? null : resultName;
			// Without a subname, each row of a list result is named row.
			m_subResultName = (subResultName == null || subResultName.length() == 0) ? "row" : subResultName;
			m_serializeResult = serializeResult;

			String block = action.getChildText("block-for-result");
			// Blocking is the default; only the text false, in any case, turns it off.
			m_blockForResult = !("false".equalsIgnoreCase(block));

			String longTimeout = action.getChildText("long-timeout");
			// Unlike blocking, the long timeout is off unless the text is true.
			m_longTimeout = "true".equalsIgnoreCase(longTimeout);

			m_requiredParams = requiredParams;
			m_optionalParams = optionalParams;
		}

		public String getName() {
			return m_name;
		}

		public int getUpdate() {
			return 2;
		}

		public long getAccess() {
			return m_access;
		}

		public String getModuleId() {
			return "MEETING";
		}

		/**
		 * Flattens one map into a row by storing each value as its String.valueOf text, so a null
		 * value becomes the text null and a nested map becomes its string form.
		 */
		private Row processResultMap(Map result) {
			Row row = Row.emptyRow();

			for (Iterator<String> iter = result.keySet().iterator(); iter.hasNext();) {
				String key = iter.next();
				row.set(key, String.valueOf(result.get(key)));
			}
			return row;
		}

		/**
		 * Routes in one of three ways. If launch-room is set or the room runs here, the request
		 * goes to the RTMP instance. If the room runs on another primary host, it goes there
		 * through the cluster. Otherwise the active-requirement rule applies.
		 */
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// The sco permission check comes first, so a call that fails it sends nothing
			// anywhere.
			ctx.checkPermissions(8L, req.getId(Sco.ID));
			// launch-if-not-active below sets this flag before dispatching again, which sends the
			// second pass straight into the RTMP branch.
			boolean launchRoom = (req.contains("launch-room") && req.getBoolean("launch-room"));

			// The value read for each required name is discarded; only the call itself is made.
			for (Iterator<String> iter = m_requiredParams.iterator(); iter.hasNext();) {
				String paramName = iter.next();
				req.getStringFixCase(paramName);
			}

			// namespace and method-name travel inside the request map sent to the room,
			// overwriting any caller values under those names.
			req.set("namespace", m_namespace);
			req.set("method-name", m_internalName);

			// An explicit account-id in the request takes precedence; otherwise the sco's account
			// is looked up.
			Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : MeetingDAL.getAccount(ctx, req.getId(Sco.ID));
			String instanceName = RTMPManager.getMeetingInstance(accountId, req.getId(Sco.ID));
			// The flv player namespace targets its own instance, looked up with the context,
			// instead of the room instance.
			if (m_namespace.equals("meeting-flvplayerapp")) {
				instanceName = RTMPManager.getFlvPlayerInstance(ctx, accountId, req.getId(Sco.ID));
			}
			if (launchRoom || RTMPHandler.isRunningOnHost(instanceName)) {
				// For conference and user-manager actions other than user creation, a caller's
				// principal-id is removed. The logged-in user's id is put in its place, and an
				// anonymous caller sends none.
				if ((m_name.startsWith("meeting-conference") || m_name.startsWith("meeting-usermanager"))
						&& (!m_name.equals("meeting-usermanager-user-create"))) {
					if (req.contains("principal-id")) {
						req.remove("principal-id");
					}
					if (ctx.isLoggedIn()) {
						Id principalId = ctx.getUser();
						req.set("principal-id", principalId);
					}
				}

				// The context is closed before the RTMP wait, and nothing in this branch uses ctx
				// afterwards.
				ctx.close();
				Map response = (Map) RTMPHandler.sendMessage(instanceName, "meetingAction", req.getMap(), m_blockForResult, launchRoom, m_longTimeout);
				// Only a reply that has both code and subcode is treated as a status envelope; any
				// other reply is logged and used as the result map itself.
				if (response == null) {
					return;
				} else if (response.containsKey("code") && response.containsKey("subcode")) {
					// received response code and response subcode from meetingAction
					String code = (String) response.get("code");

					// A non-OK code is rebuilt into an exception from the envelope's string-valued
					// entries only; entries of other types are left out of the error row.
					if (!ActionResponse.OK.getCode().equals(code)) {
						// if response code is anything but OK, throw a corresponding StatusException
						Row errorRow = Row.emptyRow();
						for (Iterator responseKeyIter = response.keySet().iterator(); responseKeyIter.hasNext();) {
							String key = (String) responseKeyIter.next();
							Object o = response.get(key);
							if (o instanceof String) {
								errorRow.set(key, (String) o);
							}
						}
						StatusException e = StatusException.getStatusException(errorRow);
						throw e;
					} else if (m_resultName == null) {
						return;
					}
					// meetingAction must have succeeded (response code = OK) ... so now look for
					// response object
					if (!response.containsKey("response")) {
						throw new Exception("Meeting response missing expected response object.");
					}
					// On OK with a result name, the real result is unwrapped from the envelope's
					// response entry.
					response = (Map) response.get("response");
				} else {
					logger.info("Meeting Manager Error: action " + m_name + " does not support response codes");
				}
				// A reply without an envelope still needs a result name to produce output.
				if (m_resultName == null) {
					return;
				}

				// Example: a reply map with key x yields one row under the result name, whose
				// single column, also named after the result name, holds the Base64 of the
				// serialized map.
				if (m_serializeResult) {
					Row serializedRow = Row.emptyRow();
					ByteArrayOutputStream bStream = new ByteArrayOutputStream();
					ObjectOutputStream objStream = new ObjectOutputStream(bStream);
					objStream.writeObject(response);
					objStream.flush();
					objStream.close();

					serializedRow.set(m_resultName, (TextUtil.base64encode(bStream.toByteArray())));
					resp.add(m_resultName, serializedRow);
				} else {
					// A key 0 marks a list. Every value under every key must then be a map and
					// becomes one row, and rows follow the map's own key order.
					if (response.containsKey("0")) {
						List<Row> rows = new ArrayList<Row>();
						for (Iterator responseKeyIter = response.keySet().iterator(); responseKeyIter.hasNext();) {
							rows.add(processResultMap((Map) response.get(responseKeyIter.next())));
						}
						resp.add(m_resultName, m_subResultName, Rows.getRows(rows));
					} else {
						resp.add(m_resultName, processResultMap(response));
					}
				}
			} else {
				// Not running here: look up which hosts the sco's session is assigned to.
				Row hosts = CommServerDAL.getHostIds(ctx, req.getId(Sco.ID));
				// A null primary, a failed status query or a stopped room all fall through to the
				// active-requirement rule.
				if (!hosts.isNull("primary-host-id") && meetingRunningStatus(ctx, hosts, req.getId(Sco.ID), accountId)) {
					// This host is the primary and the status check found the room instance
					// running, but the instance used above was not. Every action except
					// deleteMeeting fails with an internal error.
					if (ConfigProperty.hostId.getDatabaseId() == hosts.getId("primary-host-id").getDatabaseId()) {
						if (!m_internalName.equals("deleteMeeting")) {
							throw new StatusException.InternalError(new Exception("Meeting session open on host for "
									+ req.getId(Sco.ID).getDatabaseId() + ", but no RTMP connection Found"));
						}
					} else {
						// forward the action to the host running the meeting and copy its results
						ActionResponse callResp = ClusterHandler.callAction(ctx, Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.NAME),
								Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.TICKET), m_name, req);
						// A non-OK remote status is copied onto this response, and the remote
						// result entries are still copied below.
						if (ActionResponse.OK != callResp.getStatus()) {
							resp.setStatus(callResp.getStatus());
						}
						// Row and Rows entries keep their keys and row names; entries of any other
						// type are not copied.
						Set responses = callResp.getResultMap().keySet();
						for (Iterator<String> responseKeyIter = responses.iterator(); responseKeyIter.hasNext();) {
							String key = responseKeyIter.next();
							ActionResponse.Response ar = callResp.getResponse(key);
							if (ar instanceof Row) {
								resp.add(key, (Row) ar);
							} else if (ar instanceof Rows) {
								Rows arRows = (Rows) ar;
								resp.add(key, arRows.getRowName(), arRows);
							}
						}
					}
				} else {
					// Example: error-if-not-active throws NotAvailable. launch-if-not-active
					// re-dispatches the same action with launch-room true. no-op-if-not-active
					// returns an empty response.
					if ("error-if-not-active".equalsIgnoreCase(m_activeReq)) {
						throw new StatusException.NoAccess.NotAvailable();
					} else if ("launch-if-not-active".equalsIgnoreCase(m_activeReq)) {
						req.set("launch-room", true);
						ctx.dispatch(getName(), req, resp);
					} else if ("no-op-if-not-active".equalsIgnoreCase(m_activeReq)) {
					}
				}
			}
		}
	}

	// -------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	// -------------------------------------------------------------------------------------------

	// Used for adding new MeetingEventHandler sub classes to the set of event
	// handlers
	public static void addEventHandler(MeetingEventHandler handler) {
		// There is no duplicate check, so a handler added twice receives each event batch twice.
		m_eventHandlers.add(handler);
	}

	// Used for finding status of meeting based on sco-id on this host
	public static boolean isMeetingRunningOnHost(Id scoId, Id accountId) {
		boolean meetingRunning = false;
		// Any exception while finding or checking the instance is logged and reported as not
		// running.
		try {
			String instanceName = RTMPManager.getMeetingInstance(accountId, scoId);

			meetingRunning = RTMPHandler.isRunningOnHost(instanceName);
		} catch (Exception e) {
			logger.error("Exception on finding the meeting running on host with error: " + e.getMessage());
		}
		return meetingRunning;
	}

	// Used for finding status of meeting in the cluster
	public static boolean meetingRunningStatus(Context ctx, Row hosts, Id scoId, Id accountId) {
		boolean isMeetingRunning;
		try {
			// When this host is the primary, the answer is local; otherwise the primary host is
			// asked with meeting-running-status, using the name and ticket that Scheduler returns
			// for it.
			if ((ConfigProperty.hostId.getDatabaseId()) == hosts.getId("primary-host-id").getDatabaseId()) {
				isMeetingRunning = isMeetingRunningOnHost(scoId, accountId);
				logger.info("Meeting running on the same node with status = " + isMeetingRunning + " and sco-id = " + scoId.getDatabaseId());
				return isMeetingRunning;
			}
			ActionRequest req = new ActionRequest(new HashMap(), ctx);
			req.set(Sco.ID, scoId);
			req.set(Sco.ACCOUNT_ID, accountId);
			ActionResponse callResp = ClusterHandler.callAction(ctx, Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.NAME),
					Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.TICKET), MEETING_RUNNING_STATUS, req);
			// Only an OK reply whose active column reads exactly true counts as running; an error
			// status, a missing column or any exception gives false.
			if (ActionResponse.OK == callResp.getStatus()) {
				String isActive = (String) ((Map) (callResp.getResultMap().get(MEETING_RUNNING_STATUS))).get(ACTIVE);
				isMeetingRunning = isActive.equals("true");
				logger.info("Meeting running on the different node with status = " + isMeetingRunning + " and sco-id = "
						+ scoId.getDatabaseId() + " with hostId =" + hosts.getId("primary-host-id").getDatabaseId());
				return isMeetingRunning;
			}
			return false;
		} catch (Exception e) {
			logger.error("Exception on meetingRunningStatus with error: " + e.getMessage());
		}
		return false;
	}

	// -------------------------------------------------------------------------------------------
	// CLASS - HANDLERS FOR RUNNING MEETING SERVERS
	// -------------------------------------------------------------------------------------------
	private static class MeetingRunningStatus extends ActionHandler {
		public String getName() {
			return MEETING_RUNNING_STATUS;
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 5L;
		}

		public String getModuleId() {
			return "MEETING";
		}

		@Override
		protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Only a request whose ticket equals this host's configured ticket gets an answer; all
			// others are denied.
			if (ConfigProperty.hostTicket.equals(req.getString(Host.TICKET))) {
				Id scoId = req.getId(Sco.ID);
				Id accountId = req.getId(Account.ID);
				boolean isMeetingRunning = isMeetingRunningOnHost(scoId, accountId);
				Row responseRow = Row.emptyRow();
				responseRow.set(ACTIVE, isMeetingRunning);
				resp.add(MEETING_RUNNING_STATUS, responseRow);
			} else {
				throw new StatusException.NoAccess.Denied();
			}
		}
	}

	private static class EventUpdate extends ActionHandler {
		public String getName() {
			return "meeting-event-update";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 5L;
		}

		public String getModuleId() {
			return "MEETING";
		}

		/**
		 * License bookkeeping runs before the listeners, so if it throws, no listener sees the
		 * batch.
		 */
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			handleTrainingLicenses(ctx, req);

			// Debug logging covers every row, including rows the license step skipped.
			if (m_eventDebug) {
				for (Iterator<Row> iter = req.getRows().iterator(); iter.hasNext();) {
					logger.info("MEETING EVENT " + TextUtil.mapToString(iter.next().getResultMap()));
				}
			}

			// Every listener receives the full batch, in the order the listeners were added.
			for (Iterator<MeetingEventHandler> iter = m_eventHandlers.iterator(); iter.hasNext();) {
				MeetingEventHandler handler = iter.next();
				handler.onEvent(req.getRows());
			}
		}

		/**
		 * Scans rows until the first one that carries meeting-sco-id, eventname and ticket, names
		 * a virtual classroom sco, and has an account for which isSku23 is false. Only that row's
		 * entry or exit is applied, and then the scan stops. Each other row with the three keys
		 * still costs a sco fetch and an isSku23 lookup.
		 */
		private void handleTrainingLicenses(Context ctx, ActionRequest req) throws Exception, StatusException.Invalid, StatusException {
			Rows rows = req.getRows();
			Iterator<Row> it = rows.iterator();
			while (it.hasNext()) {
				Row row = it.next();
				if (row.contains("meeting-sco-id") && row.contains("eventname") && row.contains("ticket")) {
					Id scoId = row.getId("meeting-sco-id");
					Sco sco = new Sco(scoId);
					Row scoRow = ctx.fetch(sco);

					boolean isSku23 = AccountUtils.isSku23(ctx, scoRow.getId(Sco.ACCOUNT_ID));
					if (ScoLicenseTypeManager.isVirtualClassroom(scoRow,null) && !isSku23) {
						String eventName = row.getString("eventname");
						// Events other than user-exited and user-entered still stop the scan
						// without changing any license.
						if ("user-exited".equalsIgnoreCase(eventName)) {
							removeTrainingUser(ctx, scoId, row);
						}
						if ("user-entered".equalsIgnoreCase(eventName)) {
							// isSku23 is always false here because of the check above.
							reserveTrainingUser(ctx, scoId, scoRow, row, isSku23);
						}
						break;
					}
				}
			}

		}

		/**
		 * Reserves a license for the ticket's transcript against the named VC quota. Any id other
		 * than -1 is fetched as an activity and confirmed; -1 means there is nothing to confirm.
		 */
		private void reserveTrainingUser(Context ctx, Id scoId, Row scoRow, Row row, boolean isSku23) throws Exception, StatusException.Invalid {
			Row transcriptRow = CoreDAL.getTranscriptByTicketAndScoId(ctx, row.getString("ticket"), String.valueOf(scoId.getDatabaseId()));
			Row namedVCQuota = QuotaManager.checkAndGetNamedVCLicense(ctx, scoRow.getId(Sco.ID), scoRow.getId(Sco.ACCOUNT_ID));
			long trainingLicenseActivityId = QuotaManager.reserveTrainingLicense(ctx, scoRow.getId(Sco.ACCOUNT_ID), transcriptRow, namedVCQuota,
					isSku23);
			if (trainingLicenseActivityId != -1) {
				TrainingLicenseActivity trainingLicenseActivity = new TrainingLicenseActivity();
				trainingLicenseActivity.set(TrainingLicenseActivity.ID, trainingLicenseActivityId);
				Row trainingLicenseActivityRow = ctx.fetch(trainingLicenseActivity);
				QuotaManager.confirmTrainingLicense(ctx, new TrainingLicenseActivity(trainingLicenseActivityRow));
			}
		}

		/**
		 * Finds the transcript by ticket and sco and releases its training user through
		 * QuotaManager.
		 */
		private void removeTrainingUser(Context ctx, Id scoId, Row row) throws Exception, StatusException.Invalid {
			Row transcriptRow = CoreDAL.getTranscriptByTicketAndScoId(ctx, row.getString("ticket"), String.valueOf(scoId.getDatabaseId()));
			QuotaManager.removeTrainingUser(ctx, transcriptRow);
		}
	}

	private static class PromotedHostCheck extends ActionHandler {
		public String getName() {
			return "promoted-host-check";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 5L;
		}

		public String getModuleId() {
			return "MEETING";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Applies only when promoted-host limits are configured and the call is not on the
			// console port; otherwise nothing is denied.
			if (ConfigProperty.limitAccessForPromotedHosts && !ctx.isConsolePort()) {
				long principalId;
				long scoId;
				try {
					// A logged-in user is always checked as themself; only an anonymous call takes
					// the principal from the request.
					principalId = (ctx.isLoggedIn() ? ctx.getUser().getDatabaseId() : req.getId(Principal.ID).getDatabaseId());
					scoId = req.getId(Sco.ID).getDatabaseId();
				} catch (Exception e) {
					logger.info("promoted-host-check: User is not found or SCO is not found!!!");
					return;
				}

				Row hosts = CommServerDAL.getHostIds(ctx, req.getId(Sco.ID));
				if (!hosts.isNull("primary-host-id")) {
					// On the primary host, PromotedHostsManager decides. Elsewhere the check goes
					// to the primary with the resolved principal, and only its status is copied
					// back.
					if ((ConfigProperty.hostId.getDatabaseId()) == hosts.getLong("primary-host-id")) {
						if (PromotedHostsManager.isPromotedHost(principalId, scoId)) {
							throw new StatusException.NoAccess.Denied();
						}
					} else {
						String hostName = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.NAME);
						String ticket = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.TICKET);
						// replace any principal-id in the request with the resolved one
						if (req.contains(Principal.ID)) {
							req.remove(Principal.ID);
						}
						req.set(Principal.ID, principalId);
						ActionResponse callResp = ClusterHandler.callAction(ctx, hostName, ticket, "promoted-host-check", req);
						if (ActionResponse.OK != callResp.getStatus()) {
							resp.setStatus(callResp.getStatus());
						}
					}
				}
			}
		}
	}

	/**
	 * The room's check of a user who enters with the ticket of the launch (map-info): the ticket's
	 * transcript must be of this room. RTMPHandler keeps the answer per ticket: principal, and
	 * validate-user-info with the user's permission bits in the room and is_promoted_host (host in
	 * the room, by the transcript the room's register-client set, without being one of the room),
	 * which PromotedHostsManager reads.
	 */
	private static class ValidateUser extends ActionHandler {
		public String getName() { return "validate-user"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "MEETING"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id scoId = req.getId(Sco.ID);
			Row tr = ScoDAL.getTranscriptByTicketAndScoId(ctx, ticket(req), scoId);
			Id account = ScoDAL.getAccount(ctx, scoId);
			String permission = roomPermission(ctx, scoId);
			boolean loggedIn = ctx.isLoggedIn();
			if (loggedIn)
				resp.add("principal", Row.emptyRow().set("principal-id", ctx.getUser()).set("name", ctx.getUserName())
						.set("login", ctx.getUserLogin()));
			// username comes from the session's name for anonymous callers. permissions is 0 when
			// the user holds none of host, mini-host or view. The two named-license flags each
			// need both the account setting and membership in the matching group.
			resp.add("validate-user-info", Row.emptyRow()
					.set("username", loggedIn ? ctx.getUserName() : ctx.fetch(new Session(ctx.getSession())).getString(Session.NAME))
					.set("permissions", permission == null ? 0L : permissionsGranted(permission))
					.set("is_promoted_host", loggedIn && AclEntry.HOST.equals(tr.getString(Transcript.PERMISSION))
							&& !CoreDAL.checkPermissions(ctx, null, ctx.getUser(), scoId, "", 4194304L, new HashMap<>(), new HashMap<>()))
					.set("user_named_organizer", QuotaManager.isNamedOrganizerLicModel(ctx, account) && ctx.isMemberOfGroup(Principal.TYPE_LIVE_ADMINS))
					.set("user_named_vcm", QuotaManager.isNamedVCManagerEnabled(ctx, account) && ctx.isMemberOfGroup(Principal.TYPE_NAMED_VC_ADMINS)));
		}
	}

	/**
	 * The room's report of a user's state (the user's entry into the room, a new role, the exit):
	 * status is MeetingDAL.updateTranscriptInfo's (0 in the room, 1 out, 2 and 4 completed, 3 not
	 * attempted, 5 out with a permission, 6 a permission); permission-id (default: the user's in the
	 * room, as the launch names it) goes on the ticket's transcript, and to the WebRTC server for a
	 * WebRTC room. RTMPHandler keeps transcript-info (its permission by name) per ticket and session.
	 */
	private static class RegisterClient extends ActionHandler {
		public String getName() { return "register-client"; }
		public int getUpdate() { return 2; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "MEETING"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id scoId = req.getId(Sco.ID);
			String ticket = ticket(req);
			Row tr = ScoDAL.getTranscriptByTicketAndScoId(ctx, ticket, scoId);
			int status = (int) req.getLong("status");
			// A permission in the request takes precedence; otherwise roomPermission tries host,
			// mini-host and view in that order.
			String permission = req.contains(Transcript.PERMISSION) ? req.getString(Transcript.PERMISSION) : roomPermission(ctx, scoId);
			// permission-id is the permission's enum value as text, or null when no permission was
			// found.
			String permissionId = permission == null ? null : String.valueOf(AclEntry.ENUM_PERM.getEnumValue(permission));
			boolean reconnect = req.contains("reconnect") && req.getBoolean("reconnect");
			boolean onHold = req.contains("on-hold") && req.getBoolean("on-hold");
			// Missing byte counters are sent as 0, and whether the ticket contains c- is passed as
			// a flag.
			MeetingDAL.updateTranscriptInfo(ctx, tr.getId(Transcript.ID), status, permissionId,
					req.contains(Transcript.BYTES_UP) ? req.getLong(Transcript.BYTES_UP) : 0L,
					req.contains(Transcript.BYTES_DOWN) ? req.getLong(Transcript.BYTES_DOWN) : 0L, ticket.contains("c-"), reconnect, onHold);
			// Only requests carrying channel-ticket notify the WebRTC server; a transcript with no
			// principal sends a null principal id.
			if (req.contains("channel-ticket"))
				CASEventManager.sendTranscriptUpdatedEvent(ctx, status, permissionId, reconnect, onHold, ticket, tr.getId(Transcript.ASSET_ID),
						tr.isNull(Transcript.PRINCIPAL_ID) ? null : tr.getId(Transcript.PRINCIPAL_ID), tr.getDate(Transcript.DATE_CREATED),
						req.getString("channel-ticket"), ConfigProperty.webrtcEnableCasJwt);
			Row info = Row.emptyRow().set("transcript-id", tr.getId(Transcript.ID));
			// The permission column appears only when a permission was found; transcript-id is
			// always present.
			resp.add("transcript-info", permission == null ? info : info.set("permission", permission));
		}
	}

	/** The user's ticket of a room's call, as RTMPHandler takes it. */
	private static String ticket(ActionRequest req) throws Exception {
		return req.contains("caller-ticket") ? req.getString("caller-ticket") : req.getString("ticket");
	}

	/** The user's permission in the room as the launch names it (host, mini-host, view), or null. */
	private static String roomPermission(Context ctx, Id scoId) throws Exception {
		// Checks run in array order, and the first check that does not throw NoAccess wins.
		// Example: a user holding both mini-host and view rights gets mini-host. Other exception
		// types propagate to the caller.
		String[] permissions = { AclEntry.HOST, AclEntry.MINI_HOST, AclEntry.VIEW };
		long[] bits = { 4194304L, 33554432L, 4L };
		for (int i = 0; i < bits.length; i++) {
			try {
				ctx.checkPermissions(bits[i], scoId);
				return permissions[i];
			} catch (StatusException.NoAccess e) {
				// not this one
			}
		}
		return null;
	}

	private static long permissionsGranted(String permission) throws Exception {
		// The enum tables are loaded when the cache is empty or its PPS_PERMISSIONS table is
		// empty. The permission's enum value then selects the row whose permissions-granted value
		// is returned.
		if (ConfigProperty.enumTablesDataMap.isEmpty() || ConfigProperty.enumTablesDataMap.get("PPS_PERMISSIONS").isEmpty())
			Init.initEnumTables();
		return ConfigProperty.enumTablesDataMap.get("PPS_PERMISSIONS").get(AclEntry.ENUM_PERM.getEnumValue(permission)).getLong("permissions-granted");
	}

	/**
	 * This bit is the one roomPermission pairs with host; the presenter and participant checks
	 * below use its mini-host and view bits.
	 */
	public static boolean isMeetingHost(Context ctx, Id aclId, Id user) throws Exception {
		return ctx.checkScoPermissions(aclId, user, 4194304L);
	}

	public static boolean isMeetingPresenter(Context ctx, Id aclId, Id user) throws Exception {
		return ctx.checkScoPermissions(aclId, user, 33554432L);
	}

	public static boolean isMeetingParticipant(Context ctx, Id aclId, Id user) throws Exception {
		return ctx.checkScoPermissions(aclId, user, 4L);
	}

	/**
	 * End all meetings on Account
	 * 
	 * @param ctx  the context
	 * @param req  the request holding the account-id
	 * @param resp the response
	 * @throws Exception
	 */
	public static void endAllMeetingsOnAccount(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
		Id accountId = req.getId(Account.ID);

		// The request's sco-id is overwritten for each running meeting, so after the loop the
		// caller's request holds the last one.
		List<Row> accountActiveMeetings = AccountDAL.getRunningMeetingsOnAccount(ctx, accountId).toList();

		if (CollectionUtils.isNotEmpty(accountActiveMeetings)) {
			for (Row accountActiveMeeting : accountActiveMeetings) {
				Id scoId = accountActiveMeeting.getId(Sco.ID);
				Id scoAcctId = ScoDAL.getAccount(ctx, scoId);
				String instanceName = RTMPManager.getMeetingInstance(scoAcctId, scoId);
				req.set(Sco.ID, scoId);

				// A meeting live on this host is ended through the local AMS action and then shut
				// down locally. Otherwise both steps go to the host the database lists for the
				// sco.
				if (RTMPHandler.isRunningOnHost(instanceName)) {
					callLocalEndMeetingAms(ctx, req, resp);
					RTMPHandler.endMeetingForceShutdown(scoId.getDatabaseId());
				} else {
					// Unlike endSingleMeeting, this method does not catch NoData from this lookup,
					// so it ends the whole loop.
					Row meetingHostInfo = MeetingDAL.getActiveMeetingHostInfoBySco(ctx, scoId);
					callClusterEndMeetingAms(ctx, req, resp, scoId, meetingHostInfo);
					callClusterEndMeetingForceShutdown(ctx, req, resp, scoId, meetingHostInfo);
				}
			}
		} else {
			// An account with no running meetings gets one explanatory row rather than an error.
			Row noMeetingsToEnd = Row.emptyRow();
			noMeetingsToEnd.set(NO_MEETING_TO_END, String.format("There are no active meetings on account %s", accountId.getDatabaseId()));
			resp.add(NO_MEETING_TO_END, noMeetingsToEnd);
		}
	}

	/**
	 * End all meetings on Host
	 * 
	 * @param ctx  the context
	 * @param req  the request holding the host-name
	 * @param resp the response
	 * @throws Exception
	 */
	public static void endAllMeetingsOnHost(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
		String hostName = req.getString("host-name");

		// The comparison ignores case, so the local host matches in any casing.
		if (hostName.equalsIgnoreCase(ConfigProperty.hostName)) {
			endMeetingsOnLocalHost(ctx, req, resp);
		} else {
			endMeetingsOnRemoteHost(ctx, req, resp, hostName);
		}
	}

	private static void endMeetingsOnLocalHost(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
		List<RTMPHandler.Connection> activeSessionsOnLocalHost = RTMPHandler.getActiveConnections();
		if (CollectionUtils.isNotEmpty(activeSessionsOnLocalHost)) {

			// Every active RTMP connection here is ended as a meeting keyed by its sco id, with
			// the request's sco-id replaced on each pass.
			for (RTMPHandler.Connection activeSession : activeSessionsOnLocalHost) {
				Long scoId = Long.valueOf(activeSession.getScoId());
				req.set(Sco.ID, scoId.longValue());

				callLocalEndMeetingAms(ctx, req, resp);
				RTMPHandler.endMeetingForceShutdown(scoId);
			}

		} else {
			Row noMeetingsToEnd = Row.emptyRow();
			noMeetingsToEnd.set(NO_MEETING_TO_END, String.format("There are no active meetings on host %s", ConfigProperty.hostName));
			// The key carries the host name, so empty rows from several hosts do not collide.
			resp.add(NO_MEETING_TO_END_SEPARATOR + ConfigProperty.hostName, noMeetingsToEnd);
		}
	}

	private static void endMeetingsOnRemoteHost(Context ctx, ActionRequest req, ActionResponse resp, String hostName) throws Exception {

		Row host;
		try {
			// An unknown host name is reported as an invalid host-name instead of NoData.
			host = ConsoleDAL.getHostByName(ctx, hostName);
		} catch (StatusException.NoData e) {
			throw new StatusException.Invalid.NoSuchItem("host-name", 0);
		}

		// Active sessions come from the database for that host, not from this host's RTMP state.
		List<Row> activeSessionsByHost = MeetingDAL.getActiveSessionsByHost(ctx, host.getId(Host.ID)).toList();

		if (CollectionUtils.isNotEmpty(activeSessionsByHost)) {
			for (Row activeSession : activeSessionsByHost) {
				Id scoId = activeSession.getId(Sco.ID);
				req.set(Sco.ID, scoId);

				Row meetingHostInfo = MeetingDAL.getActiveMeetingHostInfoBySco(ctx, scoId);
				callClusterEndMeetingAms(ctx, req, resp, scoId, meetingHostInfo);
				callClusterEndMeetingForceShutdown(ctx, req, resp, scoId, meetingHostInfo);
			}

		} else {
			Row noMeetingsToEnd = Row.emptyRow();
			noMeetingsToEnd.set(NO_MEETING_TO_END, String.format("There are no active meetings on host %s", host.getString(Host.NAME)));
			resp.add(NO_MEETING_TO_END_SEPARATOR + hostName, noMeetingsToEnd);
		}
	}

	/**
	 * End Single Meeting
	 * 
	 * @param ctx  the context
	 * @param req  the request holding the sco-id
	 * @param resp the response
	 * @throws Exception
	 */
	public static void endSingleMeeting(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
		Id scoId = req.getId(Sco.ID);
		Id accountId = ScoDAL.getAccount(ctx, scoId);
		String instanceName = RTMPManager.getMeetingInstance(accountId, scoId);
		boolean isAnActiveMeeting = false;

		if (RTMPHandler.isRunningOnHost(instanceName)) {
			isAnActiveMeeting = true;
			callLocalEndMeetingAms(ctx, req, resp);
			RTMPHandler.endMeetingForceShutdown(scoId.getDatabaseId());
		} else {

			// NoData from the host lookup means no active session, which is reported as not
			// active. A remote call that fails only logs, so the meeting still counts as active.
			try {
				Row meetingHostInfo = MeetingDAL.getActiveMeetingHostInfoBySco(ctx, scoId);
				callClusterEndMeetingAms(ctx, req, resp, scoId, meetingHostInfo);
				callClusterEndMeetingForceShutdown(ctx, req, resp, scoId, meetingHostInfo);
				isAnActiveMeeting = true;
			} catch (StatusException.NoData e) {
				isAnActiveMeeting = false;
			}
		}

		if (!isAnActiveMeeting) {
			Row noMeetingsToEnd = Row.emptyRow();
			noMeetingsToEnd.set(NO_MEETING_TO_END, String.format("Meeting %s is not currently active", scoId.getDatabaseId()));
			resp.add(NO_MEETING_TO_END, noMeetingsToEnd);
		}

	}

	/**
	 * Dispatches meeting-end-ams locally with the caller's request and response, so any results
	 * land in the caller's response.
	 */
	private static void callLocalEndMeetingAms(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
		ctx.dispatch("meeting-end-ams", req, resp);
	}

	/**
	 * Sends a fresh request holding only the sco-id to the meeting's host. A non-OK status is
	 * logged, not thrown, so callers still go on to the force shutdown.
	 */
	private static void callClusterEndMeetingAms(Context ctx, ActionRequest req, ActionResponse resp, Id scoId, Row meetingHostInfo) throws Exception {
		Row endMeetingAmsReqRow = Row.emptyRow();
		endMeetingAmsReqRow.set(Sco.ID, scoId);

		ActionRequest endMeetingAmsRequest = new ActionRequest(endMeetingAmsReqRow, ctx);

		ActionResponse meetingEndResponse = ClusterHandler.callAction(ctx, meetingHostInfo.getString(Host.NAME), meetingHostInfo.getString(Host.TICKET),
				"meeting-end-ams", endMeetingAmsRequest);

		if (ActionResponse.OK != meetingEndResponse.getStatus()) {
			logger.info("meeting-end-to-ams failed for host " + meetingHostInfo.getString(Host.NAME) + ". Status code: "
					+ meetingEndResponse.getStatus().getCode() + ", subcode: " + meetingEndResponse.getStatus().getSubcode());
		}
	}

	/**
	 * Sends a request holding only the sco-id to the meeting's host; a non-OK status is logged and
	 * not thrown.
	 */
	private static void callClusterEndMeetingForceShutdown(Context ctx, ActionRequest req, ActionResponse resp, Id scoId, Row meetingHostInfo)
			throws Exception {
		Row endMeetingNowReqRow = Row.emptyRow();

		endMeetingNowReqRow.set(Sco.ID, scoId);

		ActionRequest endMeetingNowRequest = new ActionRequest(endMeetingNowReqRow, ctx);

		ActionResponse meetingEndResponse = ClusterHandler.callAction(ctx, meetingHostInfo.getString(Host.NAME), meetingHostInfo.getString(Host.TICKET),
				"meeting-end-force-shutdown", endMeetingNowRequest);

		if (ActionResponse.OK != meetingEndResponse.getStatus()) {
			logger.info("meeting-end-force-shutdown failed for host " + meetingHostInfo.getString(Host.NAME) + ". Status code: "
					+ meetingEndResponse.getStatus().getCode() + ", subcode: " + meetingEndResponse.getStatus().getSubcode());
		}
	}

	private static class MeetingEndForceShutdown extends ActionHandler {
		public String getName() {
			return "meeting-end-force-shutdown";
		}

		public int getUpdate() {
			return 2;
		}

		public long getAccess() {
			// This is the value the XML mapping gives api-access-super.
			return 2L;
		}

		public String getModuleId() {
			return "MEETING";
		}

		/**
		 * Does nothing unless enableMeetingEndApi is set. When it is, the caller must pass the
		 * account permission check before the local RTMP shutdown of the sco.
		 */
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if ((ConfigProperty.enableMeetingEndApi)) {
				ctx.checkPermissions(1073741824L, ctx.getAccount());
				RTMPHandler.endMeetingForceShutdown(req.getLong(Sco.ID));
			}
		}
	}

	/**
	 * End all Meetings on all Hosts
	 * 
	 * @param ctx  the context
	 * @param req  the request
	 * @param resp the response
	 * @throws Exception
	 */
	public static void endMeetingsOnAllHosts(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

		// The local host is ended first, then every other active host by name. A host is skipped
		// only when its name equals this host's exactly, case included, while endAllMeetingsOnHost
		// ignores case.
		endMeetingsOnLocalHost(ctx, req, resp);

		Rows listDataHosts = ClusterDAL.getActiveHosts(ctx);
		for (Row host : listDataHosts.toList()) {
			if (!host.getString(Host.NAME).equals(ConfigProperty.hostName)) {
				endMeetingsOnRemoteHost(ctx, req, resp, host.getString(Host.NAME));
			}
		}

	}

}
