/*
 * Lists the meetings of the user behind the Connect session and returns them as Meeting objects
 * under "meeting-list". The constructor compiles eight XPath queries. execute opens a session,
 * posts REPORT_MY_MEETINGS with no filters and no parameters, logs the raw reply and passes the
 * result to parseMeetingList. That method selects every meeting element under my-meetings. It then
 * evaluates the other seven queries relative to each meeting: two against attributes and five
 * against child elements.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.Meeting;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchMyMeetings implements Action {
    protected static final Logger log = LoggerFactory.getLogger(FetchMyMeetings.class);

    /**
     * MEETING_LIST_XPATH runs against the response element. The other seven are relative to a
     * single meeting element and are evaluated only against elements it matched.
     */
    private final XPath MEETING_LIST_XPATH;
    private final XPath SCO_ID_XPATH;
    private final XPath MEETING_ROLE;
    private final XPath MEETING_NAME_XPATH;
    private final XPath MEETING_DESCRIPTION_XPATH;
    private final XPath MEETING_DATE_BEGIN;
    private final XPath MEETING_DATE_END;
    private final XPath MEETING_DURATION;

    public FetchMyMeetings() throws ConnectServiceException {

        try {
            this.MEETING_LIST_XPATH = XPath.newInstance("./my-meetings/meeting");
            // These paths have no "./" prefix, so they select attributes of the context meeting
            // element itself.
            this.SCO_ID_XPATH = XPath.newInstance("@sco-id");
            this.MEETING_ROLE = XPath.newInstance("@permission-id");
            this.MEETING_NAME_XPATH = XPath.newInstance("./name");
            this.MEETING_DESCRIPTION_XPATH = XPath.newInstance("./description");
            this.MEETING_DATE_BEGIN = XPath.newInstance("./date-begin");
            this.MEETING_DATE_END = XPath.newInstance("./date-end");
            this.MEETING_DURATION = XPath.newInstance("./duration");

        } catch (JDOMException e) {
            throw new ConnectServiceException(
                    FailureCode.INTERNAL_ERROR,
                    "Exception while instantiating meeting list", e);
        }
    }

    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {

        String connectServerUrl = (String) params.get("connect-server-url");
        String connectSessionId = (String) params.get("connect-session-id");

        // Reuses the given session id when present; otherwise the session is opened from the
        // server URL alone.
        APISession connectAPISession = null;
        if (connectSessionId != null) {
            connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
        } else {
            connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }

        // The report takes no arguments, so the map stays empty and the filters are null.
        Map<String, String[]> commandParams = new HashMap<String, String[]>();
        final APIRequest command = new APIRequest(APIName.REPORT_MY_MEETINGS, null, commandParams);

        APIResult result = connectAPISession.apiPost(command);
        log.info("*** Response from Connect:\n"+ result.getResultXML());


        final Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("meeting-list", parseMeetingList(result));

        return responseMap;
    }

    private List <Meeting> parseMeetingList(APIResult result) throws ConnectServiceException {
        final List<Meeting> meetingList = new ArrayList<Meeting>();

        try {
            String scoId = null;
            String meetingRole = null;
            String meetingName = null;
            String meetingDescription = null;
            String meetingDateBegin = null;
            String meetingDateEnd = null;
            String meetingDuration = null;

            // Matches come back in document order. With no meetings the loop is skipped and an
            // empty list, not null, is returned.
            List<Object> list = MEETING_LIST_XPATH.selectNodes(result.getResponse());
            log.info("response list="+list);

            // The locals declared above are reassigned on every pass, so no value carries over
            // from one meeting to the next.
            for (Object meetingObj : list) {
                // The cast holds because the list path ends in an element name, so only elements
                // match.
                final Element meetingElement = (Element) meetingObj;

                // ConnectUtil decides what a missing attribute or child yields, and that value
                // goes into Meeting unchanged.
                scoId = ConnectUtil.parseAttribute(SCO_ID_XPATH, meetingElement);
                meetingRole = ConnectUtil.parseAttribute (MEETING_ROLE, meetingElement);
                meetingName = ConnectUtil.parseField (MEETING_NAME_XPATH, meetingElement);
                meetingDescription = ConnectUtil.parseField (MEETING_DESCRIPTION_XPATH, meetingElement);
                meetingDateBegin = ConnectUtil.parseField (MEETING_DATE_BEGIN, meetingElement);
                meetingDateEnd = ConnectUtil.parseField (MEETING_DATE_END, meetingElement);
                meetingDuration = ConnectUtil.parseField (MEETING_DURATION, meetingElement);

                Meeting meeting = new Meeting (scoId, meetingRole, meetingName, meetingDescription,
                        meetingDateBegin, meetingDateEnd, meetingDuration);

                // Meetings keep the order in which they appear in the reply.
                meetingList.add(meeting);

            }



        } catch (JDOMException e) {
            // A failure on any meeting aborts the whole call, so no partial list is returned.
            throw new ConnectServiceException(
                    FailureCode.INTERNAL_ERROR,
                    "Exception while iterating through tag list", e);
        }
        return meetingList;


    }

}
