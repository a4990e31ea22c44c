/*
 * Routes the favorites page's navigation. Links passed to openUri go to the fragment's listener,
 * http and https URLs go to its tracked link opener, and other schemes load in the same web view.
 * A finished page load renders the counts only once preload has filled them.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.net.Uri;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.views.web.LinkWebViewClient;

class FavoritesWebViewClient extends LinkWebViewClient {
    final private FavoritesHomeFragment fragment;

    FavoritesWebViewClient(FavoritesHomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void openUri(Uri uri) {
        fragment.listener.openLink(uri, false);
    }

    @Override
    public void handleUrl(WebView view, String uriString) {
        Uri uri = Uri.parse(uriString);
        if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
            fragment.listener.openLinkWithTracking(uri, false, false);
        }
        else {
            // A file: link, for example, stays inside the web view.
            view.loadUrl(uriString);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.pageFinished = true;
        if (fragment.fragmentShown) {
            fragment.renderCounts(fragment.webView);
        }
    }
}
