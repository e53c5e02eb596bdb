package com.lanvadex.okta.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the files an administrator uploads for an account's single sign-on: the identity
 * provider's metadata, and the service provider's certificate and private key for signed
 * requests. Each may be absent (null). Certificates and the key are given back as base64 text,
 * the form they are stored in.
 */
public class SamlMetaFileHandler {

	private IdPConfig idpConfig;
	private String spCertificate;
	private String spPrivateKey;

	/**
	 * A null path leaves that part null. Each given file is read and checked here, so a bad
	 * certificate or key fails construction rather than a later signing.
	 */
	public SamlMetaFileHandler(String idpMetadataFile, String spCertificateFile, String spPrivateKeyFile) throws SAMLException {
		if (idpMetadataFile != null) {
			idpConfig = new IdPConfig(new File(idpMetadataFile));
		}
		if (spCertificateFile != null) {
			// Kept as bare base64. toCertificate reads that form too, since base64Body passes it
			// through.
			spCertificate = SAMLUtils.base64Body(read(spCertificateFile));
			// The return value is unused; only the check that the certificate can be read matters.
			SAMLUtils.toCertificate(spCertificate);
		}
		if (spPrivateKeyFile != null) {
			spPrivateKey = SAMLUtils.base64Body(read(spPrivateKeyFile));
			SAMLUtils.toPrivateKey(spPrivateKey);
		}
	}

	private static String read(String file) throws SAMLException {
		try {
			// US-ASCII suffices for PEM text. Any other bytes become replacement characters and
			// then fail base64 decoding.
			return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.US_ASCII);
		} catch (IOException e) {
			throw new SAMLException(file + " cannot be read", e);
		}
	}

	public String getIDPLoginURL() {
		return idpConfig == null ? null : idpConfig.getLoginUrl();
	}

	/**
	 * The identity provider's signing certificate.
	 */
	public String getCertificate() {
		return idpConfig == null ? null : idpConfig.getCertificateText();
	}

	public String getEntityID() {
		return idpConfig == null ? null : idpConfig.getEntityId();
	}

	public String getNameIdFormat() {
		return idpConfig == null ? null : idpConfig.getNameIdFormat();
	}

	public String getSPCertificate() {
		return spCertificate;
	}

	public String getSpPrivateKey() {
		return spPrivateKey;
	}
}
