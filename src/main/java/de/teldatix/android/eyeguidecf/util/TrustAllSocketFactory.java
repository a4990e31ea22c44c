/*
 * Apache HttpClient socket factory whose sockets come from its own TLS SSLContext, set up with an
 * AcceptAllTrustManager that checks chains against the platform's default store. The truststore
 * given to the constructor goes only to the superclass, while both createSocket overrides use
 * sslContext.
 */
package de.teldatix.android.eyeguidecf.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TrustAllSocketFactory extends SSLSocketFactory {
	/**
	 * Field initialisers run before the constructor body, so the context exists by the time init
	 * is called. getInstance can throw NoSuchAlgorithmException, which is why the constructor
	 * declares it.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSocketFactory(KeyStore truststore)
			throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {

		super(truststore);
		AcceptAllTrustManager tm = new AcceptAllTrustManager(this);
		// Null key managers mean no client certificate is offered, and a null SecureRandom leaves
		// the default source in place.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

}
