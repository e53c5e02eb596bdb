package com.lanvadex.okta.client;

import java.security.PublicKey;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Checks SAML responses posted by the identity provider to this service provider. A response is
 * trusted only if it reports success, carries exactly one assertion, and the response or the
 * assertion is signed (over itself) with the identity provider's certificate; the assertion must
 * come from the identity provider, be meant for this service provider, be within its validity
 * time and, when an account is given, not have been used before.
 */
public class SAMLClient {

	private static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	/** allowed difference between the identity provider's clock and ours */
	private static final long CLOCK_SKEW_SECONDS = 180;
	/** how long an assertion without an expiry is remembered against replay */
	private static final long DEFAULT_VALIDITY_SECONDS = 300;

	private final SPConfig spConfig;
	private final IdPConfig idpConfig;
	private final String accountId;

	public SAMLClient(SPConfig spConfig, IdPConfig idpConfig) {
		this(spConfig, idpConfig, null);
	}

	/**
	 * @param accountId the account whose used assertions are remembered to refuse replays
	 */
	public SAMLClient(SPConfig spConfig, IdPConfig idpConfig, String accountId) {
		// With a null accountId, no replay check is made.
		this.spConfig = spConfig;
		this.idpConfig = idpConfig;
		this.accountId = accountId;
	}

	/**
	 * @param samlResponse the base64 SAMLResponse form parameter
	 */
	public AttributeSet validateResponse(String samlResponse) throws SAMLException {
		if (samlResponse == null || samlResponse.trim().isEmpty()) {
			throw new SAMLException("no SAML response");
		}
		byte[] xml;
		try {
			// The MIME decoder accepts the line breaks a posted form value may contain.
			xml = Base64.getMimeDecoder().decode(samlResponse.trim());
		} catch (IllegalArgumentException e) {
			throw new SAMLException("SAML response is not base64", e);
		}
		Document document = SAMLUtils.parse(xml);
		Element response = document.getDocumentElement();
		if (!SAMLUtils.PROTOCOL_NS.equals(response.getNamespaceURI()) || !"Response".equals(response.getLocalName())) {
			throw new SAMLException("not a SAML response");
		}
		Element statusCode = SAMLUtils.firstElement(response, SAMLUtils.PROTOCOL_NS, "StatusCode");
		if (statusCode == null || !SUCCESS.equals(statusCode.getAttribute("Value"))) {
			throw new SAMLException("SAML response reports no success: "
					+ (statusCode == null ? "no status" : statusCode.getAttribute("Value")));
		}
		List<Element> assertions = SAMLUtils.childElements(response, SAMLUtils.ASSERTION_NS, "Assertion");
		// The second count covers all descendants, so an assertion hidden deeper in the response
		// is refused too. A response with only an EncryptedAssertion has no Assertion child and
		// fails here.
		if (assertions.size() != 1 || response.getElementsByTagNameNS(SAMLUtils.ASSERTION_NS, "Assertion").getLength() != 1) {
			throw new SAMLException("SAML response must hold exactly one (unencrypted) assertion");
		}
		Element assertion = assertions.get(0);

		// Both signatures are checked, so a bad signature on either refuses the response even if
		// the other verifies.
		boolean responseSigned = verifySignature(response);
		boolean assertionSigned = verifySignature(assertion);
		if (!responseSigned && !assertionSigned) {
			throw new SAMLException("SAML response is not signed");
		}

		Element issuer = SAMLUtils.childElements(assertion, SAMLUtils.ASSERTION_NS, "Issuer").stream().findFirst().orElse(null);
		// The issuer is checked only when an entity id is configured.
		if (idpConfig.getEntityId() != null && !idpConfig.getEntityId().isEmpty()
				&& (issuer == null || !idpConfig.getEntityId().equals(issuer.getTextContent().trim()))) {
			throw new SAMLException("assertion is not issued by " + idpConfig.getEntityId());
		}

		Instant now = Instant.now();
		Instant expiry = null;
		Element conditions = SAMLUtils.firstElement(assertion, SAMLUtils.ASSERTION_NS, "Conditions");
		if (conditions != null) {
			Instant notBefore = time(conditions, "NotBefore");
			// With NotBefore at 12:03:00 and now at 12:00:30, now plus 180 s is 12:03:30. That is
			// not before NotBefore, so the assertion is accepted.
			if (notBefore != null && now.plusSeconds(CLOCK_SKEW_SECONDS).isBefore(notBefore)) {
				throw new SAMLException("assertion is not yet valid");
			}
			expiry = time(conditions, "NotOnOrAfter");
			checkAudience(conditions);
		}
		// Only the first SubjectConfirmationData is looked at.
		Element confirmation = SAMLUtils.firstElement(assertion, SAMLUtils.ASSERTION_NS, "SubjectConfirmationData");
		// The earlier of the two NotOnOrAfter times becomes the expiry.
		if (confirmation != null && time(confirmation, "NotOnOrAfter") != null
				&& (expiry == null || time(confirmation, "NotOnOrAfter").isBefore(expiry))) {
			expiry = time(confirmation, "NotOnOrAfter");
		}
		// With expiry at 12:00:00, the assertion is accepted until 12:02:59 and refused from
		// 12:03:00, because now minus 180 s must be before the expiry.
		if (expiry != null && !now.minusSeconds(CLOCK_SKEW_SECONDS).isBefore(expiry)) {
			throw new SAMLException("assertion has expired");
		}

		Element nameId = SAMLUtils.firstElement(assertion, SAMLUtils.ASSERTION_NS, "NameID");
		if (nameId == null || nameId.getTextContent().trim().isEmpty()) {
			throw new SAMLException("assertion names no subject");
		}

		if (accountId != null) {
			// The assertion's ID is remembered until its expiry, or for 300 s when it has none.
			Instant remembered = expiry != null ? expiry : now.plusSeconds(DEFAULT_VALIDITY_SECONDS);
			if (ReplayAttackSSOUtil.isSAMLResponseIsReplayAttack(assertion.getAttribute("ID"),
					new DateTime(remembered.toEpochMilli()), accountId)) {
				throw new SAMLException("assertion " + assertion.getAttribute("ID") + " was already used");
			}
		}

		Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();
		for (Element statement : SAMLUtils.childElements(assertion, SAMLUtils.ASSERTION_NS, "AttributeStatement")) {
			for (Element attribute : SAMLUtils.childElements(statement, SAMLUtils.ASSERTION_NS, "Attribute")) {
				// Attributes with the same Name across statements share one list, in order of
				// first appearance. An attribute without values gets an empty list.
				List<String> values = attributes.get(attribute.getAttribute("Name"));
				if (values == null) {
					values = new ArrayList<String>();
					attributes.put(attribute.getAttribute("Name"), values);
				}
				for (Element value : SAMLUtils.childElements(attribute, SAMLUtils.ASSERTION_NS, "AttributeValue")) {
					values.add(value.getTextContent().trim());
				}
			}
		}
		return new AttributeSet(nameId.getTextContent().trim(), attributes);
	}

