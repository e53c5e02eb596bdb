/*
 * Calls remote actions for events, tags, meetings, accounts and messages. Each method creates a
 * fresh Action and a params map seeded with the session id and server URL given at construction,
 * adds its own keys, calls execute, and returns one typed entry from the result map, or the whole
 * map. Every APIException is rethrown as a ConnectServiceException with FailureCode.API_ERROR,
 * keeping its message and cause. The event-list overloads all lead into one method that turns
 * dates, sorting, paging and category into APIFilter objects. Apart from the two constructor
 * strings, no state is kept between calls, so the methods can be called in any order.
 */
package com.adobe.connect.osgi.service.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIFilter;
import com.adobe.connect.client.xmlapi.APIFilterName;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.action.impl.AccountIDPInfo;
import com.adobe.connect.osgi.action.impl.EventRegister;
import com.adobe.connect.osgi.action.impl.FetchAccountXFrameOptions;
import com.adobe.connect.osgi.action.impl.FetchEventFields;
import com.adobe.connect.osgi.action.impl.FetchEventInfo;
import com.adobe.connect.osgi.action.impl.FetchEventList;
import com.adobe.connect.osgi.action.impl.FetchEventSocialInfo;
import com.adobe.connect.osgi.action.impl.FetchMyMeetings;
import com.adobe.connect.osgi.action.impl.FetchDorrivanAccountInfo;
import com.adobe.connect.osgi.action.impl.FetchPasswordRules;
import com.adobe.connect.osgi.action.impl.FetchResolvedMsg;
import com.adobe.connect.osgi.action.impl.FetchTagList;
import com.adobe.connect.osgi.info.AccountXFrameOptions;
import com.adobe.connect.osgi.info.Event;
import com.adobe.connect.osgi.info.EventField;
import com.adobe.connect.osgi.info.EventInfo;
import com.adobe.connect.osgi.info.EventSocialInfo;
import com.adobe.connect.osgi.info.Meeting;
import com.adobe.connect.osgi.info.DorrivanAcountInfo;
import com.adobe.connect.osgi.info.PasswordRules;
import com.adobe.connect.osgi.info.Tag;
import com.adobe.connect.osgi.info.TagGroupType;
import com.adobe.connect.osgi.service.APIProvider;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

public class APIProviderImpl implements APIProvider {
	
	/**
	 * Set once in the constructor and sent with every call except getEventResolvedMsg, which takes
	 * its session id from the caller.
	 */
	private String connectBaseUrl = null;
	private String connectSessionId = null;
	
	public APIProviderImpl(String connectSessionId, String connectBaseUrl) {
		this.connectBaseUrl = connectBaseUrl;
		this.connectSessionId = connectSessionId;
	}
	
