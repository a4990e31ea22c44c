/*
 * Web client for WebPageFragment that routes clicked URLs and does the host's post-load work.
 * handleUrl sends mailto links to an email chooser and tel, market and http links to ACTION_VIEW;
 * other URLs go to the listener as index or normal links, tracked or not. onPageFinished dismisses
 * loading dialog 1, reloads an anchor URL once, runs the search-highlight script for pageTag, and
 * swaps and scrolls quicklink tiles. It then sets the page title and refreshes the favorite item.
 * It shares hasInitialized, pageTag, isQuicklinks, handler and webView with the host.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.views.web.LinkWebViewClient;

class WebLinkHandler extends LinkWebViewClient {

    final WebPageFragment host;
    WebLinkHandler(WebPageFragment parent) {
        super();
        host = parent;
    }

    @Override
    public void openUri(Uri uri) {
        // Here any non-empty isIndex counts as an index link, while handleUrl requires the value
        // 1.
        if (!TextUtils.isEmpty(uri.getQueryParameter("isIndex"))) {
            if (host.tracked) {
                host.listener.openLink(uri, true);
            } else {
                // An untracked index link opens with startLeft and fromLeft true, a "notracking"
                // flag in the bundle and no tab id.
                Bundle bundle = new Bundle();
                bundle.putString("notracking", "notracking");
                host.listener.openLinkFull(uri, true, true, bundle, null);
            }

        } else {
            host.listener.openLink(uri, false);
        }
    }

    @Override
    public void handleUrl(WebView view, String url) {
        String isMainPage = "";
        final Uri uri = Uri.parse(url);

        // The prefix checks are case-sensitive; "https" links also match the "http" test below.
        if (url.startsWith("mailto")) {
            MailTo mt = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            // The CC array holds the single cc string parsed from the mailto URL.
            i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            host.startActivity(Intent.createChooser(i, host.getString(R.string.send_email)));
            view.reload();
        } else if (url.startsWith("tel") || url.startsWith("market") || url.startsWith("http")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            host.startActivity(intent);
        } else {
            // Only hierarchical URIs are asked for isIndex; opaque ones keep the empty value and
            // take the non-index branch.
            if (uri.isHierarchical()) {
                isMainPage = uri.getQueryParameter("isIndex");
            }
            // A non-numeric isIndex such as "yes" is not an index link.
            if (!TextUtils.isEmpty(isMainPage) && TextUtils.isDigitsOnly(isMainPage) && Integer.valueOf(isMainPage) == 1) {
                // "isIndex=1" and "isIndex=01" both parse to 1 and count as index links; "2" does
                // not.
                if (host.tracked) {
                    host.listener.openLink(uri, true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("notracking", "notracking");
                    // Index links opened from here also carry "calledFromRight" next to
                    // "notracking".
                    bundle.putString("calledFromRight", "calledFromRight");
                    host.listener.openLinkFull(uri, true, true, bundle, null);
                }
            } else {
                if (host.tracked) {
                    host.listener.openLink(uri, false);
                } else {
                    // Untracked normal links get an empty bundle, startLeft false and fromLeft
                    // true.
                    Bundle bundle = new Bundle();
                    host.listener.openLinkFull(uri, false, true, bundle, null);
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // dialog id 1 is the loading dialog
        if (host.getActivity() != null && ((BaseActivity)(host.getActivity())).getDialogId() == 1) {
            // The dialog is dismissed only while the activity is attached and reports id 1, the id
            // BaseFragment.onResume shows.
            host.getActivity().dismissDialog(1);
        }

        // load URLs with an anchor a second time
        if (url.contains("#") && !host.hasInitialized) {
            // The first finish of an anchor URL loads it again and sets the flag; the finish of
            // that reload resets the flag instead of loading once more.
            webView.loadUrl(url);
            host.hasInitialized = true;
        } else {
            host.hasInitialized = false;
        }

        // The highlight script is prepended from a resource; pageTag is embedded in single quotes,
        // with its backslashes and quotes escaped, and its percent signs kept from URL decoding.
        if (!TextUtils.isEmpty(host.pageTag)) {
            AppLogger.logInfo("highlighting " + host.pageTag);
            // Backslashes are escaped first so the ones added for quotes are not doubled; pageTag
            // O'Neil 50% becomes searchhi.process('O\'Neil 50%25').
            String jsAction = host.getString(R.string.search_hightlight_script) + " searchhi.process('" + host.pageTag.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25") + "');";
            jsAction = "javascript: " + jsAction;
            AppLogger.logInfo(jsAction);
            host.webView.loadUrl(jsAction);
        }
        if (host.isQuicklinks) {
            host.webView.loadUrl("javascript: swaptiles();");
        }

        if (host.isQuicklinks) {
            // After the tiles are swapped, scrollDownTask is scheduled 500 ms later on the host's
            // handler.
            host.handler.postDelayed(host.scrollDownTask, 500);
        }

        if (TextUtils.isEmpty(host.title)) {
            // A title taken from the fragment URI takes priority; the page title is used only when
            // that title is empty.
            host.setTitle(host.pageTitle);
        }
        host.updateFavoriteItem();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Load errors are only logged; the page and the loading dialog are left as they are.
        AppLogger.logInfo("WebView error " + errorCode + " " + description);
    }
}
