/*
 * Fetches the server's package list off the UI thread and hands it to the callback. Any exception
 * is returned as the result instead of being thrown, so onPostExecute can send it to onCheckError.
 */
package de.teldatix.android.eyeguidecf.update;

import java.util.List;

final class CheckTask extends CallbackTask {

	public CheckTask(DataInstaller owner, UpdateCallback listener) {
		super(owner, listener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Object result = null;
		
		try {
			result = PackManager.getInstance().fetchAvailablePacks();
		} catch (Exception exception) {
			result = exception;
		}
		
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		
		if (result instanceof Exception)
			this.listener.onCheckError(Exception.class.cast(result));
		else {
			List packages = List.class.cast(result);
			// The shared list text is read from the first entry; a null or empty list gives empty
			// text and a null list.
			if (packages != null && packages.size() > 0)
				this.listener.onPacksLoaded(((PackageInfo)packages.get(0)).getText(), packages);
			else
				this.listener.onPacksLoaded("", null);
		}
	}
	
}
