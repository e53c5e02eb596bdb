/*
 * Sends any XML API call named by the request and returns the raw response XML under
 * "xml-response". The api-name value is mapped to an APIName constant. The paired param-name and
 * param-val arrays become single-valued command parameters.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.util.APIUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Objective of this is to call any API by just passing all the parameters
 */
public class CallApi implements Action {
    private static Logger logger = LoggerFactory.getLogger(CallApi.class);
  
    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {
      
        String connectServerUrl = (String) params.get("connect-server-url");
        String connectSessionId = (String) params.get("connect-session-id");
        
        String apiNameStr = ((String[]) params.get("api-name"))[0];
        // The name is upper-cased and its hyphens become underscores. For example,
        // "account-idp-info" becomes ACCOUNT_IDP_INFO. A name with no matching constant makes
        // valueOf throw IllegalArgumentException.
        APIName apiName=APIName.valueOf(apiNameStr.toUpperCase(Locale.ROOT).replace("-","_"));
        Map<String, String[]> cmdParams = new HashMap<String, String[]>();
        if (params.containsKey("param-name")) {
            String[] paramKeys = (String[]) params.get("param-name");
            String[] paramVals = (String[]) params.get("param-val");
            // Keys and values are paired by index. Because put replaces, a repeated key keeps only
            // its last value.
            for (int i =0; i < paramKeys.length; i++) {
              cmdParams.put(paramKeys[i], new String[] {paramVals[i]});               
            }
        }
        APIResult result=APIUtil.executeApi(connectServerUrl, connectSessionId, apiName, null, cmdParams);
        Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("xml-response",result.getResultXML());
    
        return responseMap;
    }
}
