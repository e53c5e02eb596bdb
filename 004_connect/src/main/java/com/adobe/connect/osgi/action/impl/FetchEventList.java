/*
 * Builds an event-list request to a Connect server from a loosely typed parameter map, posts it,
 * and turns the XML reply into Event objects. The constructor compiles the fixed XPath expressions
 * once per instance. execute opens a session, copies only the parameters that are present into the
 * command map, posts the request, and passes the result to parseEvent. parseEvent reads the
 * account element once, then builds one Event per event element from its attributes, its child
 * text and the tags whose sco-id matches it. The returned map holds the list under "event-list"
 * and the pretty-printed response under "xml-response".
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIFilter;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.Event;
import com.adobe.connect.osgi.info.Tag;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link Action} for fetching Adobe Connect Events
 */
public class FetchEventList implements Action {

    /** class level logger */
    protected static final Logger log = LoggerFactory.getLogger(FetchEventList.class);

    // xpath elements
    private final XPath ACCOUNT_XPATH, BRIEF_INFO_XPATH, DESC_XPATH, DOMAIN_NAME_XPATH, ACCOUNT_ID_XPATH, DT_BEGIN_XPATH, DT_END_XPATH, DT_MODIFIED_XPATH, DURATION_XPATH, EVENT_BANNER_LARGE_XPATH, EVENT_BANNER_LARGE_ALT_TEXT_XPATH, EVENT_LIST_XPATH, EVENT_LOGO_XPATH, EVENT_LOGO_ALT_TEXT_XPATH,
            EVENT_TEMPLATE_PATH_XPATH, EVENT_CATEGORY_XPATH, NAME_XPATH, SCO_ID_XPATH, TAG_ID_XPATH, TAG_NAME_XPATH, TIMEZONE_XPATH, URL_XPATH, LANG_XPATH;

