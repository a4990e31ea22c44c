package de.teldatix.android.eyeguidecf.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.teldatix.android.eyeguidecf.FileStorage;

/**
 * Hears the storage card go away: the storage state is read again, and a screen that is still
 * open shows the storage error (dialog 3).
 */
class MediaStateReceiver extends BroadcastReceiver {

	private final BaseActivity activity;

	MediaStateReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The state is refreshed before it is tested, so isStorageReady answers for this broadcast
		// and not from an earlier value.
		FileStorage.INSTANCE.updateStorageState();
		// A screen that is already finishing gets no dialog.
		if (!FileStorage.INSTANCE.isStorageReady() && !activity.isFinishing()) {
			activity.showDialog(3);
		}
	}
}
