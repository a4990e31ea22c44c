/*
 * Builds the non-cancelable favourite sync prompt, taking its message from the UI config text when
 * set and from a string resource otherwise; OK leads on to the password dialog through
 * FavSyncOkListener, while Cancel only closes it.
 */
package de.teldatix.android.eyeguidecf.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;

/**
 * The Class FavSyncDialogFragment.
 */
public class FavSyncDialogFragment extends DialogFragment {

	//~ Methods ----------------------------------------------------------------

	/**
	 * New instance.
	 *
	 * @return the fav sync dialog fragment
	 */
	public static FavSyncDialogFragment newInstance() {

		return new FavSyncDialogFragment();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		String message = EyeGuideCFApp.getInstance().getUiConfig()
		        .getString("favouriteSyncText");

		// The message set at the end of this chain is overwritten just below, so the later choice
		// decides the text shown.
		builder.setCancelable(false)
		 .setNegativeButton(R.string.cancel_text, new FavSyncCancelListener(this))
		        .setPositiveButton(android.R.string.ok,
		         new FavSyncOkListener(this))
		         .setMessage(R.string.fav_download_message);

		// A null or empty favouriteSyncText falls back to the built-in download message.
		if (TextUtils.isEmpty(message)) {
			builder.setMessage(R.string.fav_download_message);
		} else {
			builder.setMessage(message);
		}

		return builder.create();
	}
}
