/*
 * Supplies a trust manager and a hostname verifier for HTTPS connections, and both hand every
 * decision to the JVM defaults. AcceptCertificatesManager loads the platform's default X509 trust
 * manager once per instance and forwards client and server checks to it. AcceptHostsVerifier
 * forwards each hostname check to the default verifier that was captured when the class loaded.
 */
package com.adobe.connect.client.xmlapi;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SSLAcceptCertificatesUtil {

	public static class AcceptCertificatesManager implements
			X509TrustManager {
		/**
		 * Loaded while the instance is constructed, so if no default trust manager can be found
		 * the constructor fails with IllegalStateException.
		 */
		private final X509TrustManager defaultTrustManager = loadDefaultTrustManager();

		public void checkClientTrusted(X509Certificate[] cert, String authType) {
			try {
				defaultTrustManager.checkClientTrusted(cert, authType);
			} catch (CertificateException e) {
				// This override declares no checked exceptions, so a rejected chain is rethrown as
				// the unchecked SecurityException, with the CertificateException kept as its
				// cause.
				throw new SecurityException(e.getMessage(), e);
			}
		}

		public void checkServerTrusted(X509Certificate[] cert, String authType) {
			try {
				defaultTrustManager.checkServerTrusted(cert, authType);
			} catch (CertificateException e) {
				throw new SecurityException(e.getMessage(), e);
			}
		}

		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}

		private static X509TrustManager loadDefaultTrustManager() {
			try {
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the JVM's default trust store.
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("Unable to load default trust manager", e);
			}
			throw new IllegalStateException("No default X509 trust manager available");
		}
	}

	public static class AcceptHostsVerifier implements HostnameVerifier {
		/**
		 * Read once at class initialization, so a default verifier installed later is not seen by
		 * this class.
		 */
		private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection
				.getDefaultHostnameVerifier();

		public boolean verify(String urlHostName, SSLSession session) {
			return DEFAULT_VERIFIER.verify(urlHostName, session);
		}
	}
}
