package de.teldatix.android.eyeguidecf.ui.dialogs;

import android.content.DialogInterface;

/**
 * Dismisses the sync dialog and shows the password dialog.
 */
class FavSyncOkListener implements DialogInterface.OnClickListener {
	
	/** The host. */
	final FavSyncDialogFragment host;

	FavSyncOkListener(final FavSyncDialogFragment fragment) {
		host = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// The sync dialog is closed before the credential prompt opens, so only one dialog is
		// visible.
		PasswordDialogFragment.newInstance().show(host.getActivity().getSupportFragmentManager(),
		 "passworddialog");
	}
}
