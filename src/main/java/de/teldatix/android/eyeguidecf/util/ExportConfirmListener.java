/*
 * Handles the Ok button of the export message by starting the notes export with the context that
 * createDialog captured for the dialog.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.DialogInterface;

class ExportConfirmListener implements DialogInterface.OnClickListener {

	final DialogFactory factory;
	final Context context;

	ExportConfirmListener(DialogFactory factory, Context context) {
		this.factory = factory;
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		factory.exportNotes(context);
	}
	
}
