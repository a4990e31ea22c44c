package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

/**
 * Removes a fragment's managed dialog once it is dismissed, so the next showDialog builds it again
 * for the fragment shown then, instead of reusing one bound to an earlier item.
 */
class RemoveDialogListener implements DialogInterface.OnDismissListener {
    final BaseActivity activity;
    final int dialogId;

    RemoveDialogListener(BaseActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        // removeDialog drops the cached instance, so onCreateDialog runs again for this id the
        // next time it is shown.
        this.activity.removeDialog(dialogId);
    }
}
