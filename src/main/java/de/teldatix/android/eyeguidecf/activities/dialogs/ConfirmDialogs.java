/*
 * Builds a yes/no question dialog with an empty title from the app's yes and no strings, wired to
 * the given confirm and cancel listeners.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;

public final class ConfirmDialogs {
    public static Dialog createConfirmDialog(Context context, String question, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        Dialog dialog = AlertDialogs.createAlertDialog(context, question, "", EyeGuideCFApp.getInstance().getString(R.string.yes_text), EyeGuideCFApp.getInstance().getString(R.string.no_text), confirmListener, cancelListener);
        // Not cancelable, so back cannot close it and one of the two buttons must be pressed.
        dialog.setCancelable(false);
        return dialog;
    }
}
