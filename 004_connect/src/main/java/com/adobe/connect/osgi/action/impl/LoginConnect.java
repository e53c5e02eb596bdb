/*
 * Logs in to a Connect server with the login, password and account-id arrays from the request, and
 * returns an ok status plus the new session id under BREEZESESSION.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.util.ConnectUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginConnect
  implements Action
{

  private static Logger logger = LoggerFactory.getLogger(LoginConnect.class);
	
  public Map<String, Object> execute(Map<String, Object> params)
    throws ConnectServiceException, APIException
  {
    Map<String, String[]> cmdParams = new HashMap();
    // The arrays are passed through unchanged; a missing key puts null into the command map.
    cmdParams.put("login", (String[])params.get("login"));
    cmdParams.put("password", (String[])params.get("password"));
    cmdParams.put("account-id", (String[])params.get("account-id"));
    String connectServerUrl = (String)params.get("connect-server-url");
    
    String connectSessionId = ConnectUtil.loginToConnect(connectServerUrl, cmdParams);

    Map<String, Object> result = new HashMap();
    Map<String, Object> statusMap = new HashMap();
    // The status is set to ok unconditionally; this method adds no check of the id returned by
    // loginToConnect.
    statusMap.put("@code", "ok");
    result.put("status", statusMap);
    result.put("BREEZESESSION", connectSessionId);

    return result;
  }
}
