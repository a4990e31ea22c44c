/*
 * Sends GET and POST requests through the Apache HTTP client, copies each response body into a
 * stream or text buffer and returns the status code. The simple entry points build a fresh client
 * per call with createClient. Every request ends in execute, which adds Basic authentication,
 * streams the body while reporting progress, and then shuts the client's connection manager down,
 * so a client passed in by a caller serves only one request.
 */
package de.teldatix.android.eyeguidecf.util;

import android.util.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.Map;

/**
 * HTTP GET and POST with optional Basic authentication. Each call answers the response status and
 * hands on the response body.
 */
public final class HttpDownloader {

	private HttpDownloader() {
	}

	/** A client whose https sockets come from TrustAllSocketFactory. */
	public static DefaultHttpClient createClient() throws Exception {
		// load(null, null) starts an empty key store, which is then handed to
		// TrustAllSocketFactory for port 443.
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);
		DefaultHttpClient client = new DefaultHttpClient();
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new TrustAllSocketFactory(trustStore), 443));
		return client;
	}

	public static int fetchText(URI uri, StringBuffer out, String user, String password) throws Exception {
		return download(uri, out, "UTF-8", user, password);
	}

	/**
	 * The whole body is buffered first and decoded in one go with the given charset name, so a
	 * multi-byte character split across reads stays intact.
	 */
	public static int download(URI uri, StringBuffer out, String encoding, String user, String password) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int status = download(uri, body, user, password);
		// The body is appended whatever the status, so callers must check the returned code to
		// tell an error page from content.
		out.append(body.toString(encoding));
		return status;
	}

	public static int download(URI uri, OutputStream out, String user, String password) throws Exception {
		return download(uri.toString(), null, out, user, password, createClient(), null);
	}

	/**
	 * GETs url into out, with the extra request headers given (may be null); the listener hears the
	 * bytes read so far against the announced length.
	 */
	public static int download(String url, Map<String, String> headers, OutputStream out, String user, String password,
			DefaultHttpClient client, CopyProgressListener listener) throws IOException {
		HttpGet get = new HttpGet(url);
		// A null map adds nothing; setHeader replaces any earlier header of the same name.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				get.setHeader(header.getKey(), header.getValue());
			}
		}
		return execute(client, get, user, password, out, listener);
	}

	public static int postJson(String url, String json, String user, String password, StringBuffer out) throws Exception {
		HttpPost post = new HttpPost(url);
		// The request is encoded as UTF-8 and labelled so; the reply is decoded as UTF-8 whatever
		// the server declares.
		StringEntity entity = new StringEntity(json, "UTF-8");
		entity.setContentType("application/json; charset=UTF-8");
		post.setEntity(entity);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int status = execute(createClient(), post, user, password, body, null);
		out.append(body.toString("UTF-8"));
		return status;
	}

	private static int execute(DefaultHttpClient client, HttpRequestBase request, String user, String password,
			OutputStream out, CopyProgressListener listener) throws IOException {
		// Sent only when both user and password are non-null; an empty password still counts.
		// Example: user "a", password "b" gives "Basic YTpi".
		if (user != null && password != null) {
			String credentials = Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
			request.setHeader("Authorization", "Basic " + credentials);
		}
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// getContentLength answers -1 when the length is unknown, so the listener can
				// receive -1 as the total.
				int total = (int) entity.getContentLength();
				InputStream in = entity.getContent();
				try {
					byte[] buffer = new byte[8192];
					int read, done = 0;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						done += read;
						if (listener != null) {
							listener.onProgress(total, done, total);
						}
					}
				} finally {
					in.close();
				}
			}
			// Without an entity, out is left untouched and only the status is answered.
			return response.getStatusLine().getStatusCode();
		} finally {
			// Runs even when the request or the copy throws, so the client cannot be used again
			// after this call.
			client.getConnectionManager().shutdown();
		}
	}
}
