/*
 * Shows a sign-in dialog for favourite sync, prefilled with the user name and password kept in the
 * app's shared preferences. onCreateDialog loads the stored values into the fields and wires
 * Cancel to CancelClickListener and Ok to PasswordOkListener. That listener calls back into
 * saveCredentials or clearCredentials here. Both of those write through the prefs field, which
 * only loadCredentials sets, so they work only after onCreateDialog has run.
 */
package de.teldatix.android.eyeguidecf.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;

/**
 * The Class PasswordDialogFragment.
 */
public class PasswordDialogFragment extends DialogFragment {

	/** The prefs. */
	SharedPreferences prefs;

	/** The username. */
	String username;
	
	/** The password. */
	String password;

	//~ Methods ----------------------------------------------------------------

	/**
	 * New instance.
	 *
	 * @return the password dialog fragment
	 */
	public static PasswordDialogFragment newInstance() {

		return new PasswordDialogFragment();
	}

	/**
	 * Load credentials.
	 */
	private void loadCredentials() {

		// Missing keys yield empty strings, so the fields start blank on first use.
		prefs = EyeGuideCFApp.getInstance().getPrefs();
		username = prefs.getString("favsynchuser", "");
		password = prefs.getString("favsynchpass", "");
	}

	/**
	 * Clear credentials.
	 */
	final void clearCredentials() {
		// Both keys are removed in one commit, which writes synchronously on the calling thread.
		SharedPreferences.Editor edit = prefs.edit();

		edit.remove("favsynchuser");
		edit.remove("favsynchpass");
		edit.commit();
	}

	/**
	 * Save credentials.
	 *
	 * @param aUser
	 *  the user name
	 * @param aPass
	 *  the password
	 */
	void saveCredentials(String aUser, String aPass) {
		// User and password are written together in one commit, replacing any earlier stored pair.
		SharedPreferences.Editor edit = prefs.edit();

		edit.putString("favsynchuser", aUser);
		edit.putString("favsynchpass", aPass);
		edit.commit();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater layoutInflater;
		View popupView;
		EditText userName, password;
		CheckBox saveCredentials;

		layoutInflater = (LayoutInflater) getActivity().getSystemService(
		 Context.LAYOUT_INFLATER_SERVICE);

		// Must run before the fields are filled below and before any click handler reaches prefs.
		loadCredentials();

		popupView = layoutInflater.inflate(R.layout.dialog_password, null);

		userName = (EditText) popupView.findViewById(R.id.auth_dialog_user_et);
		password = (EditText) popupView.findViewById(R.id.auth_dialog_pass_et);
		saveCredentials = (CheckBox) popupView
		 .findViewById(R.id.auth_dialog_pass_save);

		userName.setText(username);
		// this.password is the stored string; the local password declared above shadows it as the
		// EditText.
		password.setText(this.password);

		final AlertDialog.Builder failDialog = new AlertDialog.Builder(getActivity());

		failDialog.setCancelable(false);
		failDialog.setTitle(R.string.auth_dialog_title);
		failDialog.setNegativeButton(R.string.cancel_text,
		 new CancelClickListener(this));
		failDialog.setPositiveButton("Ok",
		 new PasswordOkListener(this, userName, password, saveCredentials));
		failDialog.setView(popupView);

		return failDialog.create();
	}
}