	/**
	 * False if the element carries no signature of its own; true if its signature covers exactly
	 * this element and verifies with the identity provider's key; otherwise refused.
	 */
	private boolean verifySignature(Element element) throws SAMLException {
		List<Element> signatures = SAMLUtils.childElements(element, SAMLUtils.DSIG_NS, "Signature");
		if (signatures.isEmpty()) {
			return false;
		}
		String id = element.getAttribute("ID");
		PublicKey key = idpConfig.getCertificate().getPublicKey();
		try {
			// Marking ID as an ID attribute lets the reference "#id" resolve to this element.
			element.setIdAttributeNS(null, "ID", true);
			DOMValidateContext context = new DOMValidateContext(key, signatures.get(0));
			// This turns on the JDK XML signature secure validation mode.
			context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE);
			XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
			List<?> references = signature.getSignedInfo().getReferences();
			// An element without an ID, or a signature with more than one reference or pointing
			// elsewhere, is refused.
			if (id.isEmpty() || references.size() != 1 || !("#" + id).equals(((Reference) references.get(0)).getURI())) {
				throw new SAMLException("signature does not cover the signed element");
			}
			if (!signature.validate(context)) {
				throw new SAMLException("signature does not verify with the identity provider's certificate");
			}
			return true;
		} catch (SAMLException e) {
			throw e;
		} catch (Exception e) {
			throw new SAMLException("signature cannot be checked", e);
		}
	}

	private void checkAudience(Element conditions) throws SAMLException {
		List<String> audiences = new ArrayList<String>();
		for (Element restriction : SAMLUtils.childElements(conditions, SAMLUtils.ASSERTION_NS, "AudienceRestriction")) {
			for (Element audience : SAMLUtils.childElements(restriction, SAMLUtils.ASSERTION_NS, "Audience")) {
				audiences.add(audience.getTextContent().trim());
			}
		}
		// No audience restriction means any audience. Otherwise the service provider's entity id
		// or its assertion consumer URL must be listed.
		if (!audiences.isEmpty() && !audiences.contains(spConfig.getEntityId())
				&& !audiences.contains(spConfig.getAssertionConsumerServiceUrl())) {
			throw new SAMLException("assertion is meant for " + audiences + ", not for " + spConfig.getEntityId());
		}
	}

	private static Instant time(Element element, String attribute) throws SAMLException {
		String value = element.getAttribute(attribute);
		// A missing attribute reads as empty and means no bound.
		if (value.isEmpty()) {
			return null;
		}
		try {
			// The time must carry an offset, such as a trailing Z. A time without one fails and
			// becomes a SAMLException.
			return OffsetDateTime.parse(value).toInstant();
		} catch (RuntimeException e) {
			throw new SAMLException("bad time " + attribute + "=" + value, e);
		}
	}
}
