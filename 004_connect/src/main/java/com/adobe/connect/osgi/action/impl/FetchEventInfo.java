/*
 * Answers an event-info request for one sco-id, first from a cache shared by every instance and
 * otherwise by posting an EVENT_INFO call to the Connect server and turning the XML reply into an
 * EventInfo. The constructor compiles one XPath per reply field. On a cache miss, execute builds a
 * session, posts the call and hands the reply element to parseCommandResult, which evaluates each
 * XPath and feeds the values to the EventInfo constructor. Only replies that carry a name are
 * cached; the rest are returned with a status derived from the reply's status codes. The result is
 * wrapped in a map under the key event-info.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.Event;
import com.adobe.connect.osgi.info.EventInfo;
import com.adobe.connect.osgi.info.cache.EventCache;
import com.adobe.connect.osgi.info.cache.EventCacheImpl;
import com.adobe.connect.osgi.info.cache.EventNotFoundException;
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

public class FetchEventInfo implements Action {

	protected static final Logger log = LoggerFactory.getLogger(FetchEventInfo.class);

	/**
	 * Handed to the EventCacheImpl constructor as its second argument, after EXPIRE_LIMIT; both
	 * are fixed when the class loads.
	 */
	private static final int CACHE_SIZE = 100;
	private static final long EXPIRE_LIMIT = 5000;

	/**
	 * Static, so one cache serves every FetchEventInfo instance; an entry added by one execute
	 * call is visible to the next call, whichever instance runs it.
	 */
	private static EventCache eventCache = new EventCacheImpl(EXPIRE_LIMIT, CACHE_SIZE);

	/**
	 * Compiled XPath expressions, one per reply field, each evaluated relative to the element
	 * returned by the API call. All but PREFS_XPATH look under a child event-info element, and
	 * BRIEF_INFO_XPATH points at an event-info element nested inside that child. Being instance
	 * fields, they are compiled again for every new FetchEventInfo.
	 */
	private final XPath BRIEF_INFO_XPATH, DESC_XPATH, DOMAIN_NAME_XPATH, ACCOUNT_ID_XPATH, DT_BEGIN_XPATH,
			DT_END_XPATH, DT_MODIFIED_XPATH, EVENT_BANNER_LARGE_XPATH, EVENT_BANNER_LARGE_ALT_TEXT_XPATH,
			EVENT_BANNER_SMALL_XPATH, EVENT_BANNER_SMALL_ALT_TEXT_XPATH, EVENT_LOGO_XPATH, EVENT_LOGO_ALT_TEXT_XPATH,
			LOGIN_URL_XPATH, NAME_XPATH, PREFS_XPATH, REG_LOGIN_URL_XPATH, SCO_ID_XPATH, SPEAKER_IMAGE_XPATH,
			SPEAKER_IMAGE_ALT_TEXT_XPATH, SPEAKER_NAME_XPATH, SPEAKER_BRIEF_OVERVIEW_XPATH,
			SPEAKER_DETAILED_OVERVIEW_XPATH, URL_XPATH, PASSWORD_BYPASS_EVENT_XPATH, IS_SOCIAL_ENABLED_XPATH,
			EVENT_CATEGORY_XPATH, REQUIRE_APPROVAL_XPATH, REGISTRATION_TYPE_XPATH, IS_REGISTRATION_LIMIT_ENABLED_XPATH,
			REGISTRATION_LIMIT_XPATH, NUMBER_REGISTERED_USERS_XPATH, EVENT_STATUS_XPATH, EVENT_TRACKING_OPT_OUT_XPATH,
			EVENT_TYPE, LOGIN_IS_EMAIL, SC_TRACKING_SCO_NAME_SIGNATURE, EVENT_GUEST_POLICY;

	/**
	 * Compiles every XPath up front so that parseCommandResult only evaluates them. A malformed
	 * expression makes XPath.newInstance throw JDOMException, which is rethrown as a
	 * ConnectServiceException with INTERNAL_ERROR, so no instance is ever built with a field left
	 * unset.
	 */
	public FetchEventInfo() throws ConnectServiceException {
		try {
			SCO_ID_XPATH = XPath.newInstance("./event-info/sco-id");
			DT_BEGIN_XPATH = XPath.newInstance("./event-info/date-begin");
			DT_END_XPATH = XPath.newInstance("./event-info/date-end");
			DT_MODIFIED_XPATH = XPath.newInstance("./event-info/date-modified");
			LOGIN_URL_XPATH = XPath.newInstance("./event-info/login-url");
			NAME_XPATH = XPath.newInstance("./event-info/name");
			REG_LOGIN_URL_XPATH = XPath.newInstance("./event-info/registration-login-url");
			URL_XPATH = XPath.newInstance("./event-info/url-path");
			// The only path not under event-info; the preferences element is read for its
			// attributes, not its text.
			PREFS_XPATH = XPath.newInstance("./preferences");
			DESC_XPATH = XPath.newInstance("./event-info/description");
			BRIEF_INFO_XPATH = XPath.newInstance("./event-info/event-info");
			DOMAIN_NAME_XPATH = XPath.newInstance("./event-info/domain-name");
			ACCOUNT_ID_XPATH = XPath.newInstance("./event-info/account-id");
			EVENT_BANNER_LARGE_XPATH = XPath.newInstance("./event-info/event-banner-large");
			EVENT_BANNER_LARGE_ALT_TEXT_XPATH = XPath
					.newInstance("./event-info/event-banner-large-alt-text");
			EVENT_BANNER_SMALL_XPATH = XPath.newInstance("./event-info/event-banner-small");
			EVENT_BANNER_SMALL_ALT_TEXT_XPATH = XPath
					.newInstance("./event-info/event-banner-small-alt-text");
			EVENT_LOGO_XPATH = XPath.newInstance("./event-info/event-logo");
			EVENT_LOGO_ALT_TEXT_XPATH = XPath.newInstance("./event-info/event-logo-alt-text");
			SPEAKER_IMAGE_XPATH = XPath.newInstance("./event-info/speaker-image");
			SPEAKER_IMAGE_ALT_TEXT_XPATH = XPath.newInstance("./event-info/speaker-image-alt-text");
			SPEAKER_NAME_XPATH = XPath.newInstance("./event-info/speaker-name");
			SPEAKER_BRIEF_OVERVIEW_XPATH = XPath.newInstance("./event-info/speaker-brief-overview");
			SPEAKER_DETAILED_OVERVIEW_XPATH = XPath.newInstance("./event-info/speaker-detailed-overview");
			PASSWORD_BYPASS_EVENT_XPATH = XPath.newInstance("./event-info/password-bypass");
			IS_SOCIAL_ENABLED_XPATH = XPath.newInstance("./event-info/is-social-enabled");
			EVENT_CATEGORY_XPATH = XPath.newInstance("./event-info/event-category");
			REQUIRE_APPROVAL_XPATH = XPath.newInstance("./event-info/require-approval");
			REGISTRATION_TYPE_XPATH = XPath.newInstance("./event-info/registration-type");
			IS_REGISTRATION_LIMIT_ENABLED_XPATH = XPath
					.newInstance("./event-info/is-registration-limit-enabled");
			REGISTRATION_LIMIT_XPATH = XPath.newInstance("./event-info/registration-limit");
			NUMBER_REGISTERED_USERS_XPATH = XPath.newInstance("./event-info/number-registered-users");
			EVENT_STATUS_XPATH = XPath.newInstance("./event-info/event-status");
			EVENT_TRACKING_OPT_OUT_XPATH = XPath.newInstance("./event-info/opt-out-login");
			EVENT_TYPE = XPath.newInstance("./event-info/type");
			LOGIN_IS_EMAIL = XPath.newInstance("./event-info/login-is-email");
			SC_TRACKING_SCO_NAME_SIGNATURE = XPath
					.newInstance("./event-info/sc-tracking-sco-name-signature");
			EVENT_GUEST_POLICY = XPath.newInstance("./event-info/event-guest-policy");
		} catch (JDOMException ex) {
			throw new ConnectServiceException(FailureCode.INTERNAL_ERROR, "Exception while instantiating event", ex);
		}
	}

	/**
	 * Expects params to hold sco-id and connect-server-url, and optionally connect-session-id. It
	 * returns a map whose event-info entry is either the cached EventInfo or one freshly parsed
	 * from the server reply. APIException is not caught here, so it reaches the caller unchanged.
	 */
	@Override
	public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {

		EventInfo eventInfo = null;
		// Read once and used both as the cache key and as the key the parsed result is stored
		// under.
		String scoId = (String) params.get("sco-id");

		// A miss can show up either as EventNotFoundException or as a null return. The empty catch
		// folds the first case into the second, so both lead to the server call below.
		try {
			eventInfo = eventCache.getEvent(scoId);
		} catch (EventNotFoundException exe) {
		}

		if (eventInfo == null) {

			Map<String, String[]> commandParams = new HashMap<String, String[]>();
			// Needed in both branches below; only the session id is optional.
			String connectServerUrl = (String) params.get("connect-server-url");

			String connectSessionId = (String) params.get("connect-session-id");
			APISession connectAPISession = null;

			// With a session id the existing Connect session is reused; without one, a session is
			// created from the server URL alone.
			if (connectSessionId != null) {
				connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
			} else {
				connectAPISession = APIUtil.createAPISession(connectServerUrl);
			}

			// The parameter map holds String arrays, so the single sco-id is wrapped in a
			// one-element array. It is the same value as scoId, read again from params.
			commandParams.put("sco-id", new String[] { (String) params.get("sco-id") });

			APIRequest command = new APIRequest(APIName.EVENT_INFO, null, commandParams);

			APIResult result = connectAPISession.apiPost(command);

			// parseCommandResult either throws or returns an EventInfo, never null. A reply
			// without an event-info/name element therefore yields an EventInfo whose name is null,
			// which is what the check below tests.
			eventInfo = parseCommandResult(scoId, result.getResponse());
			// Only named results are cached, so a refused or empty lookup is sent to the server
			// again on the next call instead of being served from the cache.
			if (eventInfo.getName() != null) {
				eventCache.addEvent(scoId, eventInfo);
			} else {
				// Logged at error level even when the status mapping below accounts for the
				// missing name.
				log.error("got a null eventInfo from connect");
				// Maps the reply's status pair onto an event status the caller can show. no-access
				// with sub-code cancelled becomes cancelled, and no-access with denied becomes
				// access-denied. Any other pair keeps the status parsed from the reply, which is
				// null if the reply had no event-status element.
				if ("no-access".equals(result.getStatusCode()) && "cancelled".equals(result.getStatusSubCode())) {
					eventInfo.setEventStatus("cancelled");
				} else if ("no-access".equals(result.getStatusCode()) && "denied".equals(result.getStatusSubCode())) {
					eventInfo.setEventStatus("access-denied");
				}
			}
		}

		// The same key is used whether the value came from the cache or from the server.
		Map<String, Object> responseMap = new HashMap<String, Object>();
		responseMap.put("event-info", eventInfo);

		return responseMap;
	}

	/**
	 * Reads each field out of the reply with the precompiled XPaths and builds one EventInfo.
	 * Every field is optional: an absent element leaves strings and enums null, flags false and
	 * counts 0, so a reply with no event-info child still produces an EventInfo carrying only
	 * scoId. Only JDOMException from XPath evaluation is converted to ConnectServiceException.
	 */
	private EventInfo parseCommandResult(String scoId, Element eventElement) throws ConnectServiceException {
		try {

			// These initial values stand whenever the matching element is missing.
			String dtBegin = null, dtEnd = null, dtModified = null, loginURL = null, name = null, regLoginURL = null,
					urlPath = null, lang = null, timeZoneId = null, description = null, briefEventInfo = null;
			EventInfo.EventType eventType = null;
			String domainName = null, accountId = null, eventBannerLarge = null, eventBannerLargeAltText = null,
					eventBannerSmall = null, eventBannerSmallAltText = null, eventLogo = null, eventLogoAltText = null,
					speakerImage = null, speakerImageAltText = null, speakerName = null, speakerBriefOverview = null,
					speakerDetailedOverview = null;
			boolean isPasswordBypass = false, isSocialEnabled = false;
			Event.EventCategory eventCategory = null;
			// A boxed Boolean that is never null here: it starts false and is only ever assigned
			// the result of a comparison.
			Boolean requireApproval = false;
			EventInfo.RegistrationType registrationType = null;
			boolean isRegistrationLimitEnabled = false;
			int registrationLimit = 0;
			int numberRegisteredUsers = 0;
			String eventStatus = null;
			boolean loginIsEmail = false;
			String scTrackingScoNameSignature = null, eventGuestPolicy = null;

			// selectSingleNode returns the first match or null. The cast to Element fits because
			// every path ends in an element step, not an attribute or text step. getValue returns
			// the element's text content.
			Element dtBeginElement = (Element) DT_BEGIN_XPATH.selectSingleNode(eventElement);
			if (dtBeginElement != null) {
				dtBegin = dtBeginElement.getValue();
			}
			Element dtEndElement = (Element) DT_END_XPATH.selectSingleNode(eventElement);
			if (dtEndElement != null) {
				dtEnd = dtEndElement.getValue();
			}
			Element dtModifiedElement = (Element) DT_MODIFIED_XPATH.selectSingleNode(eventElement);
			if (dtModifiedElement != null) {
				dtModified = dtModifiedElement.getValue();
			}
			Element loginURLElement = (Element) LOGIN_URL_XPATH.selectSingleNode(eventElement);
			if (loginURLElement != null) {
				loginURL = loginURLElement.getValue();
			}
			Element nameElement = (Element) NAME_XPATH.selectSingleNode(eventElement);
			if (nameElement != null) {
				name = nameElement.getValue();
			}
			Element regLoginURLElement = (Element) REG_LOGIN_URL_XPATH.selectSingleNode(eventElement);
			if (regLoginURLElement != null) {
				regLoginURL = regLoginURLElement.getValue();
			}
			Element urlPathElement = (Element) URL_XPATH.selectSingleNode(eventElement);
			if (urlPathElement != null) {
				urlPath = urlPathElement.getValue();
			}

			Element prefsElement = (Element) PREFS_XPATH.selectSingleNode(eventElement);
			if (prefsElement != null) {
				// Language and time zone come from attributes of preferences. A missing attribute
				// leaves its value null even when the element exists.
				lang = prefsElement.getAttributeValue("lang");
				timeZoneId = prefsElement.getAttributeValue("time-zone-id");
			}

			Element descElement = (Element) DESC_XPATH.selectSingleNode(eventElement);
			if (descElement != null) {
				description = descElement.getValue();
			}
			Element briefEventInfoElement = (Element) BRIEF_INFO_XPATH.selectSingleNode(eventElement);
			if (briefEventInfoElement != null) {
				briefEventInfo = briefEventInfoElement.getValue();
			}
			Element domainNameElement = (Element) DOMAIN_NAME_XPATH.selectSingleNode(eventElement);
			if (domainNameElement != null) {
				domainName = domainNameElement.getValue();
			}
			Element accountIdElement = (Element) ACCOUNT_ID_XPATH.selectSingleNode(eventElement);
			if (accountIdElement != null) {
				accountId = accountIdElement.getValue();
			}
			Element eventBannerLargeElement = (Element) EVENT_BANNER_LARGE_XPATH.selectSingleNode(eventElement);
			if (eventBannerLargeElement != null) {
				eventBannerLarge = eventBannerLargeElement.getValue();
			}
			Element eventBannerLargeAltTextElement = (Element) EVENT_BANNER_LARGE_ALT_TEXT_XPATH
					.selectSingleNode(eventElement);
			if (eventBannerLargeAltTextElement != null) {
				eventBannerLargeAltText = eventBannerLargeAltTextElement.getValue();
			}
			Element eventBannerSmallElement = (Element) EVENT_BANNER_SMALL_XPATH.selectSingleNode(eventElement);
			if (eventBannerSmallElement != null) {
				eventBannerSmall = eventBannerSmallElement.getValue();
			}
			Element eventBannerSmallAltTextElement = (Element) EVENT_BANNER_SMALL_ALT_TEXT_XPATH
					.selectSingleNode(eventElement);
			if (eventBannerSmallAltTextElement != null) {
				eventBannerSmallAltText = eventBannerSmallAltTextElement.getValue();
			}
			Element eventLogoElement = (Element) EVENT_LOGO_XPATH.selectSingleNode(eventElement);
			if (eventLogoElement != null) {
				eventLogo = eventLogoElement.getValue();
			}
			Element eventLogoAltTextElement = (Element) EVENT_LOGO_ALT_TEXT_XPATH.selectSingleNode(eventElement);
			if (eventLogoAltTextElement != null) {
				eventLogoAltText = eventLogoAltTextElement.getValue();
			}
			Element speakerImageElement = (Element) SPEAKER_IMAGE_XPATH.selectSingleNode(eventElement);
			if (speakerImageElement != null) {
				speakerImage = speakerImageElement.getValue();
			}
			Element speakerImageAltTextElement = (Element) SPEAKER_IMAGE_ALT_TEXT_XPATH.selectSingleNode(eventElement);
			if (speakerImageAltTextElement != null) {
				speakerImageAltText = speakerImageAltTextElement.getValue();
			}
			Element speakerNameElement = (Element) SPEAKER_NAME_XPATH.selectSingleNode(eventElement);
			if (speakerNameElement != null) {
				speakerName = speakerNameElement.getValue();
			}
			Element speakerBriefOverviewElement = (Element) SPEAKER_BRIEF_OVERVIEW_XPATH.selectSingleNode(eventElement);
			if (speakerBriefOverviewElement != null) {
				speakerBriefOverview = speakerBriefOverviewElement.getValue();
			}
			Element speakerDetailedOverviewElement = (Element) SPEAKER_DETAILED_OVERVIEW_XPATH
					.selectSingleNode(eventElement);
			if (speakerDetailedOverviewElement != null) {
				speakerDetailedOverview = speakerDetailedOverviewElement.getValue();
			}
			Element passwordBypassElement = (Element) PASSWORD_BYPASS_EVENT_XPATH.selectSingleNode(eventElement);
			if (passwordBypassElement != null) {
				// Each flag is true only for the exact, case-sensitive text true. For example
				// True, 1 or an empty element all give false, the same as an absent element.
				isPasswordBypass = passwordBypassElement.getValue().equals("true");
			}
			Element isSocialEnabledElement = (Element) IS_SOCIAL_ENABLED_XPATH.selectSingleNode(eventElement);
			if (isSocialEnabledElement != null) {
				isSocialEnabled = isSocialEnabledElement.getValue().equals("true");
			}
			Element eventCategoryElement = (Element) EVENT_CATEGORY_XPATH.selectSingleNode(eventElement);
			if (eventCategoryElement != null) {
				// The element text is passed unchanged to valueOfCustom, and the enum is left null
				// when the element is absent.
				eventCategory = Event.EventCategory.valueOfCustom(eventCategoryElement.getValue());
			}
			Element requireApprovalElement = (Element) REQUIRE_APPROVAL_XPATH.selectSingleNode(eventElement);
			if (requireApprovalElement != null) {
				requireApproval = requireApprovalElement.getValue().equals("true");
			}
			Element registrationTypeElement = (Element) REGISTRATION_TYPE_XPATH.selectSingleNode(eventElement);
			if (registrationTypeElement != null) {
				registrationType = EventInfo.RegistrationType.valueOfCustom(registrationTypeElement.getValue());
			}
			Element isRegistrationLimitEnabledElement = (Element) IS_REGISTRATION_LIMIT_ENABLED_XPATH
					.selectSingleNode(eventElement);
			if (isRegistrationLimitEnabledElement != null) {
				isRegistrationLimitEnabled = isRegistrationLimitEnabledElement.getValue().equals("true");
			}
			Element registrationLimitElement = (Element) REGISTRATION_LIMIT_XPATH.selectSingleNode(eventElement);
			if (registrationLimitElement != null) {
				// Integer.parseInt on the element text: 250 gives 250, but an empty, padded or
				// non-numeric value throws NumberFormatException. The JDOMException handler below
				// does not catch it, so it leaves execute unconverted. The same holds for the
				// registered-user count.
				registrationLimit = Integer.parseInt(registrationLimitElement.getValue());
			}
			Element numberRegisteredUsersElement = (Element) NUMBER_REGISTERED_USERS_XPATH.selectSingleNode(eventElement);
			if (numberRegisteredUsersElement != null) {
				numberRegisteredUsers = Integer.parseInt(numberRegisteredUsersElement.getValue());
			}
			Element eventStatusElement = (Element) EVENT_STATUS_XPATH.selectSingleNode(eventElement);
			if (eventStatusElement != null) {
				eventStatus = eventStatusElement.getValue();
			}
			// EVENT_TYPE reads the type element and, like the other enums, is left null when the
			// element is absent.
			Element eventTypeElement = (Element) EVENT_TYPE.selectSingleNode(eventElement);
			if (eventTypeElement != null) {
				eventType = EventInfo.EventType.valueOfCustom(eventTypeElement.getValue());
			}
			Element loginIsEmailElement = (Element) LOGIN_IS_EMAIL.selectSingleNode(eventElement);
			if (loginIsEmailElement != null) {
				loginIsEmail = loginIsEmailElement.getValue().equals("true");
			}
			Element scTrackingScoNameSignatureElement = (Element) SC_TRACKING_SCO_NAME_SIGNATURE
					.selectSingleNode(eventElement);
			if (scTrackingScoNameSignatureElement != null) {
				scTrackingScoNameSignature = scTrackingScoNameSignatureElement.getValue();
			}
			Element eventGuestPolicyElement = (Element) EVENT_GUEST_POLICY.selectSingleNode(eventElement);
			if (eventGuestPolicyElement != null) {
				eventGuestPolicy = eventGuestPolicyElement.getValue();
			}

			// Arguments are positional and must match the order of EventInfo's constructor
			// exactly. The two literal nulls fill slots this parser has no XPath for. Swapping two
			// adjacent String arguments would still compile and would silently put data in the
			// wrong field.
			return new EventInfo(scoId, name, description, urlPath, dtBegin, dtEnd, dtModified, null, eventLogo,
					eventLogoAltText, briefEventInfo, lang, timeZoneId, domainName, accountId, eventBannerLarge,
					eventBannerLargeAltText, eventBannerSmall, eventBannerSmallAltText, null, loginURL, regLoginURL,
					speakerImage, speakerImageAltText, speakerName, speakerBriefOverview, speakerDetailedOverview,
					eventCategory, requireApproval, registrationType, isPasswordBypass, isSocialEnabled,
					isRegistrationLimitEnabled, registrationLimit, numberRegisteredUsers, eventStatus, eventType,
					loginIsEmail, scTrackingScoNameSignature, eventGuestPolicy);

		} catch (JDOMException ex) {
			// Uses the same failure code and message as the constructor, so the log message alone
			// does not show whether compiling or evaluating an XPath failed.
			throw new ConnectServiceException(FailureCode.INTERNAL_ERROR, "Exception while instantiating event", ex);
		}
	}
}
