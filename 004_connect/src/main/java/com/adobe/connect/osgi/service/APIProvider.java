/*
 * Service contract for reading Adobe Connect data and registering for events. It covers single
 * events, filtered and paged event lists, tags, registration fields, account settings, meetings,
 * social info and resolved messages. Every method declares ConnectServiceException as its failure
 * signal. The event-list overloads build on one another, each adding one filter to the previous
 * parameter list.
 */
package com.adobe.connect.osgi.service;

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
import com.adobe.connect.osgi.service.exception.ConnectServiceException;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface has the API for interacting with Adobe Connect.
 */
public interface APIProvider {

    /**
     * Fetches the details of one event, identified by its scoId.
     */
    EventInfo getEvent(String scoId) throws ConnectServiceException;

    /**
     * Filters by explicit event ids, account, date range and folder. Tag filtering takes a tag id
     * list, a sub-filter tag and a rule string. Sorting takes a key and an order, and paging takes
     * pageSize and pageNumber. The unpublished and remote CQ event flags widen the result.
     */
    List<Event> getEventList(
            String[] eventIds, String accountId, Date dateBegin, Date dateEnd,
            String folderId, List<String> tagIdList, String subFilterTagId,
            String filterTagsRule, boolean getUnpublished, String sortBy,
            String sortOrder, int pageSize, int pageNumber, boolean includeRemoteCQEvents)
            throws ConnectServiceException;

    /**
     * Same as the overload above with an onlyEventsEditableByMe flag added.
     */
    List<Event> getEventList(String[] eventIds, String accountId, Date dateBegin, Date dateEnd,
            String folderId, List<String> tagIdList, String subFilterTagId, String filterTagsRule,
            boolean getUnpublished, String sortBy, String sortOrder, int pageSize,
            int pageNumber, boolean includeRemoteCQEvents, boolean onlyEventsEditableByMe)
            throws ConnectServiceException;

    /**
     * Adds an event category to the filters of the overload above.
     */
    List<Event> getEventList(String[] eventIds, String accountId, Date dateBegin, Date dateEnd,
            String folderId, List<String> tagIdList, Event.EventCategory filterByCategory,
            String subFilterTagId, String filterTagsRule, boolean getUnpublished,
            String sortBy, String sortOrder, int pageSize, int pageNumber, boolean includeRemoteCQEvents,
            boolean onlyEventsEditableByMe) throws ConnectServiceException;

    /**
     * Returns the account's tags, limited to the tag group types in the given set.
     */
    List<Tag> getTagList(String accountId, Set<TagGroupType> groupTypeList) throws ConnectServiceException;

    /**
     * Fetches the registration form fields for an event, with a flag for preview mode.
     */
    List<EventField> getEventFields(String scoId, boolean isPreview)
            throws ConnectServiceException;

    /**
     * The idpAuth flag is sent to the server as idp-auth.
     */
    public List<EventField> getEventFields(
            String scoId, boolean isPreview, boolean idpAuth)
            throws ConnectServiceException;

    /**
     * Request parameters and results are passed as untyped maps keyed by name.
     */
    Map<String, Object> registerForEvent(Map<String, Object> params) throws ConnectServiceException;

    /**
     * Fetches account information for the given account id.
     */
    DorrivanAcountInfo getDorrivanAccountInfo(String accountId) throws ConnectServiceException;

    /**
     * Takes no arguments, so the meetings returned depend on the implementation's current session
     * context.
     */
    List<Meeting> getMyMeetings() throws ConnectServiceException;

    /**
     * Fetches the account's password policy, returned as a PasswordRules holder.
     */
    PasswordRules getPasswordRules(String accountId) throws ConnectServiceException;

    /**
     * Identity-provider settings for the account are returned as an untyped map.
     */
    Map<String, Object> getAccountIdpInfo(String accountId) throws ConnectServiceException;

    /**
     * Fetches social information for one event within an account.
     */
    EventSocialInfo getEventSocialInfo(String accountId, String eventId)
            throws ConnectServiceException;

    /**
     * When eventOwnerEmail is given, the event owner's email is appended to it.
     */
    String getEventResolvedMsg(String eventId, String rawMsg, String breezeSessionId, StringBuilder eventOwnerEmail)
            throws ConnectServiceException;

    /**
     * Fetches the account's X-Frame-Options setting.
     */
    AccountXFrameOptions getAccountXFrameOptions(String accountId) throws ConnectServiceException;
}
