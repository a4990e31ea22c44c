package de.teldatix.android.eyeguidecf.details;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Dismisses the share reminder dialog and stores the reminder setting
 * in the background.
 */
class ShareReminderListener implements DialogInterface.OnClickListener {
	
	/** The host. */
	final ExhibitorDetailsFragment host;
	
	/** The check box. */
	final CheckBox checkBox;
	
	/** The context. */
	final Context context;

	ShareReminderListener(final ExhibitorDetailsFragment fragment, final Context ctx,
			final CheckBox cBox) {
		host = fragment;
		checkBox = cBox;
		context = ctx;
	}

	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {

		// The reminder dialog is closed first, and then the task saves the choice and continues
		// with sharing.
		dialog.dismiss();
		new ShareReminderTask(this).execute();
	}
}
