/*
 * Creates a live event for an account when its action runs, by dispatching a chain of other named
 * actions through the shared Context and writing some ACL fields directly. The handler first
 * checks the account and asks acl-create for a new sco id under the account's events tree. It then
 * writes the event through sco-update, principal, event-details, upload and publish steps,
 * optionally adds a host, and reads the stored event back into a summary row. It finally attaches
 * title and company-name questions plus an industry fill-in question, and returns the summary with
 * an empty recordings list. Two public helpers let other code list recordings of an event's source
 * meeting and read a stored capacity.
 */
package com.lanvadex.breeze.event;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CQDAL;
import com.adobe.connect.dal.EnumTimeZoneDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.cq.CQManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.CQTemplate;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All helpers are static and keep no state of their own; each step works only through the Context
 * and request passed to it.
 */
public class MarketoEventManager extends ActionDispatcher {
	/**
	 * Log output goes to the logger named after FeatureManager, not after this class.
	 */
	private final static Logger logger = LogManager
			.getLogger(FeatureManager.class);

	// request parameter names
	private static final String EVENT_CQ_TEMPLATE = "event-cq-template";
	/**
	 * Public so other code can read the language parameter under the same name that
	 * checkLanguageId and createEvent use.
	 */
	public static final String LANGUAGE_ID = "language-id";
	private static final String TIME_ZONE_ID = "time-zone-id";

	/**
	 * Creates the single action handler; the instance is not kept in a field.
	 */
	public MarketoEventManager() {
		new createMarketoEvent();
	}

	/**
	 * Runs the whole creation flow as one action; the overridden getters return the fixed values
	 * the ActionHandler base asks for: access 1, update 2 and no module id.
	 */
	private static class createMarketoEvent extends ActionHandler {

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return null;
		}

		@Override
		public String getName() {
			return "create-marketo-event";
		}

		@Override
		public int getUpdate() {
			return 2;
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {	
			// Order matters: the account is checked before a sco id is requested under its events
			// tree, and the event must exist before questions are attached to it.
			Id accountId = checkAccountId(ctx, req);
			Id eventId = createScoIdForEvent(ctx, accountId);
			Row response = createMarketoEvent(ctx, req, accountId, eventId);
			// A just-created event cannot have recordings yet, so an empty list is returned
			// instead of dispatching list-recordings.
			Rows recordings = getRecordingsForNewEvent();
			// Runs after the event is fully built; its dispatches write into the caller's
			// response, while the earlier steps each use a private response.
			createInteractionsForEvent(ctx, eventId, resp);
			resp.add("marketo-create-event", response);
			resp.add("marketo-create-event-recordings", "recordings", recordings);
			}

	}

