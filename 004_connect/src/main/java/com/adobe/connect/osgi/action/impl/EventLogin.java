/*
 * Logs a user into an event by posting an event-login request built from the login, the optional
 * password, the sco-id and the optional is-user flag. It reuses the caller's remote session when
 * one is given and opens a new one otherwise. When the response status is ok and contains a
 * session element, the session cookie, or the incoming session id as a fallback, is written into
 * that element and returned under BREEZESESSION; the raw result XML is always returned.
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
import com.adobe.connect.osgi.util.ContentUtils;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * Implementation of an <code>action</code>
 * that logs a user in to an event
 */
public class EventLogin implements Action {
    public Map<String, Object> execute(Map<String, Object> params)
    		throws ConnectServiceException, APIException {

    	// Only these keys are forwarded. login and sco-id are always put, as a one-element array
    	// that may hold null; password and is-user are added only when present and non-empty.
    	Map<String, String[]> commandParams = new HashMap<String, String[]>();
    	String login= (null != params.get("login")) ? ((String[])params.get("login"))[0] : null;
    	commandParams.put("login", new String[]{login});
    	if(null != params.get("password") && !(((String[])params.get("password"))[0]).isEmpty()){
    		String password= ((String[])params.get("password"))[0];
           	commandParams.put("password", new String[]{password});
    	}
    	String eventId= (null != params.get("sco-id")) ? ((String[])params.get("sco-id"))[0] : null;
    	commandParams.put("sco-id", new String[]{eventId});
    	if(null != params.get("is-user") && !(((String[])params.get("is-user"))[0]).isEmpty()){
    		String isUser= ((String[])params.get("is-user"))[0];
           	commandParams.put("is-user", new String[]{isUser});
    	}
    	// The "session" value is not a command parameter; it is passed to apiPost separately.
    	String sessionId= (null != params.get("session")) ? ((String[])params.get("session"))[0] : null;
    	
        String connectServerUrl = (String)params.get("connect-server-url");
        String connectSessionId = (String)params.get("connect-session-id");
        APISession connectAPISession = null;
        // An existing session id selects the two-argument factory; without one, a session is
        // opened from the server URL alone.
        if (connectSessionId != null) {
        	connectAPISession = APIUtil.createAPISession(
                    connectSessionId, connectServerUrl);
        } else {
        	connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }
        APIRequest command = new APIRequest(
                APIName.EVENT_LOGIN,
                null,
                commandParams);
        APIResult result = connectAPISession.apiPost(command, sessionId);
        return parseResult(result,connectSessionId);
    }
    
    /**
     * Adds BREEZESESSION only for an ok status with a session element; for any other result, only
     * the XML is returned.
     */
    private Map<String, Object> parseResult(APIResult result,String connectSessionId) throws ConnectServiceException {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		Element response = result.getResponse();
		if ((null != response.getChild("status"))
				&& ("ok".equalsIgnoreCase(response
						.getChild("status").getAttributeValue(
								"code")))) {
			Element session = response.getChild("session");
			if (null != session) {
				String sessionCookie = ContentUtils.getCookie(result);
		        if (null==sessionCookie)
		        	sessionCookie = connectSessionId;
		        
				// Leaves exactly one inner session child holding the cookie: an existing child's
				// text is overwritten, otherwise a new child is appended.
				if(null == session.getChild("session")){
					Element child = new Element("session");
					child.setText(sessionCookie);
					session.addContent(child);
				}
				else {
					session.getChild("session").setText(sessionCookie);
				}
				responseMap.put("BREEZESESSION", sessionCookie);
			}
		}
		// xml-response is added whatever the status, so callers must inspect the XML themselves on
		// failure.
		responseMap.put("xml-response", result.getResultXML());
		return responseMap;
		
	}
    
}
