/*
 * Builds the login URL from a stored template by filling {$LOGIN_URL} and then {$SAMLREQUEST} with
 * a request produced by SAMLUtils. Unlike the ADFS and Custom variants, it does not substitute
 * protocol or hostname tokens in the template, although the generator still receives the host
 * details. relayUrl is never used.
 */
package com.lanvadex.breeze.saml.samltemplateimplementation;

import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.saml.samltemplateinterface.SAMLTemplateInterface;
import com.lanvadex.okta.client.SAMLException;
import com.lanvadex.okta.client.SAMLUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GsuiteSAMLTemplate implements SAMLTemplateInterface {

	private static final Logger logger = LogManager.getLogger(GsuiteSAMLTemplate.class);

	public static final String SAML_NAME = "Gsuite";
	public static final String LOGIN_SAML_TEMPLATE = "{$LOGIN_URL}";
	public static final String SAML_REQUEST_SAML_TEMPLATE = "{$SAMLREQUEST}";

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
		String spCertificate = null;
		String spPrivateKey = null;
		String nameIdFormat = null;
		boolean signedSamlRequest = false;
		String loginURLReplaced = "";
		try {
			loginTemplate = samlInfo.getString("template");
			loginURL = samlInfo.getString("login-url");
			spCertificate = samlInfo.getString("sp-certificate");
			spPrivateKey = samlInfo.getString("sp-private-key");
			nameIdFormat = samlInfo.getString("name-id-format");
			// Reads stop at the first key that fails, so later values keep their null or false
			// defaults and are passed on as they are.
			signedSamlRequest = samlInfo.getBoolean("signed-request");
			
		} catch (StatusException.Invalid e) {
			logger.error("error in fetching the Gsuite template and login-url");
		}
		
			// The login URL is inserted first, so a {$SAMLREQUEST} token inside the stored
			// login-url is also filled in the next step.
			loginURLReplaced = loginTemplate.replace(LOGIN_SAML_TEMPLATE, loginURL);

		String samlAuthRequest = "";
		try {
			samlAuthRequest = SAMLUtils.generateSAMLAuthRuquest(loginURL, hostProto, hostName,spCertificate,spPrivateKey,nameIdFormat,signedSamlRequest);
		} catch (SAMLException e) {
		}
		// A SAMLException from generation leaves samlAuthRequest empty, which removes the token
		// from the URL.
		return loginURLReplaced.replace(SAML_REQUEST_SAML_TEMPLATE, samlAuthRequest);

	}

	public String getSSOName() {
		return SAML_NAME;
	}

}
