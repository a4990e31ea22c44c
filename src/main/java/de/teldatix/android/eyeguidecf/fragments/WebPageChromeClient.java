/*
 * Receives title updates from the owner's WebView, stores each non-empty title in the owner and
 * reports the page view to analytics, as an external page when the owner has an externalUrl and as
 * an internal page otherwise.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.util.Analytics;

class WebPageChromeClient extends WebChromeClient {

    final WebPageFragment owner;

    WebPageChromeClient(WebPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (!TextUtils.isEmpty(title)) {
            owner.pageTitle = title;

            // Tracking happens only once the owner is created and not for ihome requests, noFooter
            // pages or a missing uri; exceptions are logged so a tracking failure does not escape
            // this WebView callback.
            if (owner.created && !owner.isIhomeRequested && !owner.noFooter
                    && owner.uri != null
                    && owner.pageTitle != null) {
                try {
                    if (!TextUtils.isEmpty(owner.externalUrl)) {
                        Analytics.getInstance().trackExternalPage(owner.context,
                                owner.uri.toString(), owner.pageTitle);
                    } else {
                        Analytics.getInstance().trackPage(owner.context,
                                owner.uri.toString(), owner.pageTitle);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }
    }
}