    /**
     * Default constructor initializes all the xpath objects
     * 
     * @throws ConnectServiceException if an exception occurs during instantiation
     */
    public FetchEventList() throws ConnectServiceException {
        // Compiling every expression here means a malformed one fails when the object is built,
        // not halfway through a request. Paths starting with "./" or "@" are evaluated later
        // against whatever element is passed in.
        try {
            // xpaths
            EVENT_LIST_XPATH = XPath.newInstance("./event-list/event");
            // Paths starting with "@" read attributes and are used with
            // ConnectUtil.parseAttribute; child-element paths are used with
            // ConnectUtil.parseField.
            SCO_ID_XPATH = XPath.newInstance("@sco-id");
            DT_BEGIN_XPATH = XPath.newInstance("./date-begin");
            DT_END_XPATH = XPath.newInstance("./date-end");
            DT_MODIFIED_XPATH = XPath.newInstance("./date-modified");
            NAME_XPATH = XPath.newInstance("./name");
            URL_XPATH = XPath.newInstance("./url-path");
            DESC_XPATH = XPath.newInstance("./description");
            BRIEF_INFO_XPATH = XPath.newInstance("./event-info");
            EVENT_LOGO_XPATH = XPath.newInstance("./event-logo");
            EVENT_LOGO_ALT_TEXT_XPATH = XPath.newInstance("./event-logo-alt-text");
            DURATION_XPATH = XPath.newInstance("./duration");
            // The event's time zone is taken from its java-id child.
            TIMEZONE_XPATH = XPath.newInstance("./java-id");
            EVENT_TEMPLATE_PATH_XPATH = XPath.newInstance("./event-template-path");
            EVENT_BANNER_LARGE_XPATH = XPath.newInstance("./event-banner-large");
            EVENT_BANNER_LARGE_ALT_TEXT_XPATH = XPath.newInstance("./event-banner-large-alt-text");
            EVENT_CATEGORY_XPATH = XPath.newInstance("@event-category");
            LANG_XPATH = XPath.newInstance("@lang");
            ACCOUNT_XPATH = XPath.newInstance("./account");
            DOMAIN_NAME_XPATH = XPath.newInstance("./domain-name");
            // This attribute is read from the account element, not from an event element.
            ACCOUNT_ID_XPATH = XPath.newInstance("@account-id");
            TAG_ID_XPATH = XPath.newInstance("@tag-id");
            TAG_NAME_XPATH = XPath.newInstance("./tag-name");
        }
        catch (JDOMException e) {
            // A compile failure is wrapped as INTERNAL_ERROR, so callers of the constructor deal
            // only with ConnectServiceException.
            throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
                    "Exception while instantiating event list", e);
        }
    }

    /**
     * Executes the event list API call and returns the parsed events together with the raw XML response.
     * 
     * @throws ConnectServiceException
     * @throws APIException
     */
    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {

        // Both values are cast straight to String, so a value of any other type fails here with a
        // ClassCastException.
        final String connectServerUrl = (String) params.get("connect-server-url");
        final String connectSessionId = (String) params.get("connect-session-id");

        // create connect session
        APISession connectAPISession = null;
        // When a session id is given, that Connect session is reused; otherwise a session is
        // created from the server URL alone.
        if (connectSessionId != null) {
        	connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);

        } else {
        	connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }

        // setup filter
        APIFilter[] filters = null;
        // Filters are passed through as given; when the key is absent, null reaches APIRequest.
        if (params.containsKey("filters")) {
            filters = (APIFilter[]) params.get("filters");
        }

        // setup params
        Map<String, String[]> commandParams = new HashMap<String, String[]>();
        // setup event-id
        String[] eventIds = (String[]) params.get("event-id");
        // The event-id value must already be a String[] and is forwarded whole, so several ids can
        // be sent in one request.
        if (eventIds != null) {
            commandParams.put("event-id", eventIds);
        }
        // setup account-id: one string, or the request's parameter (an array) from the action servlet
        Object accountParam = params.get("account-id");
        // Only the first element of an array is used; for example {"7","9"} sends account-id 7 and
        // drops 9.
        String accountId = accountParam instanceof String[] ? ((String[]) accountParam)[0] : (String) accountParam;
        if (accountId != null) {
            commandParams.put("account-id", new String[] { accountId });
        }
        // setup folder-id
        String folderId = (String) params.get("folder-id");
        if (folderId != null) {
            commandParams.put("folder-id", new String[] { folderId });
        }

        // setup editable by me
        String[] getMyEditableEvents = null;
        // A Boolean is sent as "true" or "false", and a String[] is sent as is; a value of any
        // other type leaves the parameter out even though the key is present.
        if (params.containsKey("editable-by-me")) {
            if (params.get("editable-by-me") instanceof Boolean) {
                getMyEditableEvents = new String[] { ((Boolean) params.get("editable-by-me")).toString() };
            } else if (params.get("editable-by-me") instanceof String[]) {
                getMyEditableEvents = (String[]) params.get("editable-by-me");
            }
            if (getMyEditableEvents != null) {
                commandParams.put("editable-by-me", getMyEditableEvents);
            }
        }

        // setup date begin
        Date dateBegin = Date.class.cast(params.get(Event.FilterFields.DATE_BEGIN.toString()));
        if (dateBegin != null) {
            // Dates are turned into request strings by ConnectUtil.formatDateTime using the JVM
            // default locale, so the sent text can vary with the host's locale.
            String strDateBegin = ConnectUtil.formatDateTime(dateBegin, Locale.getDefault());
            commandParams.put(Event.FilterFields.DATE_BEGIN.toString(), new String[] { strDateBegin });
        }
        // setup date end
        Date dateEnd = Date.class.cast(params.get(Event.FilterFields.DATE_END.toString()));
        if (dateEnd != null) {
            String strDateEnd = ConnectUtil.formatDateTime(dateEnd, Locale.getDefault());
            commandParams.put(Event.FilterFields.DATE_END.toString(), new String[] { strDateEnd });
        }
        //setup tag id
        List<String> tagIdList = (List<String>) params.get("tag-id-list");
        // Tag filtering applies only to a non-empty list; because the list has at least one
        // element, toArray returns an array of exactly its size, for example ["a","b"] becomes a
        // two-element array.
        if ((tagIdList != null) && (!tagIdList.isEmpty())) {
        	commandParams.put(Event.FilterFields.TAG_ID.toString(), tagIdList.toArray(new String[1]));
        	// tag-requirement also needs to be set 
        	String tagRule = String.class.cast(params.get(Event.FilterFields.TAG_REQUIREMENT.toString()));
        	// The tag requirement is sent whenever tag ids are, using the caller's value as it is.
        	commandParams.put(Event.FilterFields.TAG_REQUIREMENT.toString(), new String[] { tagRule });
        }
        //setup sub-filter-id
        String subFilterTagId = String.class.cast(params.get(Event.FilterFields.SUB_FILTER_TAG_ID.toString()));
        // An empty sub-filter tag id is treated the same as a missing one.
        if ((subFilterTagId != null) && (!"".equals(subFilterTagId))) {
        	commandParams.put(Event.FilterFields.SUB_FILTER_TAG_ID.toString(), new String[] { subFilterTagId });
        }
        // setup unpublished
        String[] getUnpublished = null;
        // Handled the same way as editable-by-me: Boolean or String[] is accepted, and anything
        // else is skipped.
        if (params.containsKey(Event.FilterFields.GET_UNPUBLISHED.toString())) {
            if (params.get(Event.FilterFields.GET_UNPUBLISHED.toString()) instanceof Boolean) {
                getUnpublished = new String[] { ((Boolean) params.get(Event.FilterFields.GET_UNPUBLISHED
                        .toString())).toString() };
            } else if (params.get(Event.FilterFields.GET_UNPUBLISHED.toString()) instanceof String[]) {
                getUnpublished = (String[]) params.get(Event.FilterFields.GET_UNPUBLISHED.toString());
            }
            if (getUnpublished != null) {
                commandParams.put(Event.FilterFields.GET_UNPUBLISHED.toString(), getUnpublished);
            }
        }

        // setup include remote CQ events
        String[] includeRemoteCQEvents = null;
        // Same handling again.
        if (params.containsKey("include-remote-cq-events")) {
            if (params.get("include-remote-cq-events") instanceof Boolean) {
                includeRemoteCQEvents = new String[] { ((Boolean) params.get("include-remote-cq-events"))
                        .toString() };
            } else if (params.get("include-remote-cq-events") instanceof String[]) {
                includeRemoteCQEvents = (String[]) params.get("include-remote-cq-events");
            }
            if (includeRemoteCQEvents != null) {
                commandParams.put("include-remote-cq-events", includeRemoteCQEvents);
            }
        }
        
        // show private
        commandParams.put(Event.FilterFields.SHOW_PRIVATE.toString(), new String[] { "false" });

        // show-private is set to "false" on every request, and none of the caller's parameters
        // reaches it; the command combines the event-list API name, the filters (possibly null)
        // and the collected parameters.
        APIRequest command = new APIRequest(APIName.EVENT_LIST, filters, commandParams);

        //execute API command
        APIResult result = connectAPISession.apiPost(command);

        // The guard avoids building the full response string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("*** Response from Connect:\n" + result.getResultXML());
        }

        // Parse and return populated ArrayList
        Map<String, Object> responseMap = new HashMap<String, Object>();
        // Parsing reads result.getResponse(); a reply with no event elements yields an empty list.
        List<Event> eventList = parseEvent(result);
        responseMap.put("event-list", eventList);

        // also insert xml response
        String resultXml = new XMLOutputter(Format.getPrettyFormat()).outputString(result.getResponse());
        responseMap.put("xml-response", resultXml);

        return responseMap;
    }

    /**
     * Parse the XML response to fill in POJOs
     * 
     * @param result API response
     * @return list of {@link com.adobe.connect.osgi.info.Event}
     * @throws ConnectServiceException
     */
    @SuppressWarnings("unchecked")
    private List<Event> parseEvent(APIResult result) throws ConnectServiceException {

        // create empty ArrayList
        List<Event> eventList = new ArrayList<Event>();

        // The field variables are declared once and overwritten for each event. Every one is
        // assigned inside the loop before it is used, so no value carries over from the previous
        // event.
        try {
            // local fields
            String beginDate = null, endDate = null, modifiedDate = null, name = null, urlPath = null, lang = null, timeZone = null;
            String description = null, briefEventInfo = null, eventLogoPath = null, eventLogoAltText = null, eventTemplatePath = null, eventCategory = null;
            String duration = null, scoId = null, tagId = null, tagName = null, eventBannerLarge = null, eventBannerLargeAltText = null;

            // get account info
            final Element accountElement = (Element) ACCOUNT_XPATH.selectSingleNode(result.getResponse());
            // The account element is looked up once, and its domain name and account id are shared
            // by every Event built below.
            final String domainName = ConnectUtil.parseField(DOMAIN_NAME_XPATH, accountElement);
            final String accountId = ConnectUtil.parseAttribute(ACCOUNT_ID_XPATH, accountElement);

            // get list of event nodes
            List<Object> list = (List<Object>) EVENT_LIST_XPATH.selectNodes(result.getResponse());
            if (log.isDebugEnabled()) {
                log.debug("response list=" + list);
            }

            // iterate list and extract field values
            for (Object eventObj : list) {
                // The event-list expression selects only elements, so the cast holds for each
                // node.
                Element eventElement = (Element) eventObj;
                // scoId becomes the event's id and also keys the tag lookup below.
                scoId = ConnectUtil.parseAttribute(SCO_ID_XPATH, eventElement);
                beginDate = ConnectUtil.parseField(DT_BEGIN_XPATH, eventElement);
                endDate = ConnectUtil.parseField(DT_END_XPATH, eventElement);
                modifiedDate = ConnectUtil.parseField(DT_MODIFIED_XPATH, eventElement);
                name = ConnectUtil.parseField(NAME_XPATH, eventElement);
                urlPath = ConnectUtil.parseField(URL_XPATH, eventElement);
                description = ConnectUtil.parseField(DESC_XPATH, eventElement);
                briefEventInfo = ConnectUtil.parseField(BRIEF_INFO_XPATH, eventElement);
                eventLogoPath = ConnectUtil.parseField(EVENT_LOGO_XPATH, eventElement);
                eventLogoAltText = ConnectUtil.parseField(EVENT_LOGO_ALT_TEXT_XPATH, eventElement);
                duration = ConnectUtil.parseField(DURATION_XPATH, eventElement);
                timeZone = ConnectUtil.parseField(TIMEZONE_XPATH, eventElement);
                eventTemplatePath = ConnectUtil.parseField(EVENT_TEMPLATE_PATH_XPATH, eventElement);
                eventBannerLarge = ConnectUtil.parseField(EVENT_BANNER_LARGE_XPATH, eventElement);
                eventBannerLargeAltText = ConnectUtil.parseField(EVENT_BANNER_LARGE_ALT_TEXT_XPATH, eventElement);
                // Category and language are attributes of the event element, whereas the other
                // fields come from child elements.
                eventCategory = ConnectUtil.parseAttribute(EVENT_CATEGORY_XPATH, eventElement);
                lang = ConnectUtil.parseAttribute(LANG_XPATH, eventElement);

                // get list of tag nodes
                XPath tagListXpath = XPath.newInstance("./tags/tag[@sco-id='" + scoId + "']");
                // The tag lookup is evaluated against the whole response root, not the event
                // element, so tags in a top-level tags list are matched to events by sco-id. For
                // example, an event with sco-id 123 gets every tag whose sco-id is '123'. The
                // expression is compiled for each event because it embeds that id.
                List<Tag> tagList = new ArrayList<Tag>();
                List<Object> tagListElements = (List<Object>) tagListXpath.selectNodes(result.getResponse());
                for (Object tagObject : tagListElements) {
                    Element tagElement = (Element) tagObject;
                    tagId = ConnectUtil.parseAttribute(TAG_ID_XPATH, tagElement);
                    tagName = ConnectUtil.parseField(TAG_NAME_XPATH, tagElement);
                    // Only the tag id and name are filled in; the second and fourth constructor
                    // arguments are null.
                    tagList.add(new Tag(tagId, null, tagName, null));
                }

                // create event object
                Event event = new Event(scoId, // Custom information
                        name, description, urlPath, beginDate, endDate, modifiedDate, duration,    // Details
                        Event.EventCategory.valueOfCustom(eventCategory), // category
                        eventLogoPath, eventLogoAltText, // logo
                        eventBannerLarge, eventBannerLargeAltText, // large banner
                        eventTemplatePath, // template
                        briefEventInfo, lang, // Brief Info
                        timeZone, domainName, accountId, tagList); // Settings
                // Events are added in the order their elements appear in the response, and the
                // category string is converted through Event.EventCategory.valueOfCustom when each
                // Event is built.
                eventList.add(event);
            }
        }
        catch (JDOMException e) {
            // An XPath compile or evaluation failure discards any events already parsed and
            // surfaces as INTERNAL_ERROR.
            throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
                    "Exception while iterating through event list", e);
        }
        return eventList;
    }
}
