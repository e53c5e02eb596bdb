/*
 * Fills a stored template the same way as the ADFS variant, then puts a generated SAML
 * authentication request where {$SAMLREQUEST} appears. relayUrl is never used. The row's
 * certificate, private key, name-id format and signing flag are passed to SAMLUtils together with
 * the raw login URL and host details.
 */
package com.lanvadex.breeze.saml.samltemplateimplementation;

import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.saml.samltemplateinterface.SAMLTemplateInterface;
import com.lanvadex.okta.client.SAMLException;
import com.lanvadex.okta.client.SAMLUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomSAMLTemplate implements SAMLTemplateInterface {

	private static final Logger logger = LogManager.getLogger(CustomSAMLTemplate.class);

	public static final String SAML_NAME = "Custom";
	public static final String LOGIN_SAML_TEMPLATE = "{$LOGIN_URL}";
	public static final String SAML_REQUEST_SAML_TEMPLATE = "{$SAMLREQUEST}";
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
		// Keys are read in order and the first failure ends the reads, so that value and every
		// later one keep these null or false defaults when they reach the generator.
		String spCertificate = null;
		String spPrivateKey = null;
		String nameIdFormat = null;
		boolean signedSamlRequest = false;
		try {
			loginTemplate = samlInfo.getString("template");
			loginURL = samlInfo.getString("login-url");
			spCertificate = samlInfo.getString("sp-certificate");
			spPrivateKey = samlInfo.getString("sp-private-key");
			nameIdFormat = samlInfo.getString("name-id-format");
			signedSamlRequest = samlInfo.getBoolean("signed-request");
		} catch (StatusException.Invalid e) {
			logger.error("error in fetching the Custom template and login-url");
		}
		
		String loginURLReplaced = loginTemplate.replace(LOGIN_SAML_TEMPLATE, loginURL);
		String protoURLReplaced = loginURLReplaced.replace(SAML_PROTO,hostProto);
		String hostNameURLplaced = protoURLReplaced.replace(SAML_HOSTNAME,hostName);
			String samlAuthRequest = "";
			try {
				// The generator gets the login-url as stored, before any token substitution, plus
				// the caller's protocol and host.
				samlAuthRequest = SAMLUtils.generateSAMLAuthRuquest(loginURL, hostProto, hostName,spCertificate,spPrivateKey,nameIdFormat,signedSamlRequest);
			} catch (SAMLException e) {
			}
			// If generation throws a SAMLException, samlAuthRequest stays empty, so the
			// {$SAMLREQUEST} token is removed rather than filled.
			return hostNameURLplaced.replace(SAML_REQUEST_SAML_TEMPLATE, samlAuthRequest);
		
	}

	public String getSSOName() {
		return SAML_NAME;
	}

}
