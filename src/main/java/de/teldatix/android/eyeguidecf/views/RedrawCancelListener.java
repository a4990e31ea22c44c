package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

/**
 * A choice on the plan (hall, or companies and talks at a stand) was cancelled: the plan stays
 * as it is and is drawn again.
 */
class RedrawCancelListener implements DialogInterface.OnCancelListener {

    final TouchImageView view;

    RedrawCancelListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling changes nothing on the plan, so only a redraw is made; zoom and position stay
        // as they were.
        view.invalidate();
    }
}
