/*
 * Builds a non-cancelable yes/no alert where No only closes it through NoClickListener and Yes
 * goes through ExitClickListener to the start screen.
 */
package de.teldatix.android.eyeguidecf.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import de.teldatix.android.eyeguidecf.bau2015.R;

/**
 * A dialog that asks for confirmation before returning to the start screen.
 */
public class ExitConfirmDialogFragment extends DialogFragment {
    //~ Methods ----------------------------------------------------------------

	/**
	 * New instance.
	 *
	 * @return the exit confirm dialog fragment
	 */
    public static ExitConfirmDialogFragment newInstance() {

        return new ExitConfirmDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Captured once here and handed to ExitClickListener, which later starts the new screen
        // from it and finishes it.
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Not cancelable, so back or outside taps cannot close it; only one of the two buttons
        // can.
        builder.setCancelable(false).setMessage(R.string.press_dialog_msg)
                 .setNegativeButton(R.string.no_text, new NoClickListener(this))
                 .setPositiveButton(R.string.yes_text, new ExitClickListener(this, activity));

        return builder.create();
    }
}
