/*
 * Routes links clicked in the talk's info web view by scheme. mailto opens a send-mail chooser;
 * tel, market and http links go to an external viewer; relative links become an in-app abstracts
 * URI; anything else goes to a plain ACTION_VIEW. openUri passes a ready URI to the talk
 * fragment's listener, with both flags false.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.views.web.LinkWebViewClient;

class TalkDetailsLinkClient extends LinkWebViewClient {

    final TalkDetailsFragment talkFragment;

    TalkDetailsLinkClient(TalkDetailsFragment talkDetailsFragment) {
        this.talkFragment = talkDetailsFragment;
    }

    @Override
    public void handleUrl(WebView view, String url) {
        // parse urls
        final Uri uri = Uri.parse(url);
        // The tests match prefixes of the raw string in this order. So https passes the http test,
        // and a scheme such as 'telegram:' would pass the tel test.
        if (url.startsWith("mailto")) {
            // mail address
            MailTo mt = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { mt.getTo() });
            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            i.putExtra(Intent.EXTRA_CC, new String[] { mt.getCc() });
            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            talkFragment.startActivity(Intent.createChooser(i, talkFragment.getString(R.string.send_email)));
            view.reload();
        } else if (url.startsWith("tel") || url.startsWith("market") || url.startsWith("http")) {
            // phone, market and web links
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // A device without a dialer, such as a tablet, has no app for a phone link.
            try {
                talkFragment.getActivity().startActivity(i);
            } catch (ActivityNotFoundException e) {
                AppLogger.logException(e);
            }
        } else if(uri.isRelative()) {
            // relative link: open inside the app
            final Uri linkUri = Uri.parse(EyeGuideCFApp.getInstance().uriScheme + "://" + EyeGuideCFApp.getInstance().uriHostAbstracts + "?" + EyeGuideCFApp.getInstance().uriParamPath + "=/" + uri.getPath());
            talkFragment.listener.openLinkWithTracking(linkUri, false, false);
        } else {
            // Absolute URIs with any scheme not tested above, such as file or geo, reach this
            // branch.
            talkFragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    public void openUri(Uri linkUri) {
        talkFragment.listener.openLinkWithTracking(linkUri, false, false);
    }
}
