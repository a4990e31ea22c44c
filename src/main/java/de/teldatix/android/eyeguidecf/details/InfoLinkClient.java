/*
 * Link handler for the web view on a brand's details screen. A mailto link becomes a send-mail
 * chooser, and any other URL passed to handleUrl goes to an ACTION_VIEW activity. openUri sends
 * ready URIs to the fragment's listener.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.views.web.LinkWebViewClient;

class InfoLinkClient extends LinkWebViewClient {
    final BrandDetailsFragment fragment;

    InfoLinkClient(BrandDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void openUri(Uri linkUri) {
        // The fragment's tracked flag is passed for both boolean arguments.
        fragment.listener.openLinkWithTracking(linkUri, fragment.tracked, fragment.tracked);
    }

    @Override
    public void handleUrl(WebView view, String url) {
        if (url.startsWith("mailto")) {
            // mail address
            MailTo mt = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle mail messages.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { mt.getTo() });
            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            // The CC extra always holds a one-element array, whatever getCc returns.
            i.putExtra(Intent.EXTRA_CC, new String[] { mt.getCc() });
            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            fragment.startActivity(Intent.createChooser(i, fragment.getString(R.string.send_email)));
            view.reload();
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.getActivity().startActivity(i);
        }
    }
}
