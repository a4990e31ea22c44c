/*
 * Base for the installer's background tasks: keeps the DataInstaller that started a task and the
 * callback that receives its progress and results.
 */
package de.teldatix.android.eyeguidecf.update;

import android.os.AsyncTask;

abstract class CallbackTask extends AsyncTask {
	
	final DataInstaller owner;
	protected final UpdateCallback listener;
	
	protected CallbackTask(DataInstaller owner, UpdateCallback listener) {
		super();
		this.owner = owner;
		this.listener = listener;
	}
}
