package com.lanvadex.okta.client;

import com.lanvadex.airspeed.Row;
import com.lanvadex.breeze.model.SAMLIDPProvider;

import java.io.File;
import java.security.cert.X509Certificate;

import org.w3c.dom.Element;

/**
 * An identity provider as the service provider trusts it: its entity id, its single sign-on URL,
 * the certificate it signs with and the NameID format it is asked for.
 */
public class IdPConfig {

	private final String entityId;
	private final String loginUrl;
	private final X509Certificate certificate;
	private final String certificateText;
	private final String nameIdFormat;

	/**
	 * From the identity provider's SAML metadata file.
	 */
	public IdPConfig(File metadataFile) throws SAMLException {
		// The entity id comes from the parent element of the identity provider's descriptor.
		Element idp = SAMLUtils.firstElement(SAMLUtils.parse(metadataFile).getDocumentElement(), SAMLUtils.MD_NS, "IDPSSODescriptor");
		if (idp == null) {
			throw new SAMLException(metadataFile + " describes no identity provider");
		}
		entityId = ((Element) idp.getParentNode()).getAttribute("entityID");

		Element signOn = null;
		// The last service with the redirect binding wins; otherwise the first one listed is used.
		// With no service the login URL stays null.
		for (Element service : SAMLUtils.childElements(idp, SAMLUtils.MD_NS, "SingleSignOnService")) {
			if (signOn == null || SAMLUtils.REDIRECT_BINDING.equals(service.getAttribute("Binding"))) {
				signOn = service;
			}
		}
		loginUrl = signOn == null ? null : signOn.getAttribute("Location");

		String certificateValue = null;
		for (Element key : SAMLUtils.childElements(idp, SAMLUtils.MD_NS, "KeyDescriptor")) {
			Element x509 = SAMLUtils.firstElement(key, SAMLUtils.DSIG_NS, "X509Certificate");
			// A key marked for signing wins. Otherwise the first key that has a certificate is
			// used, whatever its use.
			if (x509 != null && (certificateValue == null || "signing".equals(key.getAttribute("use")))) {
				certificateValue = x509.getTextContent();
			}
		}
		if (certificateValue == null) {
			throw new SAMLException(metadataFile + " has no signing certificate");
		}
		// The text kept is the one the certificate is built from, so getCertificateText and
		// getCertificate agree.
		certificateText = SAMLUtils.base64Body(certificateValue);
		certificate = SAMLUtils.toCertificate(certificateText);

		Element format = SAMLUtils.firstElement(idp, SAMLUtils.MD_NS, "NameIDFormat");
		// Without a NameIDFormat element the format is null.
		nameIdFormat = format == null ? null : format.getTextContent().trim();
	}

	/**
	 * From an account's stored identity provider settings.
	 */
	public IdPConfig(String accountId, Row samlIDPDetail) throws SAMLException {
		// Entity id, login URL and format may be null. Only the certificate is required.
		try {
			entityId = samlIDPDetail.getString(SAMLIDPProvider.ENTITY_ID);
			loginUrl = samlIDPDetail.getString(SAMLIDPProvider.LOGIN_URL);
			nameIdFormat = samlIDPDetail.getString(SAMLIDPProvider.NAME_ID_FORMAT);
			certificateText = samlIDPDetail.getString(SAMLIDPProvider.IDP_CERTIFICATE);
		} catch (Exception e) {
			throw new SAMLException("identity provider settings of account " + accountId + " cannot be read", e);
		}
		if (certificateText == null) {
			throw new SAMLException("identity provider of account " + accountId + " has no certificate");
		}
		certificate = SAMLUtils.toCertificate(certificateText);
	}

	public String getEntityId() {
		return entityId;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * The certificate as base64 text, as it is stored.
	 */
	public String getCertificateText() {
		return certificateText;
	}

	public String getNameIdFormat() {
		return nameIdFormat;
	}
}
