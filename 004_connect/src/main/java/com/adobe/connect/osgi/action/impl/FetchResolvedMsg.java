/*
 * Asks Connect to resolve a raw message for events and returns the resolved text; on request it
 * also returns the event owner's email. Both are returned only when the server answers ok. execute
 * copies event-id and raw-msg into the request, accepting either a single String or a String array
 * for each. It then posts EVENT_RESOLVE_MSG and always returns the status code and subcode.
 * parseResult and parseEventOwnerEmail each evaluate one compiled path against the response
 * element and return its text or null.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchResolvedMsg implements Action {
    protected static final Logger log = LoggerFactory.getLogger(FetchResolvedMsg.class);

    /**
     * Both paths are relative to the response element. OWNER_EMAIL_XPATH is evaluated only when
     * the caller asked for the owner email.
     */
    private final XPath RESOLVED_MESSAGE;
    private final XPath OWNER_EMAIL_XPATH;

    public FetchResolvedMsg() throws ConnectServiceException {

        try {
            this.RESOLVED_MESSAGE = XPath.newInstance("./resolved-msg/msg");
            this.OWNER_EMAIL_XPATH = XPath.newInstance("./eventOwnerEmail/email");
        } catch(JDOMException ex) {
            throw new ConnectServiceException(
                    FailureCode.INTERNAL_ERROR, "Exception while instantiating FetchResolvedMsg field", ex);
        }
    }

    public Map<String,Object> execute (Map<String, Object> params)
            throws ConnectServiceException, APIException {

        final Map<String, String[]> commandParams = new HashMap<String, String[]>();

        String connectServerUrl = (String)params.get("connect-server-url");
        String connectSessionId = (String)params.get("connect-session-id");

        APISession connectAPISession = null;
        if (connectSessionId != null) {
            connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
        } else {
            connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }

        // A String is wrapped in a one-element array, and anything else is cast to String[]. So a
        // missing key puts null, and any other type throws ClassCastException. Example: "42"
        // becomes {"42"}, while {"42","43"} passes through as is.
        Object eventIdObject = params.get("event-id");
        if(eventIdObject instanceof String)
        {
            commandParams.put("event-id", new String[] {(String) params.get("event-id")});
        }
        else
        {
            commandParams.put("event-id", (String[]) params.get("event-id"));
        }

        // Same single-or-array handling as for event-id.
        Object rawConfirmMsgObject = params.get("raw-msg");
        if(rawConfirmMsgObject instanceof String)
        {
            commandParams.put("raw-msg", new String[] {(String) params.get("raw-msg")});
        }
        else
        {
            commandParams.put("raw-msg", (String[]) params.get("raw-msg"));
        }

        String fetchOwnerEmail = (String) params.get("fetch-event-owner-email");
        // The flag is forwarded as a request parameter only when present, and the same null check
        // later decides whether the email is parsed.
        if(fetchOwnerEmail != null) {
            commandParams.put("fetch-event-owner-email", new String[] {fetchOwnerEmail});
        }

        final APIRequest command = new APIRequest(APIName.EVENT_RESOLVE_MSG, null, commandParams);
        APIResult result = connectAPISession.apiPost(command);

        final Map<String,Object> responseMap = new HashMap<String,Object>();
        // Code and subcode are returned for every reply, so callers can inspect failures; the
        // parsed keys are added only on success.
        responseMap.put("code", result.getStatusCode());
        responseMap.put("subcode", result.getStatusSubCode());

        String statusCode = result.getStatusCode();
        // Calling equals on the literal means a null status code counts as not ok instead of
        // throwing.
        if("ok".equals(statusCode))
        {
            responseMap.put("event-resolved-msg", parseResult(result));
            if(fetchOwnerEmail != null) {
                responseMap.put("event-owner-email", parseEventOwnerEmail(result));
            }
        }
        return responseMap;
    }


    private String parseEventOwnerEmail(APIResult result)
            throws ConnectServiceException {

        final Element resultElement = result.getResponse();
        String ownerEmail = null;

        Element ownerEmailElement = null;
        try {
            // Only path evaluation sits inside the try. A missing email element is not an error
            // and yields null.
            ownerEmailElement = (Element) OWNER_EMAIL_XPATH.selectSingleNode(resultElement);
        } catch(JDOMException e) {
            throw new ConnectServiceException(
                    FailureCode.INTERNAL_ERROR, "Exception while parsing through event list response", e);
        }
        if(ownerEmailElement != null) {
            ownerEmail = ownerEmailElement.getValue();
        }
        return ownerEmail;
    }

    private String parseResult(APIResult result)
            throws ConnectServiceException {

        final Element resultElement = result.getResponse();
        String resolvedMsgString = null;

        Element resolvedMsgElement = null;
        try {
            resolvedMsgElement = (Element) RESOLVED_MESSAGE.selectSingleNode(resultElement);
        } catch(JDOMException e) {
            throw new ConnectServiceException(
                    FailureCode.INTERNAL_ERROR, "Exception while parsing through event resolve msg response", e);
        }
        // With no msg element the method returns null, which is still stored under
        // event-resolved-msg.
        if(resolvedMsgElement != null) {
            resolvedMsgString = resolvedMsgElement.getValue();
        }
        return resolvedMsgString;
    }
}
