package com.lanvadex.okta.client;

import java.io.File;

import org.w3c.dom.Element;

/**
 * This server as a SAML service provider: its entity id and the URL its assertions are posted to
 * (assertion consumer service).
 */
public class SPConfig {

	private final String entityId;
	private final String assertionConsumerServiceUrl;

	/**
	 * From the service provider's SAML metadata file.
	 */
	public SPConfig(File metadataFile) throws SAMLException {
		// The first SPSSODescriptor anywhere in the file. The entity id is its parent element's
		// entityID, which is empty text when the attribute is absent.
		Element sp = SAMLUtils.firstElement(SAMLUtils.parse(metadataFile).getDocumentElement(), SAMLUtils.MD_NS, "SPSSODescriptor");
		if (sp == null) {
			throw new SAMLException(metadataFile + " describes no service provider");
		}
		entityId = ((Element) sp.getParentNode()).getAttribute("entityID");
		String location = null;
		for (Element service : SAMLUtils.childElements(sp, SAMLUtils.MD_NS, "AssertionConsumerService")) {
			// The first service is taken, then replaced by each one marked isDefault="true". So
			// the last default wins, else the first service. No service at all leaves the URL
			// null.
			if (location == null || "true".equals(service.getAttribute("isDefault"))) {
				location = service.getAttribute("Location");
			}
		}
		assertionConsumerServiceUrl = location;
	}

	/**
	 * For the assertion consumer service URL, which is also the entity id.
	 */
	public SPConfig(String assertionConsumerServiceUrl) {
		this.entityId = assertionConsumerServiceUrl;
		this.assertionConsumerServiceUrl = assertionConsumerServiceUrl;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getAssertionConsumerServiceUrl() {
		return assertionConsumerServiceUrl;
	}
}
