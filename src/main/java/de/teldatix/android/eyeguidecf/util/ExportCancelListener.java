/*
 * Handles the export confirmation's cancel button by dismissing the dialog, so no export task is
 * started.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.DialogInterface;

class ExportCancelListener implements DialogInterface.OnClickListener {

	final DialogFactory factory;
	
	ExportCancelListener(DialogFactory factory) {
		this.factory = factory;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
	
}