	/**
	 * Adds registration questions by reusing one request row that is changed between dispatches.
	 * The first two calls select interactions by fixed ids with is-selected true; the third call
	 * carries no interaction id and describes a fill-in text question instead.
	 */
	private static void createInteractionsForEvent(Context ctx, Id eventId, ActionResponse resp) throws Exception {
		// Queued actions from the creation steps are run first, before the event's forms are
		// changed.
		ctx.runQueuedActions();
		Row reqRow = Row.emptyRow();
		reqRow.set(ScoAsset.TYPE,ScoAsset.TYPE_OUTPUT);
		reqRow.set(Sco.ID, eventId);
		reqRow.set("is-selected", true);
		reqRow.set(AssetInteraction.ID, -400001L);
		reqRow.set(AssetInteraction.NAME, "title");
		ActionRequest req = new ActionRequest(reqRow, ctx);
		ctx.dispatch("user-form-update", req, resp);
		
		// Only the id and name change here, so type, sco id and is-selected carry over from the
		// first dispatch.
		reqRow.set(AssetInteraction.ID, -400002L);
		reqRow.set(AssetInteraction.NAME, "company-name");
		req = new ActionRequest(reqRow, ctx);
      	ctx.dispatch("user-form-update", req, resp);
      	
      	// Removing is-selected and the id stops the earlier values from reaching the third
      	// request; asset type and sco id stay set.
      	reqRow.remove("is-selected");
      	reqRow.remove(AssetInteraction.ID);
      	reqRow.set(AssetInteraction.TYPE, AssetInteraction.TYPE_FILL_IN);
      	reqRow.set(AssetInteraction.NAME, "industry-name");
      	reqRow.set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_TEXT);
      	reqRow.set(AssetInteraction.DESCRIPTION, "Industry");
      	req = new ActionRequest(reqRow, ctx);
      	ctx.dispatch("asset-interaction-response-update", req, resp);
	}

	/**
	 * Builds and publishes the event under the eventId already allocated and returns the summary
	 * row. The sco is written first because the principal, details, upload and publish steps all
	 * refer to it, and publishing comes before the optional host is added.
	 */
	private static Row createMarketoEvent(Context ctx, ActionRequest req, Id accountId, Id eventId) throws Exception {
		 //validation
		String name = checkEventName(req);
			
			// create event here
		createEvent(ctx, req, accountId, eventId, name);

		scoPrincipalUpdate(ctx, eventId, name);
		
		// set event details
		updateEventInfo(ctx, eventId);

		scoUpload(ctx, eventId);

		// publish event
		publishEvent(ctx, eventId, accountId);

		// The host is optional: checkHostId returns null when no principal id is given, and then
		// no permission is set.
		Id hostId = checkHostId(req);
		// set user as host of the event
		if (hostId != null)
			setUserAsEventHost(ctx, eventId, hostId);

		// The capacity passed here is the raw request string, which becomes the final capacity
		// value in the summary.
		Row createEventResponse = createEventInfoResponse(ctx, eventId, req.getString("capacity"));
		logger.info(String.format("Successfully created a new Marketo event %s", eventId.getDatabaseId()));
		return createEventResponse;
	}

	/**
	 * Rejects a missing, null or empty name; any other value is returned unchanged, so a name made
	 * only of spaces still passes.
	 */
	private static String checkEventName(ActionRequest req) throws Exception{
		if (!req.contains(Sco.NAME) || req.getString(Sco.NAME) == null || req.getString(Sco.NAME).length() <= 0) {
			throw new StatusException.Invalid.Missing(FieldName.AF_FIRST_NAME, 0);
		}
		return req.getString(Sco.NAME);
	}

	/**
	 * Returns the account id only after fetching the account; the fetched row is discarded, so the
	 * call serves only as the existence check.
	 */
	private static Id checkAccountId(Context ctx, ActionRequest req) throws Exception{
		if (!req.contains(Account.ID) || req.getId(Account.ID) == null) {
			throw new StatusException.Invalid.Missing(Account.ID, 4);
		}
		Id accountId = req.getId(Account.ID);
		// check if account exists
	    ctx.fetch(new Account(accountId));
		return accountId;
	}
	
	/**
	 * Requires the template parameter even when it is then ignored: if the account has no
	 * responsive template, the fixed name event-default-template replaces the requested one. The
	 * chosen name is wrapped in braces before lookup, e.g. "my-template" becomes "{my-template}",
	 * and the template id of the matching row is returned.
	 */
	private static Id checkEventCqTemplate(ActionRequest req, Context ctx, Id accountId) throws Exception{
		// event cq template
		if (!req.contains(EVENT_CQ_TEMPLATE) || req.getString(EVENT_CQ_TEMPLATE) == null
				|| req.getString(EVENT_CQ_TEMPLATE).length() <= 0) {
			throw new StatusException.Invalid.Missing("event cq template", 1);
		}

		String defaultEventCqTemplate = req.getString(EVENT_CQ_TEMPLATE);
		if(!CQManager.isResponsiveTempalteCreated(ctx, accountId))
	         defaultEventCqTemplate = "event-default-template";		
		 Id eventCqTemplate = CQDAL.getCQTemplateByName(ctx,
	         	"{" + defaultEventCqTemplate + "}",
	            accountId).getId(CQTemplate.TEMPLATE_ID);
		 return eventCqTemplate;
	}
	
	/**
	 * Returns null when the principal id parameter is absent or has an empty string value;
	 * otherwise the id is parsed from the request.
	 */
	private static Id checkHostId(ActionRequest req) throws Exception {
		Id hostId = null;
		if (req.contains(Principal.ID) && req.getString(Principal.ID).length() > 0) {
			hostId = req.getId(Principal.ID);
		}
		return hostId;
	}

	/**
	 * A missing, null or empty language id gives a Missing error, and a value that
	 * Preferences.getLangId maps to -1 gives a Format error; otherwise the string is returned as
	 * given.
	 */
	public static String checkLanguageId(ActionRequest req) throws Exception {
		// language id
		if (!req.contains(LANGUAGE_ID) || req.getString(LANGUAGE_ID) == null
				|| req.getString(LANGUAGE_ID).length() <= 0) {
			throw new StatusException.Invalid.Missing(LANGUAGE_ID, 0);
		}

		String language = req.getString(LANGUAGE_ID);
		if (Preferences.getLangId(language) == -1L)
			throw new StatusException.Invalid.Format(LANGUAGE_ID, 0);
		return language;
	}

	/**
	 * Writes the event sco through sco-update, then sets preferences and the ACL fields directly.
	 * The template lookup runs before anything is written, so a missing template parameter fails
	 * before the sco is touched.
	 */
	private static void createEvent(Context ctx, ActionRequest req, Id accountId, Id eventId, String name) throws Exception {
		Id eventCqtemplate = checkEventCqTemplate(req, ctx, accountId);

		Row reqRow = Row.emptyRow();
		reqRow.set(Sco.ID, eventId);
		reqRow.set(Sco.TYPE, Sco.TYPE_EVENT);
		reqRow.set(Sco.ICON, Sco.ICON_EVENT);
		reqRow.set(Sco.DATE_BEGIN, req.getDate(Sco.DATE_BEGIN));
		reqRow.set(Sco.DATE_END, req.getDate(Sco.DATE_END));
		reqRow.set(Sco.NAME, name);
		reqRow.set("event-type", "meeting");
		reqRow.set(EventDetail.EVENT_CATEGORY, EventDetail.EVENT_TYPE_LIVE);
		
		// Language and time zone count as supplied only when present and non-empty. The time zone
		// is read under Preferences.TIME_ZONE_ID, not this class's TIME_ZONE_ID constant.
		boolean updateEventLanguage = req.contains(LANGUAGE_ID) && req.getString(LANGUAGE_ID) != null && !req.getString(LANGUAGE_ID).isEmpty();
		boolean updateEventTimeZone = req.contains(Preferences.TIME_ZONE_ID) && req.getString(Preferences.TIME_ZONE_ID) != null
				&& !req.getString(Preferences.TIME_ZONE_ID).isEmpty();
		
		if(updateEventLanguage) {
			reqRow.set(Preferences.LANG, req.getString(LANGUAGE_ID));
		}

		// Capacity is copied only when the parameter is present, read as a long.
		if(req.contains("capacity")) {
			reqRow.set("capacity",req.getLong("capacity"));
		}

		ActionRequest createMarketoEventRequest = new ActionRequest(reqRow, ctx);
		ActionResponse createMarketoEventResponse = new ActionResponse();
		ctx.dispatch("sco-update", createMarketoEventRequest, createMarketoEventResponse);

		// Runs after sco-update, so the event's existing preferences are fetched only once the sco
		// has been written.
		if(updateEventLanguage || updateEventTimeZone)
			updateEventPreferences(req, ctx, eventId, updateEventLanguage, updateEventTimeZone);

		// update cq template
		AclField marketoEventTemplate = new AclField(eventId);
		marketoEventTemplate.set(AclField.FIELD_ID, FieldName.AF_CQ_EVENT_TEMPLATE);
		marketoEventTemplate.set(AclField.VALUE, eventCqtemplate);
		ctx.update(marketoEventTemplate);

		// update event-information
		AclField marketoEventInformation = new AclField(eventId);
		marketoEventInformation.set(AclField.FIELD_ID, FieldName.AF_EVENT_INFO);
		// Event info falls back to an empty string when absent or empty, so this field is written
		// for every event.
		if (req.contains(FieldName.AF_EVENT_INFO) && req.getString(FieldName.AF_EVENT_INFO).length() > 0) {
			marketoEventInformation.set(AclField.VALUE, req.getString(FieldName.AF_EVENT_INFO));
		} else {
			marketoEventInformation.set(AclField.VALUE, "");
		}
		ctx.update(marketoEventInformation);

		// Capacity is also stored as its own ACL field, which getEventCapacity reads back; events
		// created without it report -1 there.
		if (req.contains("capacity")) {
			// update capacity
			AclField marketoEventCapacity = new AclField(eventId);
			marketoEventCapacity.set(AclField.FIELD_ID, FieldName.AF_MARKETO_EVENT_CAPACITY);
			marketoEventCapacity.set(AclField.VALUE, req.getLong("capacity"));
			ctx.update(marketoEventCapacity);
		}
	}

	/**
	 * Merges supplied values with the event's stored preferences: whichever of language and time
	 * zone was not supplied is copied from the fetched row, so the update carries both. For
	 * example, a request with only a time zone keeps the stored language. With both flags false
	 * the row would hold only the ACL id, but createEvent calls this only when at least one flag
	 * is true.
	 */
	private static void updateEventPreferences(ActionRequest req, Context ctx, Id eventId, boolean updateEventLanguage,
			boolean updateEventTimeZone) throws Exception {
		Row eventDefaultPreferences = ctx.fetch(Preferences.class, eventId.getDatabaseId());
		Row updatedEventPreferences = Row.emptyRow();
		updatedEventPreferences.set(Acl.ID, eventId);

		if (updateEventLanguage && updateEventTimeZone) {
			updatedEventPreferences.set(Preferences.LANG, req.getString(LANGUAGE_ID));
			updatedEventPreferences.set(Preferences.TIME_ZONE_ID, req.getString(Preferences.TIME_ZONE_ID));
		} else if (updateEventTimeZone && !updateEventLanguage) {
			updatedEventPreferences.set(Preferences.LANG, eventDefaultPreferences.getString(Preferences.LANG));
			updatedEventPreferences.set(Preferences.TIME_ZONE_ID, req.getString(Preferences.TIME_ZONE_ID));
		} else if(updateEventLanguage && !updateEventTimeZone) {
			updatedEventPreferences.set(Preferences.LANG, req.getString(LANGUAGE_ID));
			updatedEventPreferences.set(Preferences.TIME_ZONE_ID, eventDefaultPreferences.getString(Preferences.TIME_ZONE_ID));
		}

		Preferences preferences = new Preferences(updatedEventPreferences);
		ctx.update(preferences);
	}

	/**
	 * Updates the event's principal as an event group named after the event, marked as having
	 * children and not primary.
	 */
	private static void scoPrincipalUpdate(Context ctx, Id eventId, String name) throws Exception {
		Row reqUpdateRow = Row.emptyRow();
		reqUpdateRow.set(Principal.NAME, name);
		reqUpdateRow.set(Sco.ID, eventId);
		reqUpdateRow.set(Principal.HAS_CHILDREN, true);
		reqUpdateRow.set(Principal.TYPE, Principal.TYPE_EVENT_GROUP);
		reqUpdateRow.set(Principal.IS_PRIMARY, false);

		ActionRequest updateMarketoEventRequest = new ActionRequest(reqUpdateRow, ctx);
		ActionResponse updateMarketoEventResponse = new ActionResponse();
		ctx.dispatch("sco-principal-update", updateMarketoEventRequest, updateMarketoEventResponse);
		logger.info(String.format("Updated principal details for new Marketo event %s", eventId.getDatabaseId()));
	}


	/**
	 * Marks the event as live with advance registration through event-details-update.
	 */
	private static void updateEventInfo(Context ctx, Id eventId) throws Exception {
		Row reqUpdateRow = Row.emptyRow();
		reqUpdateRow.set(EventDetail.EVENT_CATEGORY, EventDetail.EVENT_TYPE_LIVE);
		reqUpdateRow.set(EventDetail.EVENT_ID, eventId);
		reqUpdateRow.set(EventDetail.REGISTRATION_TYPE, EventDetail.REGISTRATION_TYPE_ADVANCE);

		ActionRequest updateMarketoEventRequest = new ActionRequest(reqUpdateRow, ctx);
		ActionResponse updateMarketoEventResponse = new ActionResponse();
		ctx.dispatch("event-details-update", updateMarketoEventRequest, updateMarketoEventResponse);
		logger.info(String.format("Updated event details for new Marketo event %s", eventId.getDatabaseId()));
	}


	/**
	 * Publishes using only the sco id; the account id is used only in the log line.
	 */
	private static void publishEvent(Context ctx, Id eventId, Id accountId) throws Exception {
		Row reqUpdateRow = Row.emptyRow();
		reqUpdateRow.set(Sco.ID, eventId);

		ActionRequest updateMarketoEventRequest = new ActionRequest(reqUpdateRow, ctx);
		ActionResponse updateMarketoEventResponse = new ActionResponse();
		ctx.dispatch("event-publish", updateMarketoEventRequest, updateMarketoEventResponse);
		logger.info(String.format("Published new Marketo event %s on account %s", eventId.getDatabaseId(), accountId.getDatabaseId()));
	}

	/**
	 * Dispatches sco-upload with optional set to true and only the sco id besides; the response is
	 * discarded.
	 */
	private static void scoUpload(Context ctx, Id scoId) throws Exception {
		Row reqRow = Row.emptyRow();
		reqRow.set(Sco.ID, scoId);
		reqRow.set("optional", true);
		ActionRequest scoUploadRequest = new ActionRequest(reqRow, ctx);
		ActionResponse scoUploadResponse = new ActionResponse();
		ctx.dispatch("sco-upload", scoUploadRequest, scoUploadResponse);
		logger.info(String.format("Sco upload for  Marketo event %s", scoId.getDatabaseId()));
	}

	/**
	 * Allocates the event's id: finds the account's events tree by its braced name, asks
	 * acl-create for a new node under it, also passed as seminar-tree-id, and returns the new id.
	 * No event data is written yet.
	 */
	private static Id createScoIdForEvent(Context ctx, Id accountId) throws Exception {
		Row eventTree = ScoDAL.getScoByNameAndFolder(ctx, "{tree-type-events}", accountId);
		Id eventTreeId = eventTree.getId(Sco.ID);
		Row reqRow = Row.emptyRow();

		reqRow.set(Acl.PARENT_ID, eventTreeId);
		reqRow.set(Account.ID, accountId);
		reqRow.set("seminar-tree-id", eventTreeId);

		ActionRequest aclCreateRequest = new ActionRequest(reqRow, ctx);
		ActionResponse aclCreateResponse = new ActionResponse();
		ctx.dispatch("acl-create", aclCreateRequest, aclCreateResponse);
		// The response must hold a Row under "acl"; the cast throws ClassCastException for any
		// other type.
		Id scoId = ((Row) aclCreateResponse.getResponse("acl")).getId(Acl.ID);
		logger.info(String.format("Created sco id %s for new Marketo event on account %s", scoId.getDatabaseId(), accountId.getDatabaseId()));
		return scoId;
	}

	/**
	 * Reads back the stored event, its preferences, event-info field, event details and account,
	 * and flattens them into a summary with name, times, id, language, time zone, description,
	 * capacity and URL.
	 */
	private static Row createEventInfoResponse(Context ctx, Id eventId, String capacity) throws Exception {
		Row eventInfo = ctx.fetch(new Sco(eventId));
		Row eventInfoResponse = Row.emptyRow();
		eventInfoResponse.set("name", eventInfo.getString(Sco.NAME));
		eventInfoResponse.set("startTime", eventInfo.getDate(Sco.DATE_BEGIN));
		eventInfoResponse.set("endTime", eventInfo.getDate(Sco.DATE_END));
		eventInfoResponse.set("id", eventInfo.getId(Sco.ID));
		Row eventPreferences = ctx.fetch(new Preferences(eventInfo.getId(Sco.ID)));
		eventInfoResponse.set("languageId", eventPreferences.getString(Preferences.LANG));
		// The stored time-zone id is mapped through the time-zone table, and its java-id column is
		// returned.
		eventInfoResponse.set("timeZoneId", EnumTimeZoneDAL.getConnectTimeZoneNameFromTimeZoneId(ctx, eventPreferences.getId(Preferences.TIME_ZONE_ID)).getString("java-id"));
		Row eventDescritpion = ACLDAL.getAclFieldValueById(ctx, eventId, FieldName.AF_EVENT_INFO);
		// A missing description value becomes an empty string rather than being left out.
		if(eventDescritpion.getString("value") != null) {
			eventInfoResponse.set("description", eventDescritpion.getString("value"));
		}else {
			eventInfoResponse.set("description", "");
		}
		Row eventDetail = ctx.fetch(new EventDetail(eventId));
		eventInfoResponse.set("capacity", eventDetail.getString(EventDetail.REGISTRATION_LIMIT));
		Row account= ctx.fetch(new Account(eventInfo.getId(Account.ID)));
		// The URL joins the admin protocol, the account's domain name and the sco URL with nothing
		// added between them, so any slash must come from the stored values.
		eventInfoResponse.set("url",ConfigProperty.adminProtocol + account.getString(Account.DOMAIN_NAME)
				+ eventInfo.getString(Sco.URL));
		// Replaces the registration-limit value set above with the capacity string passed in.
		eventInfoResponse.set("capacity", capacity);
		return eventInfoResponse;
	}

	/**
	 * Grants the host permission on the event to the given principal and asks for the principal to
	 * be added to the event's registration groups as well.
	 */
	private static void setUserAsEventHost(Context ctx, Id eventId, Id hostId) throws Exception {
		Row reqRow = Row.emptyRow();
		reqRow.set(Principal.ID, hostId);
		reqRow.set(Acl.ID, eventId);
		reqRow.set("add-principals-to-event-registration-groups", true);
		reqRow.set("permission-id", "host");

		ActionRequest aclCreateRequest = new ActionRequest(reqRow, ctx);
		ActionResponse aclCreateResponse = new ActionResponse();
		ctx.dispatch("permissions-update", aclCreateRequest, aclCreateResponse);
		logger.info(String.format("Set principal %s as host for new Marketo event %s", ctx.getUser().getDatabaseId(), eventId.getDatabaseId()));
	}

	/**
	 * Lists archive recordings of the meeting behind an event: the event's source id names that
	 * meeting and is sent as both sco and folder id, with the account's meetings tree as the tab.
	 * Each result is reduced to its name and full URL and returned as a Rows view over that list.
	 */
	public static Rows getRecordingsForEvent(Context ctx, Id accountId, Id eventId) throws Exception {
		Id meetingForEventId = ctx.fetch(new Sco(eventId)).getId(Sco.SOURCE_ID);
		Row account = ctx.fetch(new Account(accountId));
		Id meetingTreeId = ScoDAL.getScoByNameAndFolder(ctx, "{tree-type-meetings}", accountId).getId(Sco.ID);
		Row reqRow = Row.emptyRow();
		reqRow.set(Sco.ID, meetingForEventId);
		reqRow.set(Account.ID, accountId);
		reqRow.set(Sco.FOLDER_ID,meetingForEventId);
		reqRow.set("filter-icon","archive");
		reqRow.set("tab-id",meetingTreeId);
		reqRow.set("select-all", true);
		
		
		ActionRequest getRecordingsRequest = new ActionRequest(reqRow, ctx);
		ActionResponse getRecordingsResponse = new ActionResponse();
		ctx.dispatch("list-recordings", getRecordingsRequest, getRecordingsResponse);
		
		// The response must hold a Rows under "recordings"; each recording keeps only its name and
		// a URL built the same way as in createEventInfoResponse.
		final List<Row> recordings = ((Rows) getRecordingsResponse.getResponse("recordings")).toList();
		final List<Row> recordingsInfoForResponseList = new ArrayList<Row>();
		for(final Row recording: recordings) {
			Row recordingInfo = Row.emptyRow();
			recordingInfo.set("name",recording.getString(Sco.NAME));
			recordingInfo.set("url",ConfigProperty.adminProtocol + account.getString(Account.DOMAIN_NAME)
			+ recording.getString(Sco.URL));
			recordingsInfoForResponseList.add(recordingInfo);
		}
		
		// rowCount and iterator both read the same captured list, so the count always matches what
		// iteration yields.
		Rows recordingInfoForResponse = new Rows() {
			private final List<Row> recoringInfoList = recordingsInfoForResponseList;
			@Override
			public int rowCount() throws Exception {
				return recoringInfoList.size();
			}
			
			@Override
			public Iterator<Row> iterator() throws Exception {
				return recoringInfoList.iterator();
			}
		};
		
		logger.info(String.format("Getting recordings for Marketo meeting %s on account %s", meetingForEventId.getDatabaseId(), accountId.getDatabaseId()));
		return recordingInfoForResponse;
	}
	
	/**
	 * Returns an empty Rows: rowCount is 0 and the iterator has no elements.
	 */
	private static Rows getRecordingsForNewEvent() {
		Rows recordingsForNewEvent = new Rows() {
			private final List<Row> newEventRecrodings = new ArrayList<Row>();
			@Override
			public int rowCount() throws Exception {
				return 0;
			}
			
			@Override
			public Iterator<Row> iterator() throws Exception {
				return newEventRecrodings.iterator();
			}
		};
		
		return recordingsForNewEvent;
	}
	
	/**
	 * Returns the stored capacity field, or -1 when fetching or reading it throws for any reason;
	 * that case is logged at info level, so callers cannot tell a missing field from another
	 * failure.
	 */
	public static long getEventCapacity(Context ctx, Id scoId) throws Exception {
		long capacity = -1L;
		try {
			Row eventCapacityField = ctx.fetch(new AclField(scoId, FieldName.AF_MARKETO_EVENT_CAPACITY));
			capacity = eventCapacityField.getLong(AclField.VALUE);
		}catch(Exception e) {
			logger.info("Marketo event capacity missing for "+scoId.getDatabaseId());
		}
		return capacity;
	}
}
