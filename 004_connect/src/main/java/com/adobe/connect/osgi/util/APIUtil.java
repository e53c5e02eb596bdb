/*
 * Runs one Connect XML API call. It opens a session against the server address, using the Connect
 * session cookie when one is given, and posts the request. Any status other than ok, and any
 * client exception, is turned into a ConnectServiceException carrying a FailureCode, so callers
 * only ever receive results whose status is ok.
 */
package com.adobe.connect.osgi.util;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIFilter;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.client.xmlapi.APISessionUser;
import com.adobe.connect.client.xmlapi.ServerInfo;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;

import java.util.Map;

public class APIUtil {
    
    /**
     * Setting the cookie makes the call run as the user who already owns that Connect session.
     */
    public static APISessionUser createAPISession(String connectSessionId, String baseUrl) throws APIException{               
        APISessionUser apiSessionUser = new APISessionUser(new ServerInfo("OSGi", baseUrl));   
        apiSessionUser.setConnectSessionCookie(connectSessionId);
        return apiSessionUser;
    }
    
    public static APISession createAPISession(String baseUrl) throws APIException{        
        return new APISession(new ServerInfo("OSGi", baseUrl));
    }
    
    /**
     * A null cqConnectSession gives a session without a cookie; filters and cmdParams are passed
     * into the request as given.
     */
    public static APIResult executeApi(String connectServerUrl, String cqConnectSession, APIName apiName, APIFilter[] filters,
                                    Map<String, String[]> cmdParams) throws ConnectServiceException { 
        try {
            APISession connectAPISession;
            if ( cqConnectSession != null ) {         
                connectAPISession = createAPISession(cqConnectSession, connectServerUrl);         
            } else {
                connectAPISession = createAPISession(connectServerUrl);          
            }
            APIRequest apiCommand = new APIRequest(apiName, filters, cmdParams);
            APIResult result = connectAPISession.apiPost(apiCommand);
            String statusCode =  result.getStatusCode();
            String statusSubCode = result.getStatusSubCode();                      
            
            // The login check must come before the plain no-access branch, because both match
            // status no-access. For example, no-access with sub-code no-login yields LOGIN_ERROR,
            // while no-access with any other sub-code yields NO_ACCESS. All comparisons ignore
            // case.
            if ( "no-access".equalsIgnoreCase(statusCode) && "no-login".equalsIgnoreCase(statusSubCode)) {                
                throw new ConnectServiceException(FailureCode.LOGIN_ERROR, "Unable to login to CPS. Returned code: " +  statusCode  + " while calling API: " + apiName.toString());
            } else if ( "no-access".equalsIgnoreCase(statusCode) ) {
                throw new ConnectServiceException(FailureCode.NO_ACCESS, "Not Authorized.");
            } else if ("no-data".equalsIgnoreCase(statusCode)) {
                throw new ConnectServiceException(FailureCode.NO_DATA, "No Data.");
            } else if( !"ok".equalsIgnoreCase(statusCode) ) {
                throw new ConnectServiceException(FailureCode.API_ERROR, "Recived status code: " + statusCode + " while calling API: " + apiName.toString());               
            }
            return result;
        }catch (APIException ex) {
             throw new ConnectServiceException(FailureCode.API_ERROR, "Exception while calling api: " + apiName + ": " + ex.getCode());
        }     
    }
}