	@Override
	public EventInfo getEvent(String scoId) throws ConnectServiceException {
		// A new action object is created for each call, so nothing is cached between requests.
		Action eventInfoAction = new FetchEventInfo();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
								
		params.put("sco-id", scoId);		
		
		try {
			Map<String, Object> result = eventInfoAction.execute(params);
			// A result without the "event-info" key gives null, not an exception.
			EventInfo event = (EventInfo) result.get("event-info");
			return event;
		} catch (APIException apiException) {
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
		
	}
	
	@Override	
	public List<Event> getEventList(String[] eventIds, String accountId, Date dateBegin, Date dateEnd, String folderId, List<String> tagIdList, String subFilterTagId, String filterTagsRule, boolean getUnpublished, String sortBy, String sortOrder, int pageSize, int pageNumber, boolean includeRemoteCQEvents) throws ConnectServiceException{
		// Delegates with onlyEventsEditableByMe set to false.
		return this.getEventList(eventIds, accountId, dateBegin, dateEnd, folderId, tagIdList, subFilterTagId, filterTagsRule, getUnpublished, sortBy, sortOrder, pageSize, pageNumber, includeRemoteCQEvents, false);
	}
	
	public List<Event> getEventList(String[] eventIds, String accountId, Date dateBegin, Date dateEnd, String folderId, List<String> tagIdList, String subFilterTagId, String filterTagsRule, boolean getUnpublished, String sortBy, String sortOrder, int pageSize, int pageNumber, boolean includeRemoteCQEvents, boolean onlyEventsEditableByMe) throws ConnectServiceException{
		// Passes a null category, so no event-category filter is added.
		return this.getEventList(eventIds, accountId, dateBegin, dateEnd, folderId, 
				tagIdList, null, subFilterTagId, filterTagsRule, getUnpublished, 
				sortBy, sortOrder, pageSize, pageNumber, includeRemoteCQEvents, onlyEventsEditableByMe);
	}

	/**
	 * Main overload. A null eventIds means no restriction by id, which differs from the
	 * empty-array case below. Other null inputs mostly just leave out their filter or key.
	 */
	public List<Event> getEventList(String[] eventIds, String accountId, Date dateBegin, Date dateEnd, String folderId, List<String> tagIdList, 
			Event.EventCategory filterByCategory, String subFilterTagId, String filterTagsRule, boolean getUnpublished, String sortBy, String sortOrder, int pageSize, int pageNumber, 
			boolean includeRemoteCQEvents, boolean onlyEventsEditableByMe) throws ConnectServiceException {
		//if eventIds are specified but empty, return without making the api call
		if (null!= eventIds && eventIds.length == 0)
			return new ArrayList<Event>();
			
		// The keys and value shapes put into params below are what FetchEventList reads. Booleans
		// are stored boxed, and editable-by-me is stored as the string "true".
		Action eventListAction = new FetchEventList();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
		params.put("account-id", accountId);
		
		//filter by unpublished events
		params.put(Event.FilterFields.GET_UNPUBLISHED.toString(), getUnpublished);
		// When false, the key is left out entirely instead of being set to "false".
		if (onlyEventsEditableByMe)
			params.put("editable-by-me", "true");
		// A null folderId leaves folder-id out of params.
		if (folderId != null)
			params.put("folder-id", folderId);
		
		//Add date-begin/date-ends
		List<APIFilter> filters = new ArrayList<APIFilter>();
		
		// Sorting is added only when both the field and the order are non-empty. The comparison is
		// case-sensitive, so any order other than exactly "asc", such as "ASC", sorts descending.
		if( null != sortBy && sortBy.length()>0 && null != sortOrder && sortOrder.length()>0 ) {
			APIFilter sortfilter = new APIFilter(sortBy, ("asc".equals(sortOrder))?APIFilterName.ASC:APIFilterName.DESC, null);
			filters.add(sortfilter);
		}
		
		//if dateBegin is specified, lookup for future events
		if (dateBegin != null) {				
			// The calendar uses the default time zone, and printDateTime renders it as an ISO 8601
			// xsd:dateTime string with an offset.
			Calendar calBegin = Calendar.getInstance();
			calBegin.setTime(dateBegin);
			//The date-end is the same or after the input date
			String iso8601dateBegin = DatatypeConverter.printDateTime(calBegin);			
			// Matching on date-end rather than date-begin keeps events that started before
			// dateBegin but are still running.
			APIFilter dateEndFilter = new APIFilter("date-end", APIFilterName.SAME_AND_AFTER_DATE, iso8601dateBegin);
			filters.add(dateEndFilter);
			//if dateEnd comes before dateBegin it should be ignored
			if (dateEnd != null && !dateEnd.after(dateBegin))
				dateEnd = null;
		}
			
		//if dateEnd is specified, lookup for events that happened before that date
		if (dateEnd != null) {
			// Reached only when dateBegin is null or dateEnd is strictly after it. Equal instants
			// were cleared above, so in that case only the lower bound applies.
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(dateEnd);
			//The date-begin is only same or before the input date
			String iso8601dateEnd = DatatypeConverter.printDateTime(calEnd);
			// Events must begin no later than dateEnd. Combined with the filter above, this
			// selects events that overlap the window.
			APIFilter dateBeginFilter = new APIFilter("date-begin", APIFilterName.SAME_AND_BEFORE_DATE, iso8601dateEnd);
			filters.add(dateBeginFilter);
		}
		
		// A pageSize of zero or less sends no row count, so this filter does not limit the result
		// size.
		if (pageSize > 0) {
			APIFilter pageSizeFilter = new APIFilter(null, APIFilterName.ROWCOUNT,  Integer.toString(pageSize));
			filters.add(pageSizeFilter);		
		}
		// Pages are zero-based: pageSize 10 and pageNumber 2 give start row 20. With pageSize 0
		// the start row is 0 for every page. A negative pageNumber sends no start row.
		if (pageNumber >= 0) {
			APIFilter  pageNumberFilter  = new APIFilter(null, APIFilterName.STARTROW, Integer.toString(pageSize  * pageNumber));	
			filters.add(pageNumberFilter);	
		}
		
		//filter by event category if one is given
		if (null != filterByCategory) {
			// The category is sent as its enum toString value.
			APIFilter eventCategoryFilter = new APIFilter("event-category", APIFilterName.EQUALS,  filterByCategory.toString());
			filters.add(eventCategoryFilter);	
		}
		// The filters always go in as an array, which is empty when no filter applied, never null.
		APIFilter[] filtersArray = new APIFilter[filters.size()];
		filters.toArray(filtersArray);
		params.put("filters", filtersArray);
		
		// Fetch events that have been tagged with the given tag ids
		params.put("tag-id-list", tagIdList);
		
		//Fetches information about remote CQ events as well
		params.put("include-remote-cq-events", includeRemoteCQEvents);

		//filter for subtag search
		params.put(Event.FilterFields.SUB_FILTER_TAG_ID.toString(), subFilterTagId);
		//filter for tag search
		params.put(Event.FilterFields.TAG_REQUIREMENT.toString(), filterTagsRule);
		
		// Only a non-empty array can reach this point, because an empty one returned earlier.
		if (null != eventIds)
			params.put("event-id", eventIds);
			
		try {
			Map<String, Object> result = eventListAction.execute(params);
			// The cast is unchecked. A result without "event-list" returns null.
			List<Event> eventList = (List<Event>) result.get("event-list");
			return eventList;
			} 
		catch (APIException apiException) {
				throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Tag> getTagList(String accountId, Set<TagGroupType> groupTypeList) throws ConnectServiceException{
		Action tagListAction = new FetchTagList();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
		params.put("account-id", accountId);
		List<String> groupTypes = new ArrayList<String>();
		// groupTypeList must not be null, or the loop throws a NullPointerException.
		for ( TagGroupType tagGroupType : groupTypeList) {
			groupTypes.add(tagGroupType.toString());
		}
		// toArray reuses this one-slot array when it fits. So one type gives [type], and an empty
		// set gives a length-1 array holding null, not an empty array. Two or more types give a
		// new array of matching size.
		String[] groupTypesStrings = new String[1];
		groupTypesStrings = groupTypes.toArray(groupTypesStrings);
		params.put(Tag.FilterFields.GROUP_TYPE.toString(), groupTypesStrings);
		
		try {
			Map<String, Object> result = tagListAction.execute(params);
			List<Tag> tagList = (List<Tag>) result.get("tag-list");
			return tagList;
		} catch (APIException apiException) {
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<EventField> getEventFields(String scoId,  boolean isPreview) throws ConnectServiceException{		
		Action eventFieldsAction = new FetchEventFields();
		Map<String, Object> params  = new HashMap<String, Object>();
		// The preview flag goes in as a boxed Boolean under the "preview" key.
		params.put("preview", isPreview);
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
		
		params.put("sco-id", scoId);
		try {
			Map<String, Object> result = eventFieldsAction.execute(params);
			List<EventField> eventFieldList = (List<EventField>)result.get("event-registration-details"); 
			return eventFieldList;
		} catch (APIException apiException) {
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}																							
	}	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<EventField> getEventFields(String scoId,  boolean isPreview, boolean idpAuth) throws ConnectServiceException{		
		Action eventFieldsAction = new FetchEventFields();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("idp-auth", idpAuth);	
		params.put("preview", isPreview);
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
		
		params.put("sco-id", scoId);
		try {
			Map<String, Object> result = eventFieldsAction.execute(params);
			List<EventField> eventFieldList = (List<EventField>)result.get("event-registration-details"); 
			return eventFieldList;
		} catch (APIException apiException) {
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}																							
	}	
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> registerForEvent( Map<String, Object> params) throws ConnectServiceException {
		Action eventRegister = new EventRegister();
		params.put("connect-session-id", connectSessionId);
		params.put("connect-server-url", connectBaseUrl);
		try {
			return eventRegister.execute(params);
		} catch(APIException apiException) {
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public DorrivanAcountInfo getDorrivanAccountInfo(String accountId) throws ConnectServiceException{
		// Same pattern as the other lookups: a plain account-id string in, one typed entry out.
		Action dorrivanAccountInfoAction = new FetchDorrivanAccountInfo();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
		params.put("account-id", accountId);
		try {
			Map<String, Object> result = dorrivanAccountInfoAction.execute(params);
			DorrivanAcountInfo accountInfo = (DorrivanAcountInfo) result.get("dorrivan-account-info");
			return accountInfo;
		} catch (APIException apiException) { 
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Meeting> getMyMeetings() throws ConnectServiceException {
		// Only the session and server are sent, so the result depends on whose session this
		// instance holds.
		Action myMeetingsAction = new FetchMyMeetings();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("connect-session-id", connectSessionId);
		params.put("connect-server-url", connectBaseUrl);
		try {
			Map<String, Object> result = myMeetingsAction.execute(params);
			List<Meeting> myMeetings = (List<Meeting>) result.get("meeting-list");
			return myMeetings;
		} catch (APIException apiException) {
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public PasswordRules getPasswordRules(String accountId) throws ConnectServiceException{
		Action passwordRulesAction = new FetchPasswordRules();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
		params.put("account-id", accountId);
		try {
			Map<String, Object> result = passwordRulesAction.execute(params);
			PasswordRules passwordRules = (PasswordRules) result.get("password-rules");
			return passwordRules;
		} catch (APIException apiException) { 
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getAccountIdpInfo(String accountId) throws ConnectServiceException{
		Action accountIDPInfo = new AccountIDPInfo();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
		// This action takes account-id as a one-element String array, while getDorrivanAccountInfo
		// and getPasswordRules pass the plain string.
		params.put("account-id", new String[]{accountId});
		
		try {
			// The raw result map is returned, so callers read the keys they need themselves.
			return accountIDPInfo.execute(params);
		} catch (APIException apiException) { 
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public EventSocialInfo getEventSocialInfo(String accountId, String eventId)	throws ConnectServiceException {
		Action fetchEventSocialInfo = new FetchEventSocialInfo();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
		params.put("account-id", new String[]{accountId});
		// The event id is wrapped the same way as the account id, as a one-element array.
		params.put("event-id", new String[]{ eventId});
		
		try {
			Map<String, Object> result = fetchEventSocialInfo.execute(params);
			EventSocialInfo eventSocialInfo = (EventSocialInfo) result.get("event-social-info");
			return eventSocialInfo;
		} catch (APIException apiException) {
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public String getEventResolvedMsg(String eventId, String rawMsg, String breezeSessionId, StringBuilder eventOwnerEmail)	throws ConnectServiceException {
		Action fetchResolvedMsg = new FetchResolvedMsg();
		Map<String, Object> params  = new HashMap<String, Object>();
		
		// The caller's session id is used here instead of the one stored at construction.
		params.put("connect-session-id", breezeSessionId);
		
		params.put("connect-server-url", connectBaseUrl);
		params.put("event-id", new String[]{eventId});
		params.put("raw-msg", new String[]{rawMsg});
		
		// eventOwnerEmail works as an out-parameter. Passing a non-null builder asks the action to
		// also fetch the owner's email.
		if ( null != eventOwnerEmail) {
			params.put("fetch-event-owner-email", "true");	
		}
		
		try {
			Map<String, Object> result = fetchResolvedMsg.execute(params);
			String resolvedMsg = (String) result.get("event-resolved-msg");
			if ( null != eventOwnerEmail) {
				// The email is appended, not replaced, so pass an empty builder. If the result has
				// no email, StringBuilder appends the text "null".
				eventOwnerEmail.append((String) result.get("event-owner-email"));
			}
			return resolvedMsg;
		} catch (APIException apiException) {
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public AccountXFrameOptions getAccountXFrameOptions(String accountId) throws ConnectServiceException{
		
		// Follows the single-lookup pattern: a new action, the account id as a plain string, and
		// one typed result entry.
		Action xframeOptionsAction = new FetchAccountXFrameOptions();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("connect-session-id", connectSessionId);				
		params.put("connect-server-url", connectBaseUrl);
		params.put("account-id", accountId);
		try {
			Map<String, Object> result = xframeOptionsAction.execute(params);
			AccountXFrameOptions xframeOptions = (AccountXFrameOptions) result.get("account-xframe-options");
			return xframeOptions;
		} catch (APIException apiException) { 
			throw new ConnectServiceException(FailureCode.API_ERROR, apiException.getMessage(), apiException);
		}

	}
	
}
