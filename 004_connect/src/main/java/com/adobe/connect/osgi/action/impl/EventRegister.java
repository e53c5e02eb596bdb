/*
 * Registers a user for an event by forwarding the request's String[] parameters to an
 * event-register call. Keys that parse as a long are treated as interaction ids; their non-empty
 * answers are collected into parallel interaction-id and response arrays. Every other String[] key
 * is forwarded with its first value. The result map always carries the status code and subcode,
 * adds invalid-field or no-access details on failure, and adds the session cookie on success.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Implementation of an <code>action</code>
 * that registers a user for an event
 */
public class EventRegister implements Action {
    public Map<String, Object> execute(Map<String, Object> params)
    		throws ConnectServiceException, APIException {
    	Map<String, String[]> commandParams = new HashMap<String, String[]>();

    	// Entries whose value is not a String[], such as the connect server URL and session id,
    	// are skipped. Every String[] entry is processed, including "session", which is forwarded
    	// as a command parameter as well as passed to apiPost.
    	Set<String> keys = params.keySet();
        String value = null;
        Object obj = null;
        boolean parseable = false;
        List<String> interactions = new ArrayList<String>();
    	List<String> responses = new ArrayList<String>();
    	 for (String key : keys) {
    		 obj= params.get(key);
    		   if (obj instanceof String[]) {
	    	 	   value = ((String[])params.get(key))[0];
	    	 	   try {
	 	         	  // For example, key "1234" with value "yes" becomes an interaction answer,
	 	         	  // while key "first-name" is forwarded as is.
	 	         	  Long.parseLong(key);
	 	         	  parseable = true;
	 	          }
	    		  catch (NumberFormatException nfe) {
	    			  parseable = false;
	    		  }
	 	          
	 	          if(parseable){
	 	            // A numeric key with an empty or null answer is dropped, whereas a non-numeric
	 	            // key is forwarded even when its value is empty.
	 	            if( !((value == null) || (value.equals(""))) ){
	 	        		  // Both lists are appended at the same index, so the nth interaction id
	 	        		  // always pairs with the nth response, whatever order the keys come in.
	 	        		  interactions.add(key);
	 	        		  responses.add(value);
	 	        	  }
	 	          }
		 	      else{ 
		 	    	  commandParams.put(key, new String[]{value});
		     	  	}
	 	          
    		   }
    	 }

         // The two lists grow together, so they are either both added or both omitted.
         if(!interactions.isEmpty()){
	        	  String[] interactionsArr = new String[interactions.size()];	        	  
	              commandParams.put("interaction-id", interactions.toArray(interactionsArr)); 
         }
         if(!responses.isEmpty()){
        	  String[] responsesArr = new String[responses.size()];
        	  commandParams.put("response", responses.toArray(responsesArr));       	  
         }
    	
    	String sessionId= (null != params.get("session")) ? ((String[])params.get("session"))[0] : null;
    	
        String connectServerUrl = (String)params.get("connect-server-url");
        String connectSessionId = (String)params.get("connect-session-id");
        APISession connectAPISession = null;
        if (connectSessionId != null) {
        	connectAPISession = APIUtil.createAPISession(
                    connectSessionId, connectServerUrl);
        } else {
        	connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }       
        APIRequest command = new APIRequest(
                APIName.EVENT_REGISTER,
                null,
                commandParams);
        APIResult result = connectAPISession.apiPost(command, sessionId);
        return parseResult(result);
    }
    
    private Map<String, Object> parseResult(APIResult result) throws ConnectServiceException {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		// code and subcode come from the result's accessors; on failure the code is read again
		// from the status element to pick the detail branch.
		String statusCode = result.getStatusCode();
		responseMap.put("code", statusCode);
		responseMap.put("subcode", result.getStatusSubCode());
		if (!"ok".equalsIgnoreCase(statusCode)) {
			Element response = result.getResponse();
			Element statusElement = response.getChild("status");
			statusCode = statusElement.getAttributeValue("code");
			// The detail fields are filled only for an invalid status; other failure codes return
			// just code and subcode.
			if ("invalid".equals(statusCode)) {
				if (null != statusElement.getChild("invalid")) {
					Element invalidElement = statusElement
							.getChild("invalid");
					responseMap.put("reasonfield", invalidElement
							.getAttributeValue("field"));
					responseMap.put("min",
							invalidElement.getAttributeValue("min"));
					responseMap.put("max",
							invalidElement.getAttributeValue("max"));
				} else if (null != statusElement.getChild("no-access")) {
					// This branch overwrites the subcode already stored with "no-access".
					responseMap.put("subcode", "no-access");
					Element noAccessElement = statusElement
							.getChild("no-access");
					responseMap.put("account-id",
							noAccessElement.getAttributeValue("account-id"));
					responseMap.put("user-id",
							noAccessElement.getAttributeValue("user-id"));
				}
			}
		} else {
			// On an ok status the cookie is stored even if getCookie returns null.
			String sessionCookie = ContentUtils.getCookie(result);
			responseMap.put("BREEZESESSION", sessionCookie);
		}
		return responseMap;
	}
}
