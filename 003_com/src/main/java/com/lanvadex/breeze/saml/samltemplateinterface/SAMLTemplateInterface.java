/*
 * Contract for building the service-provider redirect URL from a provider row and request details.
 */
package com.lanvadex.breeze.saml.samltemplateinterface;

import com.lanvadex.airspeed.Row;

public interface SAMLTemplateInterface {
	String getSPRedirectURL(Row samlInfo, String hostProto, String hostName, String relayUrl);
}
