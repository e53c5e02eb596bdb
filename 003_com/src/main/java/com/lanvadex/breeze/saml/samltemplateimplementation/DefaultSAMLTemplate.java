/*
 * Fills only the {$LOGIN_URL} token of the stored template with the stored login URL. The
 * protocol, host and relay arguments are ignored.
 */
package com.lanvadex.breeze.saml.samltemplateimplementation;

import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.saml.samltemplateinterface.SAMLTemplateInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultSAMLTemplate  implements SAMLTemplateInterface{
	
	private static final Logger logger = LogManager.getLogger(DefaultSAMLTemplate.class);
	public static final String SAML_NAME = "Default";
	public static final String LOGIN_SAML_TEMPLATE = "{$LOGIN_URL}";

	/* (non-Javadoc)
	 * @see com.lanvadex.breeze.saml.samltemplateinterface.SAMLTemplateInterface#getSPRedirectURL()
	 */
	@Override
	public String getSPRedirectURL(Row samlInfo, String hostProto, String hostName, String relayUrl) { 
		String loginTemplate = "";
		String loginURL = "";
		try {
			loginTemplate = samlInfo.getString("template");
			loginURL = samlInfo.getString("login-url");
		} catch (StatusException.Invalid e) {
			logger.error("error in fetching the Default template and login-url");
		}
			// Any other token, such as {$SAMLPROTO}, is left as written; a failed template read
			// returns an empty string.
			return loginTemplate.replace(LOGIN_SAML_TEMPLATE, loginURL);
		
	}
	
	public String getSSOName() {
		return SAML_NAME;
	}

}
