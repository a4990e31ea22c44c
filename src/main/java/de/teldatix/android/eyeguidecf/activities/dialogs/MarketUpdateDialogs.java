/*
 * Builds the market update prompt from fixed string resources, with updateListener on the positive
 * button and cancelListener on the negative one.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.bau2015.R;

public final class MarketUpdateDialogs {
    public static Dialog createMarketUpdateDialog(Context context, DialogInterface.OnClickListener updateListener, DialogInterface.OnClickListener cancelListener) {
        Dialog dialog = AlertDialogs.createAlertDialogFromResources(context, R.string.market_update_dialog_message, R.string.market_update_dialog_title, R.string.market_update_dialog_yes, R.string.market_update_dialog_no, updateListener, cancelListener);
        // Back cannot dismiss the prompt, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        return dialog;
    }
}
