/*
 * Checks client and server certificate chains by handing each call to the platform's default X509
 * trust manager, which is looked up again on every check. TrustAllSocketFactory installs this
 * class as the only trust manager of its TLS context, so these checks decide every handshake made
 * through that factory.
 */
package de.teldatix.android.eyeguidecf.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class AcceptAllTrustManager implements X509TrustManager {

	final TrustAllSocketFactory factory;

	AcceptAllTrustManager(TrustAllSocketFactory factory) {
		this.factory = factory;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		platformTrustManager().checkClientTrusted(cert, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		platformTrustManager().checkServerTrusted(cert, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	// Validates against the platform's default trust store
	private static X509TrustManager platformTrustManager() throws CertificateException {
		// A null KeyStore makes the factory load the platform's default trust store. Any setup
		// failure is rethrown as a CertificateException, so the check fails and the handshake is
		// rejected rather than going ahead unchecked.
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		// Reached only when the default factory offers no X509TrustManager, and this also fails
		// the check.
		throw new CertificateException("No default X509TrustManager available");
	}

}
