package de.teldatix.android.eyeguidecf.views.web;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Takes link clicks out of a web view: links with the app's scheme go to openUri, all others to
 * handleUrl. The web view itself follows none of them.
 */
public abstract class LinkWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		// Compared without case; a link with no scheme gives null, which never matches and goes to
		// handleUrl.
		if (EyeGuideCFApp.getInstance().uriScheme.equalsIgnoreCase(uri.getScheme())) {
			openUri(uri);
		} else {
			handleUrl(view, url);
		}
		// Returning true always stops the web view loading the link itself, whichever branch ran.
		return true;
	}

	/** A link into the app. */
	public abstract void openUri(Uri uri);

	/** Any other link. */
	public abstract void handleUrl(WebView view, String url);
}
