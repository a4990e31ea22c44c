/*
 * Click listener for a link view: it records the banner id as a page view, then opens links in the
 * app's own URI scheme inside the app through openLink, and any other link through openUrl.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.Analytics;

class LinkClickListener implements View.OnClickListener {
	final EgcfFragmentActivity activity;
	final String bannerId;
	final String link;

	LinkClickListener(EgcfFragmentActivity activity, String bannerId, String link) {
		this.activity = activity;
		this.bannerId = bannerId;
		this.link = link;
	}

	@Override
	public void onClick(View v) {
		// open extern / selected hyperlink
		try {
			// A tracking failure is only logged, so the link still opens.
			Analytics.getInstance().trackPage(bannerId);
		} catch (Exception ex) {
			AppLogger.logException(ex);
		}

		final Uri parseUri = Uri.parse(link);
		if (EyeGuideCFApp.getInstance().uriScheme.equals(parseUri.getScheme()))
			activity.openLink(parseUri,false);
		else
			activity.openUrl(link);
	}



}
