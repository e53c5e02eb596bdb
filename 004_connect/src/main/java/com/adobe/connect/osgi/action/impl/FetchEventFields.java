/*
 * Fetches an event's registration form from Connect and turns it into one sorted list of
 * EventField objects. execute copies sco-id and the optional login, password, preview and idp-auth
 * parameters into an EVENT_REGISTRATION_DETAILS request, then branches on the status. On ok it
 * calls parseFields. On invalid it copies the subcode, suspension and no-access details into the
 * returned map instead. parseFields reads one response in three passes: an optional hidden session
 * field, regular fields with choice options attached from a list gathered first, then user fields.
 * It sorts all of them together. Every XPath is compiled once in the constructor and shared by
 * these passes.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.EventField;
import com.adobe.connect.osgi.info.MultipleChoiceOption;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;
import com.adobe.connect.osgi.util.ContentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class FetchEventFields implements Action {
	
	/**
	 * EVENT_FIELDS, USER_FIELDS, ASSET_RESP and SESSION are applied to the response root; the
	 * other eighteen are applied to a single field, option or session element. Paths starting with
	 * @ read attributes, the rest read child element text.
	 */
	private final XPath ASSET_ID_XPATH;
	private final XPath ASSET_RESP_XPATH;
	private final XPath DESC_XPATH;
	private final XPath DISP_SEQ_XPATH;
	private final XPath EVENT_FIELDS_XPATH;
	private final XPath INTERACT_ID_XPATH;
	private final XPath INTERACT_TYPE_XPATH;
	private final XPath INPUT_DATA_TYPE_XPATH;
	private final XPath INTERACT_VALUE_XPATH;
	private final XPath NAME_XPATH;
	private final XPath REQUIRED_XPATH;
	private final XPath DEFAULT_VALUE_XPATH;
	private final XPath SESSION_ID_XPATH;
	private final XPath  SESSION_XPATH;
	private final XPath  SRC_INTERACT_ID_XPATH;
	/**
	 * User fields carry display-seq, interaction-type, input-data-type and is-required as child
	 * elements, whereas regular fields carry them as attributes, hence this separate set of paths.
	 */
	private final XPath  USER_FIELDS_INTYPE_XPATH;
	private final XPath  USER_FIELDS_INPUT_TYPE_XPATH;
	private final XPath  USER_FIELDS_ISREQ_XPATH;
	private final XPath  USER_FIELDS_NAME_XPATH;
	private final XPath  USER_FIELDS_SEQ_XPATH;
	private final XPath  USER_FIELDS_XPATH;
	private final XPath  USER_FIELDS_VALUE_XPATH;
	
	public FetchEventFields() throws ConnectServiceException {
		try {			
			EVENT_FIELDS_XPATH = XPath.newInstance("./event-fields/field");
			ASSET_ID_XPATH = XPath.newInstance("@asset-id");
			DESC_XPATH = XPath.newInstance("./description");
			DISP_SEQ_XPATH = XPath.newInstance("@display-seq");
			INTERACT_ID_XPATH = XPath.newInstance("@interaction-id");
			INTERACT_TYPE_XPATH = XPath.newInstance("@interaction-type");
			INPUT_DATA_TYPE_XPATH = XPath.newInstance("@input-data-type");
			REQUIRED_XPATH = XPath.newInstance("@is-required");
			DEFAULT_VALUE_XPATH = XPath.newInstance("./default-value");
			NAME_XPATH = XPath.newInstance("./name");
			SRC_INTERACT_ID_XPATH = XPath.newInstance("@source-interaction-id");
			ASSET_RESP_XPATH = XPath.newInstance("./asset-responses/response");
			INTERACT_VALUE_XPATH = XPath.newInstance("./response");
			USER_FIELDS_XPATH = XPath.newInstance("./user-fields/field");
			USER_FIELDS_SEQ_XPATH = XPath.newInstance("./display-seq");
			USER_FIELDS_NAME_XPATH = XPath.newInstance("./name");
			USER_FIELDS_INTYPE_XPATH = XPath.newInstance("./interaction-type");
			USER_FIELDS_INPUT_TYPE_XPATH = XPath.newInstance("./input-data-type");
			USER_FIELDS_ISREQ_XPATH = XPath.newInstance("./is-required");
			SESSION_XPATH = XPath.newInstance("./session");
			// This is the same path as SESSION_XPATH, but it is evaluated on the session element, so
			// the session id is the text of the session element nested in it.
			SESSION_ID_XPATH = XPath.newInstance("./session");
			USER_FIELDS_VALUE_XPATH = XPath.newInstance("./response");			
		} catch (JDOMException e) {			
			// A compile failure in any expression aborts construction with INTERNAL_ERROR.
			throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
					"Exception while instantiating event registration field",
					e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> execute(Map<String, Object> params)
			throws ConnectServiceException, APIException {
		// optional params are added to the command only when present

		Map<String, String[]> commandParams = new HashMap<String, String[]>();

		String connectServerUrl = (String) params.get("connect-server-url");
		
		String connectSessionId = (String) params.get("connect-session-id");
		
		// An existing session id reuses that session; otherwise a new one is opened from the
		// server URL.
		APISession connectAPISession = null;
				
		if(connectSessionId != null) {
			connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
		} else {
			connectAPISession = APIUtil.createAPISession(connectServerUrl);
		}
		
		// sco-id may arrive as a single String or as a String[]; either way the command receives
		// an array. A missing sco-id takes the else branch and stores null.
		Object scoIdObject = params.get("sco-id");
		
		if(scoIdObject instanceof String) {
			commandParams.put("sco-id", new String[] { (String) params.get("sco-id") });	
		} else {
			commandParams.put("sco-id", (String[]) params.get("sco-id"));
		}

		// Unlike sco-id, login and password are read as String[] and only the first element is
		// sent; a parameter left out of params is omitted from the command.
		String login = (String[]) params.get("login") != null ? ((String[]) params.get("login"))[0] : null;
		
		if(login != null) {
			commandParams.put("login", new String[] { login });
		}
		
		String password = (String[]) params.get("password") != null ? ((String[]) params.get("password"))[0] : null;
		
		if(password != null) {
			commandParams.put("password", new String[] { password });
		}

		// preview and idp-auth are sent as the text true or false, and only when the caller
		// supplied a Boolean.
		Boolean preview = (Boolean)params.get("preview");
		
		if(preview != null ) {
			commandParams.put("preview", new String[] { preview.toString() });
		}
		
		Boolean idpAuth = (Boolean)params.get("idp-auth");
					
		if(idpAuth != null ) {
			commandParams.put("idp-auth", new String[] { idpAuth.toString() });
		}
		
		// This request is built with no filters.
		APIRequest command =  new APIRequest(APIName.EVENT_REGISTRATION_DETAILS, null, commandParams);
		
		APIResult result = connectAPISession.apiPost(command);
		
		Map<String, Object> responseMap = new HashMap<String, Object>();
		
		// code and subcode both start as the top-level status code; the invalid branch below may
		// overwrite subcode.
		responseMap.put("code", result.getStatusCode());
		responseMap.put("subcode",result.getStatusCode());
		String statusCode = result.getStatusCode();
		// Only ok triggers field parsing; a status other than ok or invalid returns just code and
		// subcode.
		if ("ok".equals(statusCode)) {
			responseMap.put("event-registration-details", parseFields(result));
		} else if ("invalid".equals(statusCode)) {
			Element response = result.getResponse();
			Element statusElement = response.getChild("status");
			// statusCode is re-read from the status element's code attribute, so the no-access
			// test below checks that attribute.
			statusCode = statusElement.getAttributeValue("code");

			String subcode = statusElement.getAttributeValue("subcode");
			responseMap.put("subcode", subcode);

			// For a suspended user, the first content node of status is read as an element, and
			// its value attribute is returned as suspend-value.
			if ("user-suspended".equals(subcode)
					&& null != statusElement.getContent().get(0)) {
				Element value = (Element) statusElement.getContent().get(0);
				responseMap.put("suspend-value",
						value.getAttributeValue("value"));
			}
			// A no-access child replaces subcode with no-access and exposes that element's
			// account-id and user-id attributes.
			if ("invalid".equals(statusCode)
					&& null != statusElement.getChild("no-access")) {
				responseMap.put("subcode", "no-access");
				Element noAccessElement = statusElement
						.getChild("no-access");
				responseMap.put("account-id",
						noAccessElement.getAttributeValue("account-id"));
				responseMap.put("user-id",
						noAccessElement.getAttributeValue("user-id"));
			}
		}
		
		return responseMap;
	}
	
	/**
	 * parses the event registration form fields
	 * @param result
	 * @return the parsed fields, sorted
	 * @throws ConnectServiceException
	 */
	@SuppressWarnings("unchecked")
	private List<EventField> parseFields (APIResult result) throws ConnectServiceException {
		// holds all fields containing HTML elements and with associated action on
		// them
		List<EventField> eventFields = new ArrayList<EventField>();
		// Options are collected and sorted before the field pass so that each choice field later
		// receives its options in sorted order.
		List<MultipleChoiceOption> choiceOptions = new ArrayList<MultipleChoiceOption>();
		// These locals are shared by all three passes and overwritten for every element.
		String assetId = null;
		String description = null;
		String displaySeq = null; 
		String interactionId = null;
		String interactionType = null;
		String inputDataType = null;
		String isRequired = null;
		String defaultValue = null;
		String name = null;
		String srcInteractionId = null;
		String value = null;
		String sessionId = null;
		try {						
			List<Object> sessionElements = SESSION_XPATH.selectNodes(result.getResponse());
			// A hidden "session" field is added only when the response has a session element. Its
			// id comes from the response cookie first, then from the nested session element's text.
			if (sessionElements != null && !sessionElements.isEmpty()) {
				sessionId = ContentUtils.getCookie(result);
				
				if (null == sessionId){
					// Only the first session element is used when the cookie gives no id.
					Object sessionObject = sessionElements.get(0);
					Element sessionElement = (Element)sessionObject;
					sessionId= ConnectUtil.parseField(SESSION_ID_XPATH, sessionElement);
				}
				// The hidden session field has display-seq 0 and the name session, and carries the
				// session id as its value.
				EventField eventField = new EventField(null, null, "0", null, EventField.FieldTypes.HIDDEN.toString(), null, null,
						"session", null, null, sessionId);
				
				eventFields.add(eventField);
			}
			//Parse multiple choice options
			List<Object> choiceOptionList = ASSET_RESP_XPATH.selectNodes(result
					.getResponse());
			Element choiceOptionElement = null;
			MultipleChoiceOption choiceOption = null;
			// Each asset response becomes one option tagged with its interaction-id; options for
			// every question share this one list.
			for (Object object : choiceOptionList) {
				choiceOptionElement = (Element) object;
				interactionId = ConnectUtil.parseAttribute(INTERACT_ID_XPATH,choiceOptionElement);
				displaySeq = ConnectUtil.parseAttribute(DISP_SEQ_XPATH,choiceOptionElement);
				description = ConnectUtil.parseField(DESC_XPATH,choiceOptionElement);
	
				choiceOption = new MultipleChoiceOption(description,displaySeq, interactionId);
				
				choiceOptions.add(choiceOption);
			}

			Collections.sort(choiceOptions);
			
			//parse regular fields
			List<Object> fieldList = EVENT_FIELDS_XPATH.selectNodes(result
					.getResponse());
			Element fieldElement = null;
			EventField eventField = null;
			// Each regular field reads its metadata from attributes and its description, default
			// value, name and response from child elements.
			for (Object object : fieldList) {
				fieldElement = (Element) object;
				assetId = ConnectUtil.parseAttribute(ASSET_ID_XPATH,fieldElement);
				description = ConnectUtil.parseField(DESC_XPATH,fieldElement);
				displaySeq = ConnectUtil.parseAttribute(DISP_SEQ_XPATH,fieldElement);
				interactionId = ConnectUtil.parseAttribute(INTERACT_ID_XPATH,fieldElement);
				interactionType = ConnectUtil.parseAttribute(INTERACT_TYPE_XPATH,fieldElement);
				inputDataType = ConnectUtil.parseAttribute(INPUT_DATA_TYPE_XPATH,fieldElement);
				isRequired = ConnectUtil.parseAttribute(REQUIRED_XPATH,fieldElement);
				defaultValue = ConnectUtil.parseField(DEFAULT_VALUE_XPATH,fieldElement);
				name = ConnectUtil.parseField(NAME_XPATH,fieldElement);
				srcInteractionId = ConnectUtil.parseAttribute(SRC_INTERACT_ID_XPATH,fieldElement);
				value = ConnectUtil.parseField(INTERACT_VALUE_XPATH,fieldElement);				

				// In this argument order srcInteractionId precedes defaultValue, and value comes
				// last.
				eventField = new EventField(assetId, description,displaySeq, interactionId, interactionType, inputDataType,isRequired, name, srcInteractionId, defaultValue,value);
				
				eventFields.add(eventField);
				
				// Only choice fields receive options: each option whose interaction-id equals the
				// field's is attached, and options matching no choice field are dropped.
				if (EventField.FieldTypes.CHOICE.toString().equals(interactionType)) {
					for (MultipleChoiceOption option : choiceOptions) {
						if (option.getInteractionId()
								.equals(interactionId)) {
							eventField.addChoiceOption(option);
						}
					}
				}
			}
			
			//Parse user fields
			fieldList = USER_FIELDS_XPATH.selectNodes(result
					.getResponse());
			fieldElement = null;
			eventField = null;
			// User fields have no asset id or interaction-id attribute; every value comes from
			// child elements.
			for (Object object : fieldList) {
				fieldElement = (Element) object;
				description = ConnectUtil.parseField(DESC_XPATH,fieldElement);
				displaySeq = ConnectUtil.parseField(USER_FIELDS_SEQ_XPATH,fieldElement);
				interactionType = ConnectUtil.parseField(USER_FIELDS_INTYPE_XPATH,fieldElement);
				inputDataType = ConnectUtil.parseField(USER_FIELDS_INPUT_TYPE_XPATH,fieldElement);
				isRequired = ConnectUtil.parseField(USER_FIELDS_ISREQ_XPATH,fieldElement);
				name = ConnectUtil.parseField(USER_FIELDS_NAME_XPATH,fieldElement);
				value = ConnectUtil.parseField(USER_FIELDS_VALUE_XPATH,fieldElement);

				// name fills both the interaction-id slot and the name slot; asset id, source
				// interaction id and default value are null.
				eventField = new EventField(null, description,displaySeq, name, interactionType, inputDataType,isRequired, name, null, null, value);
				
				eventFields.add(eventField);
			}
			// Session, regular and user fields are sorted together by EventField's ordering, so
			// the returned list does not follow document order.
			Collections.sort(eventFields);
		} catch (JDOMException e) {
			// Any XPath evaluation failure in the three passes surfaces as INTERNAL_ERROR, and no
			// partial list is returned.
			throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
					"Exception while iterating through event field list", e);
		}
		return eventFields;
	}
}
