/*
 * Asks a Connect server to reset a password, forwarding login, login-url and account-id when they
 * are present, and returns the raw status and XML of the reply. execute builds an API session from
 * the server URL and an optional session id, then posts RESET_PASSWORD. parseResult copies the
 * status code, subcode and result XML into the response map.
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

public class ResetPassword implements Action {

	public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {
		Map<String, String[]> commandParams = new HashMap<String, String[]>();
    	String connectServerUrl = (String)params.get("connect-server-url");
    	String connectSessionId = (String)params.get("connect-session-id");
    	APISession connectAPISession = null;
    	if (connectSessionId != null)
    		connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
    		else connectAPISession = APIUtil.createAPISession(connectServerUrl);

    	// Only the first value of each array is used; a key absent from params is left out of the
    	// request rather than sent as empty.
    	String login = (String[])params.get("login") != null ? ((String[])params.get("login"))[0] : null;
    	if (login != null)
    		commandParams.put("login", new String[] {login});
    	
    	String loginUrl = (String[])params.get("login-url") != null ? ((String[])params.get("login-url"))[0] : null;
    	if (loginUrl != null)
    		commandParams.put("login-url", new String[] {loginUrl});
    	
    	String accountId =  (String[])params.get("account-id") != null ? ((String[])params.get("account-id"))[0] : null;
    	if (accountId != null)
    		commandParams.put("account-id", new String[] {accountId});
    	
    	APIRequest command = new APIRequest(APIName.RESET_PASSWORD, null, commandParams);
		
		APIResult result = connectAPISession.apiPost(command);
		
		return parseResult(result);
		
	}
	
	/**
	 * No status check is made here: a non-ok code is returned to the caller in "code" and
	 * "subcode" rather than thrown.
	 */
	private Map<String, Object> parseResult(APIResult result) throws ConnectServiceException {
    	Map<String, Object> responseMap = new HashMap<String, Object>();
    	responseMap.put("code", result.getStatusCode());
    	responseMap.put("subcode", result.getStatusSubCode());
    	responseMap.put("xml-response", result.getResultXML());

    	return responseMap;
    }

}
