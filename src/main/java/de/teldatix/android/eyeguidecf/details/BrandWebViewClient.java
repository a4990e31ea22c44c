/*
 * Routes links from an embedded web view for an ExhibitorDetailsFragment owner. openUri sends the
 * uri to the owner's listener, passing the owner's tracked flag for both tracking arguments.
 * handleUrl turns mailto links into a send intent, offered through a chooser, that carries
 * recipient, subject, cc and body. Every other URL is opened with a view intent through the
 * owner's activity.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.views.web.LinkWebViewClient;

class BrandWebViewClient extends LinkWebViewClient {
	
	final ExhibitorDetailsFragment owner;
	
	BrandWebViewClient(ExhibitorDetailsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void openUri(Uri uri) {
		owner.listener.openLinkWithTracking(uri, owner.tracked, owner.tracked);
	}

	@Override
	public void handleUrl(WebView view, String url) {
		if (url.startsWith("mailto")) {				
			MailTo mt = MailTo.parse(url);
			Intent i = new Intent(Intent.ACTION_SEND );
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});                
			i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
			i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
			i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
			owner.startActivity(Intent.createChooser(i, owner.getString(R.string.send_email)));
			// The page is reloaded after the mail chooser is started.
			view.reload();
		} else {
			Intent intent = (new Intent("android.intent.action.VIEW", Uri.parse(url)));
			owner.getActivity().startActivity(intent);
		}
	}

}
