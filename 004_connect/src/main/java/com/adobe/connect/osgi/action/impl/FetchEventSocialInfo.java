/*
 * Fetches the social sign-in settings of a Connect account and event through the event-social-info
 * API call, and returns the reply status with the parsed settings. The constructor compiles the
 * XPath expressions. execute opens a session, turns event-id and account-id into arrays, posts the
 * request and records the code and subcode. On an "ok" status, parseFields builds an
 * EventSocialInfo; on "invalid" with a no-access child, the subcode becomes "no-access" and the
 * denied account and user ids are added. parseFields defaults missing flags to false and missing
 * ids to -1, and reads providers only when social sign-in is enabled for the event.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.EventSocialInfo;
import com.adobe.connect.osgi.info.IDPSocialProvider;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class FetchEventSocialInfo implements Action {

    // xpath elements
    private final XPath ACCOUNT_SOCIAL_ENABLED, EVENT_SOCIAL_ENABLED, EVENT_ID, ACCOUNT_ID, EVENT_SOCIAL_PROVIDERS,
            EVENT_SOCIAL_PROVIDER_NAME, EVENT_SOCIAL_PROVIDER_ID, EVENT_SOCIAL_PROVIDER_SCOPE;

    /**
     * Compiling the expressions up front makes a malformed one fail at construction, wrapped as
     * INTERNAL_ERROR.
     */
    public FetchEventSocialInfo() throws ConnectServiceException {
        try {
            // xpaths
            ACCOUNT_SOCIAL_ENABLED = XPath.newInstance("./account-social-info/enabled");
            ACCOUNT_ID = XPath.newInstance("./account-social-info/account-id");
            EVENT_SOCIAL_ENABLED = XPath.newInstance("./event-social-info/enabled");
            EVENT_ID = XPath.newInstance("./event-social-info/event-id");
            EVENT_SOCIAL_PROVIDERS = XPath.newInstance("./event-social-providers/idp-social-provider");
            EVENT_SOCIAL_PROVIDER_NAME = XPath.newInstance("./name");
            EVENT_SOCIAL_PROVIDER_SCOPE = XPath.newInstance("./scope");
            EVENT_SOCIAL_PROVIDER_ID = XPath.newInstance("@social-id");
        } catch (JDOMException e) {
            throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
                    "Exception while instantiating event social field", e);
        }
    }

    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {

        Map<String, String[]> commandParams = new HashMap<String, String[]>();
        final String connectServerUrl = (String) params.get("connect-server-url");
        final String connectSessionId = (String) params.get("connect-session-id");

        // create connect session
        APISession connectAPISession = null;
        // When a session id is given, the existing Connect session is reused; otherwise a new one
        // is created from the server URL.
        if (connectSessionId != null) {
        	connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
        } else {
        	connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }
        
        // event-id
        Object eventIdObject = params.get("event-id");
        // A single String is wrapped in a one-element array, and any other value is cast to
        // String[]; a value of a different type fails that cast.
        if (eventIdObject instanceof String) {
            commandParams.put("event-id", new String[] { (String) params.get("event-id") });
        } else {
            commandParams.put("event-id", (String[]) params.get("event-id"));
        }
        // account-id
        Object accountIdObject = params.get("account-id");
        // account-id accepts the same two shapes as event-id.
        if (accountIdObject instanceof String) {
            commandParams.put("account-id", new String[] { (String) params.get("account-id") });
        } else {
            commandParams.put("account-id", (String[]) params.get("account-id"));
        }

        // No filters are sent; the request is identified only by event-id and account-id.
        APIRequest command = new APIRequest(APIName.EVENT_SOCIAL_INFO, null, commandParams);
        APIResult result = connectAPISession.apiPost(command);

        Map<String, Object> responseMap = new HashMap<String, Object>();
        // The subcode is the status's own, replaced by no-access for a no-access result.
        responseMap.put("code", result.getStatusCode());
        responseMap.put("subcode", result.getStatusSubCode());
        // parse response
        String statusCode = result.getStatusCode();
        // Only an "ok" status is parsed into EventSocialInfo; any other status returns just the
        // code and subcode, apart from the no-access case below.
        if ("ok".equals(statusCode)) {
            responseMap.put("event-social-info", parseFields(result));
        } else if ("invalid".equals(statusCode)) {
            Element response = result.getResponse();
            Element statusElement = response.getChild("status");
            // The code is re-read from the code attribute of the response's status element before
            // the no-access check.
            statusCode = statusElement.getAttributeValue("code");

            // A no-access child overrides the subcode recorded above and adds the account-id and
            // user-id attributes it carries.
            if ("invalid".equals(statusCode) && null != statusElement.getChild("no-access")) {
                responseMap.put("subcode", "no-access");
                Element noAccessElement = statusElement.getChild("no-access");
                responseMap.put("account-id", noAccessElement.getAttributeValue("account-id"));
                responseMap.put("user-id", noAccessElement.getAttributeValue("user-id"));
            }
        }

        return responseMap;
    }

    /**
     * The unchecked suppression covers the cast of the raw list returned by selectNodes.
     */
    @SuppressWarnings("unchecked")
    private EventSocialInfo parseFields(APIResult result) throws ConnectServiceException {
        try {
            // These defaults remain when an element is missing: both flags false and both ids -1.
            boolean isAccountSocialEnabled = false;
            long accountId = -1;
            boolean isEventSocialEnabled = false;
            long eventId = -1;
            Element resultElement = result.getResponse();
            Element isAccountSocialEnabledElement = (Element) ACCOUNT_SOCIAL_ENABLED.selectSingleNode(resultElement);
            if (isAccountSocialEnabledElement != null) {
                // Only the exact text "true" counts as enabled, so "TRUE" or "1" gives false.
                isAccountSocialEnabled = "true".equals(isAccountSocialEnabledElement.getValue());
            }
            Element accountIdElement = (Element) ACCOUNT_ID.selectSingleNode(resultElement);
            if (accountIdElement != null) {
                // Non-numeric text makes Long.parseLong throw NumberFormatException, which is
                // unchecked and not caught by the JDOMException handler below.
                accountId = Long.parseLong(accountIdElement.getValue());
            }
            Element isEventSocialEnabledElement = (Element) EVENT_SOCIAL_ENABLED.selectSingleNode(resultElement);
            if (isEventSocialEnabledElement != null) {
                isEventSocialEnabled = "true".equals(isEventSocialEnabledElement.getValue());
            }
            Element eventIdElement = (Element) EVENT_ID.selectSingleNode(resultElement);
            if (eventIdElement != null) {
                eventId = Long.parseLong(eventIdElement.getValue());
            }

            List<IDPSocialProvider> socialProviderList = new LinkedList<IDPSocialProvider>();
            // When social sign-in is disabled for the event, any provider elements are ignored and
            // the list stays empty.
            if (isEventSocialEnabled) {
                List<Object> socialProvidersNodes = (List<Object>) EVENT_SOCIAL_PROVIDERS.selectNodes(resultElement);
                Element idpSocialProviderElement = null;
                IDPSocialProvider socialProvider = null;
                String name = null;
                String scope = null;
                for (Object object : socialProvidersNodes) {
                    idpSocialProviderElement = (Element) object;
                    name = ConnectUtil.parseField(EVENT_SOCIAL_PROVIDER_NAME, idpSocialProviderElement);
                    scope = ConnectUtil.parseField(EVENT_SOCIAL_PROVIDER_SCOPE, idpSocialProviderElement);
                    // The social-id attribute is parsed as a long, so a missing or non-numeric
                    // value fails here the same way as the ids above.
                    long socialId = Long.parseLong(ConnectUtil.parseAttribute(EVENT_SOCIAL_PROVIDER_ID,
                            idpSocialProviderElement));
                    socialProvider = new IDPSocialProvider(socialId, name, scope);
                    socialProviderList.add(socialProvider);
                }
            }

            // Providers keep the order of their elements in the response.
            EventSocialInfo eventSocialInfo = new EventSocialInfo(accountId, isAccountSocialEnabled, eventId,
                    isEventSocialEnabled, socialProviderList);

            return eventSocialInfo;
        }
        catch (JDOMException e) {
            // XPath evaluation failures surface as INTERNAL_ERROR, and no partial result is
            // returned.
            throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
                    "Exception while parsing through event social info response", e);
        }
    }
}
