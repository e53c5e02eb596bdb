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
     * Facade over Adobe Connect calls; every method reports failures as ConnectServiceException.
     */
    EventInfo getEvent(String scoId) throws ConnectServiceException;

    List<Event> getEventList(
            String[] tagIds, String folderId, Date startDate, Date endDate,
            String idFilter, List<String> parameterList, String rawFilter,
            String pageSortField, boolean showCreatedDateInfo, String pageSortDirection,
            String timezone, int startIndex, int pageSize, boolean debug)
            throws ConnectServiceException;

    /**
     * Same as the overload above with a showArchiveOnly flag added.
     */
    List<Event> getEventList(String[] tagIds, String folderId, Date startDate, Date endDate,
            String idFilter, List<String> parameterList, String rawFilter, String pageSortField,
            boolean showCreatedDateInfo, String pageSortDirection, String timezone, int startIndex,
            int pageSize, boolean debug, boolean showArchiveOnly)
            throws ConnectServiceException;

    /**
     * Adds an event category to the filters of the archive-aware overload.
     */
    List<Event> getEventList(String[] tagIds, String folderId, Date startDate, Date endDate,
            String idFilter, List<String> parameterList, Event.EventCategory eventCategory,
            String rawFilter, String pageSortField, boolean showCreatedDateInfo,
            String pageSortDirection, String timezone, int startIndex, int pageSize, boolean debug,
            boolean showArchiveOnly) throws ConnectServiceException;

    List<Tag> getTagList(String tagId, Set<TagGroupType> groupTypes) throws ConnectServiceException;

    List<EventField> getEventFields(String scoId, boolean getSocialFields)
            throws ConnectServiceException;

    /**
     * The ignoreCache flag allows reading event fields without any cached copy.
     */
    public List<EventField> getEventFields(
            String scoId, boolean getSocialFields, boolean ignoreCache)
            throws ConnectServiceException;

    Map<String, Object> registerForEvent(Map<String, Object> params) throws ConnectServiceException;

    DorrivanAcountInfo getDorrivanAccountInfo(String scoId) throws ConnectServiceException;

    List<Meeting> getMyMeetings() throws ConnectServiceException;

    PasswordRules getPasswordRules(String scoId) throws ConnectServiceException;

    Map<String, Object> getAccountIdpInfo(String accountId) throws ConnectServiceException;

    EventSocialInfo getEventSocialInfo(String eventRoot, String pageUrl)
            throws ConnectServiceException;

    /**
     * The output builder is passed in and may be written to alongside the returned string.
     */
    String getEventResolvedMsg(String eventRoot, String localDate, String localTime, StringBuilder output)
            throws ConnectServiceException;

    AccountXFrameOptions getAccountXFrameOptions(String accountId) throws ConnectServiceException;
}
