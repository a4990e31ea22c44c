/*
 * Ok button of the password dialog: reads user, password and the save box, and goes no further
 * while either field is empty. Otherwise it closes the dialog, stores or clears the credentials on
 * the fragment according to the box, and starts a favourite sync task with the entered values.
 */
package de.teldatix.android.eyeguidecf.ui.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.sync.FavoriteSyncTask;

/**
 * The Class PasswordOkListener.
 */
class PasswordOkListener implements DialogInterface.OnClickListener {
	
	/** The host. */
	final PasswordDialogFragment host;
	
	/** The save check. */
	final CheckBox saveCheck;
	
	/** The user and pass fields. */
	final EditText userField, passField;
	

	PasswordOkListener(final PasswordDialogFragment fragment, final EditText aUs,
			final EditText aPass, final CheckBox aCb) {
		host = fragment;
		userField = aUs;
		passField = aPass;
		saveCheck = aCb;
	}

	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {

		String user, pass;
		boolean save;

		user = userField.getText().toString();
		pass = passField.getText().toString();
		save = saveCheck.isChecked();

		// An empty field only shows a toast, so nothing is saved and no sync starts.
		if (StringUtils.isEmpty(user)
				|| StringUtils.isEmpty(pass)) {
			Toast.makeText(host.getActivity(), R.string.auth_dialog_message,
			 Toast.LENGTH_SHORT).show();
		} else {
			dialog.dismiss();

			// Unticking the box erases any earlier saved pair instead of leaving it in place.
			if (save) {
				host.saveCredentials(user, pass);
			} else {
				host.clearCredentials();
			}
			// The sync uses the typed values even when they are not saved.
			new FavoriteSyncTask(host.getActivity(), user, pass).execute();
		}
	}
}
