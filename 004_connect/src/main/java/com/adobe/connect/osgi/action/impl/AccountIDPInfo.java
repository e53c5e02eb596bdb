/*
 * Asks the server for an account's identity-provider authentication settings and flattens the
 * reply into a map of strings. The constructor compiles five relative XPath expressions once.
 * execute builds an API session, sends an account IDP info request and hands the result to
 * parseResult, which reads only the first idpauth element. A missing element or a failed XPath
 * query produces enabled "false" instead of an error.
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
import com.adobe.connect.osgi.util.ConnectUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class AccountIDPInfo implements Action {
    /**
     * All five paths are relative. The first is evaluated against the response, and the rest
     * against the selected idpauth element.
     */
    private final XPath IDPAUTH_XPATH;
    private final XPath ADOBECONNECT_MANAGED_USER_ALLOWED_XPATH;
    private final XPath ENABLED_XPATH;
    private final XPath IDP_AUTHENTICATED_USER_XPATH;
    private final XPath NAME_XPATH;

    /**
     * Compiling an expression can throw JDOMException. That failure becomes a
     * ConnectServiceException with INTERNAL_ERROR, so no instance is created.
     */
    public AccountIDPInfo() throws ConnectServiceException {
        try {
            IDPAUTH_XPATH = XPath.newInstance("./idpauth");
            ADOBECONNECT_MANAGED_USER_ALLOWED_XPATH = XPath.newInstance("./adobeconnect-managed-users-allowed");
            ENABLED_XPATH = XPath.newInstance("./enabled");
            IDP_AUTHENTICATED_USER_XPATH = XPath.newInstance("./idp-authenticated-user");
            NAME_XPATH = XPath.newInstance("./name");
        } catch (JDOMException e) {
            throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
                "Exception while instantiating account idp fields", e);
        }
    }

    public Map<String, Object> execute(Map<String, Object> params) throws
                                                                   ConnectServiceException,
                                                                   APIException {

        Map<String, String[]> commandParams = new HashMap<String, String[]>();

        // Get action parameters
        String connectServerUrl = (String) params.get("connect-server-url");
        String connectSessionId = (String) params.get("connect-session-id");

        // Create api session object
        APISession connectAPISession = null;
        // With a session id, the request reuses an existing session. Without one, the session is
        // built from the server URL alone.
        if (connectSessionId != null) {
            connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
        } else {
            connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }

        // Check if account-id parameter is available
        String accountId = params.get("account-id") != null ?
                           ((String[]) params.get("account-id"))[0] : null;
        // account-id arrives as a String array and only its first element is used. When it is
        // absent, the request carries no account-id.
        if (accountId != null) {
            commandParams.put("account-id", new String[] {accountId});
        }

        // Send request to Connect
        APIRequest command = new APIRequest(APIName.ACCOUNT_IDP_INFO, null, commandParams);
        APIResult result = connectAPISession.apiPost(command);

        return parseResult(result);
    }

    private Map<String, Object> parseResult(APIResult result) throws ConnectServiceException {

        Map<String, Object> responseMap = new HashMap<String, Object>();

        try {
            // If the response holds several idpauth elements, only the one at index 0 is read
            // below.
            List idpAuthElements = IDPAUTH_XPATH.selectNodes(result.getResponse());

            if (idpAuthElements != null && !idpAuthElements.isEmpty()) {

                Element idpAuthElement = (Element) idpAuthElements.get(0);
                // Parse out enabled field
                String enabled = ConnectUtil.parseField(ENABLED_XPATH, idpAuthElement);
                responseMap.put("enabled", enabled);

                // The other three fields are added only when enabled is exactly "true". For
                // example, "false" or "TRUE" gives a map whose only key is enabled.
                if ("true".equals(enabled)) {
                    responseMap.put("idp-authenticated-user",
                        ConnectUtil.parseField(IDP_AUTHENTICATED_USER_XPATH, idpAuthElement));
                    responseMap.put("adobeconnect-managed-users-allowed",
                        ConnectUtil.parseField(ADOBECONNECT_MANAGED_USER_ALLOWED_XPATH,
                            idpAuthElement));
                    responseMap.put("name", ConnectUtil.parseField(NAME_XPATH, idpAuthElement));
                }
            } else {
                // No idpauth element in the response is reported the same way as disabled.
                responseMap.put("enabled", "false");
            }
        } catch (JDOMException e) {
            /*
             * A response that cannot be queried is treated as IDP authentication being disabled.
             */
            responseMap.put("enabled", "false");
        }

        return responseMap;
    }
}
