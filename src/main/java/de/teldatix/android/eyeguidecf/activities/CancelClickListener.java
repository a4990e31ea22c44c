/*
 * Dialog button listener that calls dismissDialog on the activity, which also removes the managed
 * dialog so it is rebuilt on its next showing.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	CancelClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
	}


}
