/*
 * Fetches one account's X-Frame-Options settings from a Connect server and returns them as a
 * single AccountXFrameOptions value. The constructor compiles five XPath expressions once. execute
 * opens or reuses an API session, posts the account id as an ACCOUNT_XFRAME_OPTIONS_CQ request,
 * and passes the response element to parseCommandResult. parseCommandResult reads each child of
 * account-xframe-options through those expressions. The caller gets the result in a map under the
 * key account-xframe-options.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIFilter;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.AccountXFrameOptions;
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

public class FetchAccountXFrameOptions implements Action {
	
	protected static final Logger log = LoggerFactory.getLogger(FetchAccountXFrameOptions.class);
	/**
	 * Each expression is relative to the response element handed to parseCommandResult and picks
	 * one child of its account-xframe-options element; they are built once per instance and reused
	 * on every execute call.
	 */
	private final XPath ENABLE_XFRAME_XPATH;
	private final XPath ALLOW_FROM_XPATH;
	private final XPath ALLOW_FROM_URI_XPATH;
	private final XPath CQ_PUBLISH_URI_XPATH;
	private final XPath ACCOUNT_URI_XPATH;
	
	public FetchAccountXFrameOptions() throws ConnectServiceException {
		try {			
			ENABLE_XFRAME_XPATH = XPath.newInstance("./account-xframe-options/enable-xframe");
			
			ALLOW_FROM_XPATH = XPath.newInstance("./account-xframe-options/allow-from");
			
			ALLOW_FROM_URI_XPATH = XPath.newInstance("./account-xframe-options/allow-from-uri"); 
				
			CQ_PUBLISH_URI_XPATH = XPath.newInstance("./account-xframe-options/cq-publish-uri");
				
			ACCOUNT_URI_XPATH = XPath.newInstance("./account-xframe-options/account-uri");
											
		} catch (JDOMException ex) {			
			// A JDOMException here means an expression failed to compile; rethrowing it as
			// INTERNAL_ERROR ensures no instance exists with an unset XPath field.
			throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
					"Exception while instantiating FetchAccountXFrameOptions",
					ex);
		}
	}
	@Override
	public Map<String, Object> execute(Map<String, Object> params)
			throws ConnectServiceException, APIException {
				
		String connectServerUrl = (String) params.get("connect-server-url");		
		// get the api session id
		String connectSessionId = (String) params
				.get("connect-session-id");

		// A caller-supplied session id reuses that Connect session; without one, a session is
		// created from the server URL alone.
		APISession connectAPISession = null;
				
		if(connectSessionId != null) {
			connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
		} else {
			connectAPISession = APIUtil.createAPISession(connectServerUrl);
		}
		
		// Get the query filter (if any)
		APIFilter[] filters = (APIFilter[]) params.get("filters");

		// execute the command

		Map<String, String[]> commandParams = new HashMap<String, String[]>();
		
		// account-id is always put into the command; if params lacks it, the one-element array
		// holds null.
		String accountId = (String) params.get("account-id");
		
		commandParams.put("account-id", new String[] { accountId });
             
        // filters is null when the caller passed none.
        APIRequest command = new APIRequest(APIName.ACCOUNT_XFRAME_OPTIONS_CQ, filters,
				commandParams);
		
		APIResult result = connectAPISession.apiPost(command);
			
		log.debug("*** Response from Connect:\n" + result.getResultXML());
		
		// getResponse supplies the element that every XPath in parseCommandResult is evaluated
		// against.
		AccountXFrameOptions xframeOptions = parseCommandResult(result.getResponse());

		Map<String, Object> responseMap = new HashMap<String, Object>();

		responseMap.put("account-xframe-options", xframeOptions);
		return responseMap;
	}
	
	private AccountXFrameOptions parseCommandResult(Element xFrameOptionsElement) throws ConnectServiceException {
		try {
			// These defaults stand when an element is absent: framing is disabled and the four
			// strings stay null.
			boolean enableXFrame = false;
			Element enableXFrameElement;
			String allowFrom = null;
			Element allowFromElement;
			String allowFromURI = null;
			Element allowFromURIElement;
			String cqPublishURI = null;
			Element cqPublishURIElement;
			String accountURI = null;
			Element accountURIElement;
			
			enableXFrameElement = (Element)ENABLE_XFRAME_XPATH.selectSingleNode(xFrameOptionsElement);
			
			if(enableXFrameElement != null && enableXFrameElement.getValue() != null) {
				// Only the text true, in any letter case, enables framing; for example TRUE gives
				// true, while yes or 1 gives false.
				enableXFrame = "true".equalsIgnoreCase(enableXFrameElement.getValue());
			}
			
			allowFromElement = (Element)ALLOW_FROM_XPATH.selectSingleNode(xFrameOptionsElement);
			
			if(allowFromElement != null) {
				// getValue returns the element's full text content, so an empty element yields an
				// empty string rather than null.
				allowFrom = allowFromElement.getValue();
			}
			
			allowFromURIElement = (Element)ALLOW_FROM_URI_XPATH.selectSingleNode(xFrameOptionsElement);
			
			if(allowFromURIElement != null) {
				allowFromURI = allowFromURIElement.getValue();
			}
			
			cqPublishURIElement = (Element)CQ_PUBLISH_URI_XPATH.selectSingleNode(xFrameOptionsElement);
			
			if(cqPublishURIElement != null) {
				cqPublishURI = cqPublishURIElement.getValue();
			}
			
			accountURIElement = (Element)ACCOUNT_URI_XPATH.selectSingleNode(xFrameOptionsElement);
			
			if(accountURIElement != null) {
				accountURI = accountURIElement.getValue();
			}
			
			return (new AccountXFrameOptions(enableXFrame, allowFrom, allowFromURI, cqPublishURI, accountURI));
		} catch (JDOMException e) {
			// An XPath evaluation failure during parsing is reported as INTERNAL_ERROR, the same
			// code the constructor uses.
			throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
					"Exception while fetching account XFrame Options", e);
		}
	}
}
