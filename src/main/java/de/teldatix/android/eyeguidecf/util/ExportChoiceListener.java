/*
 * Maps a tapped row of the export choice list to an action: index 0 calls exportLocal and index 1
 * starts the notes export.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.DialogInterface;

class ExportChoiceListener implements DialogInterface.OnClickListener {

	final DialogFactory factory;
	final Context context;

	ExportChoiceListener(DialogFactory factory, Context context) {
		this.factory = factory;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (0 == which) {
			factory.exportLocal();
		}
		if (1 == which) {
			factory.exportNotes(context);
		}
		// Runs after both checks, so any other index only closes the list.
		dialog.dismiss();
	}
	
}
