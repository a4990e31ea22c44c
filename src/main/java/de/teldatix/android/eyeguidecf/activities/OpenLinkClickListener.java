package de.teldatix.android.eyeguidecf.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.util.Analytics;

class OpenLinkClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	final String url;
	final Context context;

	OpenLinkClickListener(BaseActivity activity, String url,Context context) {
		this.activity = activity;
		this.url = url;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String baseUrl = "http://";

		if (url.startsWith("http://") || url.startsWith("https://"))
			baseUrl = "";

		Intent i = null;
		try
		{
			Analytics.getInstance().trackLink(
					context, url, "");
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + url));
		}
		catch (Exception ex)
		{
			AppLogger.logException(ex);
		}

		if (i != null)
			activity.startActivity(i);

		// Runs even when tracking or parsing failed and nothing was opened, so the dialog never
		// stays up after a tap.
		activity.dismissDialog();
	}


}
