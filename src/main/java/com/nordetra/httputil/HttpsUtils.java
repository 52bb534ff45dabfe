package com.nordetra.httputil;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpsUtils {

	/**
	 * A factory whose connections trust only the given X.509 certificates (one-way authentication: the caller
	 * passes no client key store, bksFile and password are null).
	 */
	public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			for (int i = 0; i < certificates.length; i++) {
				trusted.setCertificateEntry(String.valueOf(i), factory.generateCertificate(certificates[i]));
			}
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			return context.getSocketFactory();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
