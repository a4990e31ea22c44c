/*
 * Positive button of the exit confirmation: after closing the dialog it launches the start
 * activity from the given activity and then finishes that activity.
 */
package de.teldatix.android.eyeguidecf.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import de.teldatix.android.eyeguidecf.activities.StartActivity;

/**
 * Opens the start screen and finishes the current activity.
 */
class ExitClickListener implements DialogInterface.OnClickListener {
	
	/** The host. */
	final ExitConfirmDialogFragment host;
	
	/** The activity. */
	final Activity activity;

	ExitClickListener(final ExitConfirmDialogFragment fragment, final Activity anActivity) {
		host = fragment;
		activity = anActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		Intent i;

		i = new Intent(activity, StartActivity.class);
		activity.startActivity(i);
		// finish comes after startActivity, so the start screen is launched before the current
		// activity closes.
		activity.finish();
	}
}
