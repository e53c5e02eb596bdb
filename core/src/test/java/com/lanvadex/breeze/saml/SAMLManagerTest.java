package com.lanvadex.breeze.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.db.DBStatement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Single sign-on of the account through a SAML identity provider. The administrator switches the
 * account's SSO on and uploads the provider's metadata (with the signing certificate of a key pair
 * the test makes); the provider posts assertions signed with that key to /saml/cps, and the login
 * they lead to goes through the licence check.
 */
class SAMLManagerTest {
    private static final long RUN = System.nanoTime();
    private static final String IDP = "https://idp.example.com/" + RUN;
    private static Licensed.Session admin;
    private static PrivateKey key;
    private static X509Certificate cert;
    private static String user;

    @BeforeAll
    static void identityProvider() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        File dir = Files.createTempDirectory("idp").toFile();
        File store = new File(dir, "idp.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "idp",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=idp", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        key = (PrivateKey) ks.getKey("idp", "changeit".toCharArray());
        cert = (X509Certificate) ks.getCertificate("idp");

        user = "sso" + RUN + "@example.com";
        assertOk(admin.api("principal-update&type=user&has-children=0&first-name=Sso&last-name=User&password=Secret-123&login=" + user));
        assertOk(admin.api("acl-field-update&acl-id=7&field-id=account-level-sso-enable&value=true"));
    }

