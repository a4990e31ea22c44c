/*
 * Builds two-button alert dialogs from given texts or from string resource ids. The resource
 * variant resolves every id through the app instance and delegates to the text variant.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

public final class AlertDialogs {
    public static final Dialog createAlertDialogFromResources(Context context, int message, int title, int left, int right, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        // The strings come from the application, not the passed context, so the context only
        // serves the dialog builder.
        return createAlertDialog(context, EyeGuideCFApp.getInstance().getString(message), EyeGuideCFApp.getInstance().getString(title), EyeGuideCFApp.getInstance().getString(left), EyeGuideCFApp.getInstance().getString(right), leftListener, rightListener);
    }

    public static final Dialog createAlertDialog(Context context, String message, String title, String left, String right, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        // left becomes the positive button and right the negative one, each with its own listener.
        return new AlertDialog.Builder(context).setMessage(message).setTitle(title).setPositiveButton(left, leftListener).setNegativeButton(right, rightListener).create();
    }
}
