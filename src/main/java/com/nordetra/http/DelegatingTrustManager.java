/*
 * Wraps the platform's default-algorithm X.509 trust manager, built for a given key store. Every
 * client check, server check and accepted-issuer query is forwarded to it unchanged, so a rejected
 * chain surfaces as the delegate's CertificateException.
 */
package com.nordetra.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DelegatingTrustManager implements X509TrustManager {
	private X509TrustManager mDefaultManager = null;

	public DelegatingTrustManager(KeyStore store) throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Passing a null store makes the factory fall back to the system's default trust store.
		// Only the first manager returned is kept, and an empty result is reported as
		// NoSuchAlgorithmException.
		tmf.init(store);
		TrustManager[] tms = tmf.getTrustManagers();
		if (tms.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		mDefaultManager = (X509TrustManager) tms[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		mDefaultManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		mDefaultManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return mDefaultManager.getAcceptedIssuers();
	}

}