    /** The account is left without an identity provider, as SAMLServletTest expects it. */
    @AfterAll
    static void withoutIdentityProvider() throws Exception {
        Context ctx = new Context("sso-test");
        try {
            ctx.beginTrans();
            ctx.prepareStatement("DELETE FROM pps_saml_idp WHERE account_id = 7").executeUpdate();
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
        assertOk(admin.api("acl-field-update&acl-id=7&field-id=account-level-sso-enable&value=false"));
    }

    private static void assertOk(String body) {
        assertTrue(body.contains("<status code=\"ok\""), body);
    }

    private static String metadata() throws Exception {
        return "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + IDP + "\">"
                + "<md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
                + "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:X509Data><ds:X509Certificate>"
                + Base64.getEncoder().encodeToString(cert.getEncoded()) + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
                + "<md:NameIDFormat>urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress</md:NameIDFormat>"
                + "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"" + IDP + "/sso\"/>"
                + "</md:IDPSSODescriptor></md:EntityDescriptor>";
    }

    /** The metadata uploaded as the settings page uploads it: a multipart post with the file (and further files, by field name). */
    private static String uploadSettings(String query, String metadata, String... files) throws Exception {
        String boundary = "b" + RUN;
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"idp.xml\"\r\n"
                + "Content-Type: text/xml\r\n\r\n" + metadata + "\r\n";
        for (int i = 0; i < files.length; i += 2)
            body += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + files[i] + "\"; filename=\"" + files[i] + ".pem\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n" + files[i + 1] + "\r\n";
        body += "--" + boundary + "--\r\n";
        return admin.http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + ConfigProperty.httpPort
                + "/api/xml?action=sso-setting-update&" + query + "&OWASP_CSRFTOKEN=" + admin.token))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** A SAML response for LOGIN whose assertion is signed with the provider's key. */
    private static String assertion(String login, boolean tamper) throws Exception {
        String id = "_a" + System.nanoTime();
        Instant now = Instant.now();
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
                + " ID=\"_r" + RUN + "\" Version=\"2.0\" IssueInstant=\"" + now + "\"><samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                + "<saml:Assertion ID=\"" + id + "\" Version=\"2.0\" IssueInstant=\"" + now + "\"><saml:Issuer>" + IDP + "</saml:Issuer>"
                + "<saml:Subject><saml:NameID>" + login + "</saml:NameID></saml:Subject>"
                + "<saml:Conditions NotBefore=\"" + now.minusSeconds(60) + "\" NotOnOrAfter=\"" + now.plusSeconds(300) + "\"/>"
                + "<saml:AttributeStatement><saml:Attribute Name=\"firstname\"><saml:AttributeValue>Sso</saml:AttributeValue></saml:Attribute>"
                + "<saml:Attribute Name=\"lastname\"><saml:AttributeValue>User</saml:AttributeValue></saml:Attribute></saml:AttributeStatement>"
                + "</saml:Assertion></samlp:Response>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element signed = (Element) doc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
        signed.setIdAttribute("ID", true);
        XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
        Reference ref = f.newReference("#" + id, f.newDigestMethod(DigestMethod.SHA256, null),
                java.util.List.of(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        f.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
        DOMSignContext sign = new DOMSignContext(key, signed, signed.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Subject").item(0));
        f.newXMLSignature(f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                f.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref)), null).sign(sign);
        if (tamper)
            doc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID").item(0).setTextContent(Licensed.ADMIN);
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return Base64.getEncoder().encodeToString(out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The provider's post, in the browser's session (common-info made it); returns the session's common-info after it. */
    private static String post(String saml, int status) throws Exception {
        HttpClient browser = TestServer.client();
        TestServer.api(browser, "common-info");
        HttpResponse<String> resp = browser.send(HttpRequest.newBuilder(URI.create("http://localhost:" + ConfigProperty.httpPort + "/saml/cps"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("SAMLResponse=" + TestServer.enc(saml))).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(status, resp.statusCode());
        // a refused assertion gets the error page
        assertTrue(status != 200 || resp.body().contains("Status: okta-auth-error"), resp.body());
        return TestServer.api(browser, "common-info");
    }

    @Test
    void theAccountsIdentityProviderSignsItsUsersIn() throws Exception {
        assertOk(uploadSettings("account-id=7&okta-disable=false&okta-domain-value=example.com&signed-request=false", metadata()));
        String details = admin.api("sso-setting-details");
        assertTrue(details.contains("<oktadomain>example.com</oktadomain><oktaloginurl>" + IDP + "/sso</oktaloginurl>")
                && details.contains("<ssodisable>false</ssodisable>"), details);
        assertTrue(admin.api("sso-setting-info").contains("<oktadomain>example.com</oktadomain><oktaloginurl>" + IDP + "/sso"));
        assertTrue(admin.api("sso-setting-list").contains("<entity-id>" + IDP + "</entity-id>"));
        assertOk(admin.api("update-saml-request&saml-request=true"));

        // a signed assertion signs its user in (through the licence check of the login); it counts once
        String saml = assertion(user, false);
        assertTrue(post(saml, 302).contains("<login>" + user + "</login>"));
        assertTrue(!post(saml, 200).contains("<login>"));
    }

    /** An assertion altered after its signature, or for a user of no account, signs nobody in; settings are checked. */
    @Test
    void assertionsAndSettingsThatAreRefused() throws Exception {
        assertOk(uploadSettings("account-id=7&okta-disable=false&okta-domain-value=example.com", metadata()));
        assertTrue(!post(assertion(user, true), 200).contains("<login>"));
        String bad = uploadSettings("account-id=7&okta-disable=false&okta-domain-value=example", metadata());
        assertTrue(bad.contains("<invalid field=\"okta-domain-value\" type=\"string\" subcode=\"format\"/>"), bad);

        String templates = "sso-setting-template&account-id=7";
        assertOk(admin.api("sso-template-update&enable=true&account-id=7&name=Template" + RUN + "&template=" + TestServer.enc(IDP + "/t")));
        java.util.regex.Matcher t = java.util.regex.Pattern.compile("id=\"(\\d+)\"><saml-name>Template" + RUN).matcher(admin.api(templates));
        assertTrue(t.find());
        assertOk(admin.api("sso-template-update&enable=false&template-id=" + t.group(1)));
        assertTrue(!admin.api(templates).contains("Template" + RUN));
    }

    /** With every query logged (DB_LOG_ALL_QUERIES), the service provider's certificate and key are saved, the key masked in the log. */
    @Test
    void theServiceProvidersPrivateKeyIsMaskedInTheQueryLog() throws Exception {
        String spCert = Base64.getEncoder().encodeToString(cert.getEncoded());
        String spKey = Base64.getEncoder().encodeToString(key.getEncoded());
        StringWriter log = new StringWriter();
        Logger queries = (Logger) LogManager.getLogger(DBStatement.class);
        WriterAppender appender = WriterAppender.createAppender(PatternLayout.createDefaultLayout(), null, log, "queries", false, true);
        appender.start();
        queries.addAppender(appender);
        queries.setLevel(Level.INFO);
        boolean logAll = ConfigProperty.dbLogAllQueries;
        ConfigProperty.dbLogAllQueries = true;
        try {
            assertOk(uploadSettings("account-id=7&okta-disable=false&okta-domain-value=example.com&signed-request=false", metadata(),
                    "certFile", "-----BEGIN CERTIFICATE-----\n" + spCert + "\n-----END CERTIFICATE-----\n",
                    "privateKey", "-----BEGIN PRIVATE KEY-----\n" + spKey + "\n-----END PRIVATE KEY-----\n"));
        } finally {
            ConfigProperty.dbLogAllQueries = logAll;
            queries.setLevel(null);
            queries.removeAppender(appender);
        }
        assertTrue(log.toString().contains(spCert), log.toString());
        assertTrue(!log.toString().contains(spKey), log.toString());
        String details = admin.api("sso-setting-details");
        assertTrue(details.contains("<isPrivateKeyAvailable>true</isPrivateKeyAvailable>"), details);
    }
}
