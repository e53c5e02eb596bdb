/*
 * Builds the login URL by appending query parameters to the stored login URL rather than filling a
 * template. When the row's saml-request flag is set, a generated SAMLRequest parameter is added
 * first, then RelayState if a relay URL is given. Both steps pick '?' or '&' depending on whether
 * the URL already has a query. getUrlwithRelay is a public static helper, and this method reuses
 * it for the relay step.
 */
package com.lanvadex.breeze.saml.samltemplateimplementation;

import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.SAMLIDPProvider;
import com.lanvadex.breeze.saml.samltemplateinterface.SAMLTemplateInterface;
import com.lanvadex.okta.client.SAMLException;
import com.lanvadex.okta.client.SAMLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Okta SAML template implementation.
 */
public class SAMLTemplate implements SAMLTemplateInterface {


	private static final Logger logger = LogManager.getLogger(SAMLTemplate.class);

	public static final String SAML_REQUEST = "SAMLRequest";

	public static final String RELAY_STATE = "RelayState";

	/*
	 * Appends the RelayState parameter to the given url; returns null if the
	 * relay cannot be encoded.
	 */
	public static String getUrlwithRelay(String url, String relay) {

		StringBuilder ssoLoginUrl = new StringBuilder(url);

		try {
			// check if the url contains a "?" or not
			if (ssoLoginUrl.indexOf("?") == -1) {
				ssoLoginUrl.append("?");
			} else {
				ssoLoginUrl.append("&");
			}

			ssoLoginUrl.append(RELAY_STATE);
			ssoLoginUrl.append("=");
			ssoLoginUrl.append(URLEncoder.encode(relay, "UTF-8"));

			return ssoLoginUrl.toString();

		} catch (UnsupportedEncodingException e) {
			logger.error("Unable to encode relay url in utf-8",e);
			return null;
		}
	}

	@Override
	public String getSPRedirectURL(Row samlInfo, String hostProto, String hostName, String relayUrl) {
		String loginURL = null;
    	String spCertificate = null;
    	String spPrivateKey = null;
    	String nameIdFormat = null;
    	boolean signedSamlRequest = false;
    	boolean samlRequestEnabled = false;
		// If login-url cannot be read, loginURL stays null and the StringBuilder constructor
		// below throws.
		try {
			loginURL = samlInfo.getString(SAMLIDPProvider.LOGIN_URL);
			spCertificate = samlInfo.getString(SAMLIDPProvider.SP_CERTIFICATE);
			spPrivateKey = samlInfo.getString(SAMLIDPProvider.SP_PRIVATE_KEY);
			nameIdFormat = samlInfo.getString(SAMLIDPProvider.NAME_ID_FORMAT);
			signedSamlRequest = samlInfo.getBoolean(SAMLIDPProvider.SIGNED_REQUEST);
			// This flag is read last, so any earlier failed read leaves it false and no
			// SAMLRequest is added.
			samlRequestEnabled = samlInfo.getBoolean(SAMLIDPProvider.SAML_REQUEST);
		} catch (StatusException.Invalid e) {
			logger.error("error in fetching the SAMLTemplate and login-url");
		}
		StringBuilder ssoLoginUrl = new StringBuilder(loginURL);
		try {
			if (samlRequestEnabled) {
				// The request is generated before any separator is appended, so a SAMLException
				// leaves the URL unchanged. The value is appended without further encoding by this
				// method.
				String samlAuthRequest = SAMLUtils.generateSAMLAuthRuquest(loginURL, hostProto, hostName,
						spCertificate,spPrivateKey,nameIdFormat,signedSamlRequest);
				// check if the url contains a "?" or not
				if (ssoLoginUrl.indexOf("?") == -1) {
					ssoLoginUrl.append("?");
				} else {
					ssoLoginUrl.append("&");
				}
				ssoLoginUrl.append(SAML_REQUEST);
				ssoLoginUrl.append("=");
				ssoLoginUrl.append(samlAuthRequest);
			}
		} catch (SAMLException e) {
		}
		if (relayUrl != null) {
			// After a SAMLRequest was added, the URL already holds '?', so the helper joins with
			// '&', as in "…?SAMLRequest=X&RelayState=…".
			String relay = getUrlwithRelay(ssoLoginUrl.toString(), relayUrl);
			// A null result means encoding failed, and the URL is then returned without a relay.
			if (relay != null) {
				ssoLoginUrl = new StringBuilder(relay);
			}
		}
		return ssoLoginUrl.toString();
		

}
}
