/*
 * An X509TrustManager that passes every check to the platform's default trust manager, loaded once
 * per instance at construction. A CertificateException from a failed check is rethrown as the
 * unchecked IllegalArgumentException, so callers that catch CertificateException will not see it.
 * Construction fails with IllegalStateException if the algorithm or an X509 manager is
 * unavailable.
 */
package com.meldevo.cap;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

	private static X509TrustManager loadPlatformTrustManager() {
		try {
			final TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			// The first X509TrustManager found is used, and any others are ignored.
			for (final TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (final GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

    @Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrustManager.getAcceptedIssuers();
	}

    @Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
		try {
			platformTrustManager.checkServerTrusted(chain, authType);
		} catch (final CertificateException e) {
			throw new IllegalArgumentException(e);
		}
	}

    @Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
		try {
			platformTrustManager.checkClientTrusted(chain, authType);
		} catch (final CertificateException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
