package com.lanvadex.okta.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SAML service provider helpers: the AuthnRequest of the HTTP-Redirect binding, and the XML,
 * certificate and key reading the other classes of this package share.
 */
public class SAMLUtils {

	public static final String SP_ASSERTION_PATH = "/saml/cps";

	static final String PROTOCOL_NS = "urn:oasis:names:tc:SAML:2.0:protocol";
	static final String ASSERTION_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
	static final String MD_NS = "urn:oasis:names:tc:SAML:2.0:metadata";
	static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
	static final String REDIRECT_BINDING = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
	static final String POST_BINDING = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";

	private SAMLUtils() {
	}

	/**
	 * The SAMLRequest parameter value (deflated, base64, URL-encoded) of an AuthnRequest to the
	 * identity provider at idpLoginUrl, asking for the assertion to be posted to this host's
	 * assertion consumer service. A signed request carries an enveloped XML signature made with
	 * the service provider's key and certificate.
	 */
	public static String generateSAMLAuthRuquest(String idpLoginUrl, String hostProto, String hostName, String spCertificate,
			String spPrivateKey, String nameIdFormat, boolean signedSamlRequest) throws SAMLException {
		// This one URL is both the assertion consumer URL and the Issuer below. This matches
		// SPConfig's one-URL form, where the entity id equals this URL.
		String acsUrl = hostProto + "://" + hostName + SP_ASSERTION_PATH;
		try {
			Document document = newDocumentBuilderFactory().newDocumentBuilder().newDocument();
			Element request = document.createElementNS(PROTOCOL_NS, "samlp:AuthnRequest");
			// Both prefixes are declared once on the root, so the serialized request carries them
			// at the top instead of on each child.
			request.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:samlp", PROTOCOL_NS);
			request.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:saml", ASSERTION_NS);
			// An xs:ID must not start with a digit, and a UUID may. The "_" keeps it valid: "_"
			// plus 32 hex digits, 33 characters in all.
			String id = "_" + UUID.randomUUID().toString().replace("-", "");
			// Set without a namespace. sign() marks this attribute as the ID that the "#"+id
			// reference points to.
			request.setAttribute("ID", id);
			request.setAttribute("Version", "2.0");
			// UTC with a trailing Z, the date-time form SAML takes.
			request.setAttribute("IssueInstant", Instant.now().toString());
			request.setAttribute("Destination", idpLoginUrl);
			request.setAttribute("ProtocolBinding", POST_BINDING);
			request.setAttribute("AssertionConsumerServiceURL", acsUrl);
			// Attached before signing, because the signature is built inside this document and
			// resolves its reference against it.
			document.appendChild(request);

			Element issuer = document.createElementNS(ASSERTION_NS, "saml:Issuer");
			issuer.setTextContent(acsUrl);
			request.appendChild(issuer);
			Element policy = document.createElementNS(PROTOCOL_NS, "samlp:NameIDPolicy");
			// A null or blank format leaves Format out, so the identity provider picks one. Given
			// text is trimmed.
			if (nameIdFormat != null && !nameIdFormat.trim().isEmpty()) {
				policy.setAttribute("Format", nameIdFormat.trim());
			}
			policy.setAttribute("AllowCreate", "true");
			request.appendChild(policy);

			if (signedSamlRequest) {
				// Checked before any parsing, so a missing part gives this message. Unreadable
				// text still throws from toCertificate or toPrivateKey.
				if (spCertificate == null || spPrivateKey == null) {
					throw new SAMLException("a signed request needs the service provider certificate and private key");
				}
				// The signature goes before NameIDPolicy, that is right after Issuer, where the
				// SAML schema puts a request's Signature.
				sign(request, policy, id, toCertificate(spCertificate), toPrivateKey(spPrivateKey));
			}

			// Serialized only after signing. Any change to the tree after sign() would no longer
			// match the digest.
			Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter xml = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(xml));

			ByteArrayOutputStream deflated = new ByteArrayOutputStream();
			// nowrap=true writes raw DEFLATE with no zlib header or checksum, the form the
			// HTTP-Redirect binding takes. The stream is closed before toByteArray below, so all
			// deflated output has been flushed.
			try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFLATED, true))) {
				out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Base64 output can hold '+', '/' and '=', which must be escaped in a query string.
			// The result is ready to follow "SAMLRequest=".
			return URLEncoder.encode(Base64.getEncoder().encodeToString(deflated.toByteArray()), StandardCharsets.UTF_8.name());
		} catch (SAMLException e) {
			throw e;
		} catch (Exception e) {
			throw new SAMLException("could not build the SAML request", e);
		}
	}

	/** signs the element with an enveloped signature placed before nextSibling */
	private static void sign(Element element, Node nextSibling, String id, X509Certificate certificate, PrivateKey key)
			throws Exception {
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		List<Transform> transforms = new ArrayList<Transform>();
		// The enveloped transform leaves the signature element out of what is digested, so
		// inserting it into the request does not change the digest. Exclusive canonicalization
		// follows.
		transforms.add(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
		transforms.add(factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
		Reference reference = factory.newReference("#" + id, factory.newDigestMethod(DigestMethod.SHA256, null), transforms,
				null, null);
		SignedInfo signedInfo = factory.newSignedInfo(
				factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(reference));
		KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
		KeyInfo keyInfo = keyInfoFactory.newKeyInfo(
				Collections.singletonList(keyInfoFactory.newX509Data(Collections.singletonList(certificate))));
		// The Signature element is inserted into element just before nextSibling.
		DOMSignContext signContext = new DOMSignContext(key, element, nextSibling);
		// A DOM built in code has no attribute typed as ID. Without this call "#"+id cannot be
		// resolved and signing fails.
		signContext.setIdAttributeNS(element, null, "ID");
		// Signature elements get the "ds" prefix rather than a default namespace declaration.
		signContext.setDefaultNamespacePrefix("ds");
		factory.newXMLSignature(signedInfo, keyInfo).sign(signContext);
	}

	/**
	 * Every parse in this package goes through this factory.
	 */
	static DocumentBuilderFactory newDocumentBuilderFactory() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		// Without this, getNamespaceURI and getLocalName are null and no lookup by namespace here
		// matches.
		factory.setNamespaceAware(true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// Any document with a DOCTYPE is rejected, so no entity can be declared, expanded or
		// fetched from outside.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * Any failure, empty input included, becomes a SAMLException whose cause holds the parser's
	 * message.
	 */
	static Document parse(byte[] xml) throws SAMLException {
		try (InputStream in = new ByteArrayInputStream(xml)) {
			return newDocumentBuilderFactory().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new SAMLException("not a readable XML document", e);
		}
	}

	static Document parse(File file) throws SAMLException {
		try {
			return parse(Files.readAllBytes(file.toPath()));
		} catch (SAMLException e) {
			// Keeps the parser's cause but puts the file name into the message in place of the
			// generic one.
			throw new SAMLException(file + " is not a readable XML document", e.getCause());
		} catch (Exception e) {
			throw new SAMLException(file + " cannot be read", e);
		}
	}

	/** the first descendant element of this name, or null */
	static Element firstElement(Element parent, String namespace, String localName) {
		// Searches all descendants in document order, not only children. parent itself is never a
		// match.
		NodeList nodes = parent.getElementsByTagNameNS(namespace, localName);
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}

	/** the child elements of this name */
	static List<Element> childElements(Element parent, String namespace, String localName) {
		List<Element> children = new ArrayList<Element>();
		// Direct children only. Text, comments and elements of another namespace are skipped.
		// namespace must not be null.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && namespace.equals(node.getNamespaceURI())
					&& localName.equals(node.getLocalName())) {
				children.add((Element) node);
			}
		}
		return children;
	}

	/** the base64 text of a PEM block (or of bare base64), without header lines and white space */
	static String base64Body(String text) {
		StringBuilder body = new StringBuilder();
		// PEM header and footer lines start with "-----" and are dropped, and all white space in
		// the other lines goes too. For example, "-----BEGIN
		// CERTIFICATE-----\nMIIB\nAg==\n-----END CERTIFICATE-----" gives "MIIBAg==". Bare base64
		// passes through with only white space removed.
		for (String line : text.split("\\r?\\n")) {
			if (!line.trim().startsWith("-----")) {
				body.append(line.replaceAll("\\s", ""));
			}
		}
		return body.toString();
	}

	static X509Certificate toCertificate(String text) throws SAMLException {
		try {
			// Invalid base64 throws IllegalArgumentException, which the catch turns into a
			// SAMLException like any other failure.
			byte[] der = Base64.getDecoder().decode(base64Body(text));
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new SAMLException("not an X.509 certificate", e);
		}
	}

	/** an RSA private key in PKCS#8 form ("BEGIN PRIVATE KEY") */
	static PrivateKey toPrivateKey(String text) throws SAMLException {
		try {
			byte[] der = Base64.getDecoder().decode(base64Body(text));
			// Only PKCS#8 DER of an RSA key is read. A PKCS#1 ("BEGIN RSA PRIVATE KEY") or an EC
			// key fails here.
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		} catch (Exception e) {
			throw new SAMLException("not an RSA private key in PKCS#8 form", e);
		}
	}
}
