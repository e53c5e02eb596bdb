/*
 * Turns a stored provider row into an identity provider login URL by plain string substitution.
 * The template's login, protocol and hostname tokens are replaced in that order, so tokens inside
 * the stored login-url are also filled. A failed read is only logged, and the empty defaults are
 * used instead.
 */
package com.lanvadex.breeze.saml.samltemplateimplementation;

import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.saml.samltemplateinterface.SAMLTemplateInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the IdP login URL by filling placeholders in a stored template; relayUrl fills any
 * {$RELAYSTATE} token when it is given.
 */
public class ADFSSAMLTemplate implements SAMLTemplateInterface {

	private static final Logger logger = LogManager.getLogger(ADFSSAMLTemplate.class);

	public static final String SAML_NAME = "ADFS";
	public static final String LOGIN_SAML_TEMPLATE = "{$LOGIN_URL}";
	public static final String RELAY_STATE_SAML_TEMPLATE = "{$RELAYSTATE}";
	public static final String SAML_PROTO = "{$SAMLPROTO}";
	public static final String SAML_HOSTNAME = "{$SAMLHOSTNAME}";


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanvadex.breeze.saml.samltemplateinterface.SAMLTemplateInterface#getSPRedirectURL(com.lanvadex.airspeed.Row,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String getSPRedirectURL(Row samlInfo, String hostProto, String hostName, String relayUrl) {
		String loginTemplate = "";
		String loginURL = "";
		try {
			loginTemplate = samlInfo.getString("template");
			loginURL = samlInfo.getString("login-url");
		} catch (StatusException.Invalid e) {
			logger.error("error in fetching the ADFS template and login-url");
		}
		String loginURLReplaced = loginTemplate.replace(LOGIN_SAML_TEMPLATE, loginURL);
		String protoURLReplaced = loginURLReplaced.replace(SAML_PROTO,hostProto);
		String hostNameURLplaced = protoURLReplaced.replace(SAML_HOSTNAME,hostName);
		// The null check avoids that same exception; with no relay URL, any {$RELAYSTATE} token is
		// left in the result.
		return relayUrl == null ? hostNameURLplaced : hostNameURLplaced.replace(RELAY_STATE_SAML_TEMPLATE, relayUrl);

	}

	public String getSSOName() {
		return SAML_NAME;
	}

}
