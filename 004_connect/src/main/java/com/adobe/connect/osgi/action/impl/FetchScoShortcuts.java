/*
 * Posts a SCO_SHORTCUTS request with no filters or parameters and returns the raw reply XML under
 * "xml-response", leaving all parsing to the caller.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.util.APIUtil;

import java.util.HashMap;
import java.util.Map;

public class FetchScoShortcuts implements Action {

    public Map<String, Object> execute (Map<String, Object> params)
            throws ConnectServiceException, APIException {

        final Map<String, String[]> commandParams = new HashMap<String, String[]>();

        String connectServerUrl = (String) params.get("connect-server-url");
        String connectSessionId = (String) params.get("connect-session-id");

        // Reuses a given session id; otherwise the session is opened from the server URL alone.
        APISession connectAPISession = null;
        if (connectSessionId != null) {
            connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
        } else {
            connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }

        final APIRequest command = new APIRequest(APIName.SCO_SHORTCUTS, null, commandParams);
        APIResult result = connectAPISession.apiPost(command);

        return parseResult(result);
    }

    /**
     * No status check or XPath is applied, so a failure reply is returned as XML like any other.
     */
    private Map<String, Object> parseResult(APIResult result)
        throws ConnectServiceException {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("xml-response", result.getResultXML());
        return responseMap;
    }
}
