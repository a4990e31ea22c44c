/*
 * Installs the bundled database, pictures and web packs one after another on a background thread,
 * then finishes initialization on the UI thread. An exception at any step skips the remaining
 * steps and is delivered to onInitError.
 */
package de.teldatix.android.eyeguidecf.update;

final class InitTask extends CallbackTask {
	
	/**
	 * Counts the pack types except UNDEFINED: 4 - 1 = 3 install steps.
	 */
	private final int stepCount = PackType.values().length - 1;  

	public InitTask(DataInstaller owner, UpdateCallback listener) {
		
		super(owner, listener);
	}
	
	protected void onInitProgress(Integer... values) {
		
		this.listener.onPackProgress(null, UpdateStage.INIT, this.stepCount, values[0].intValue());
	}
	
	@Override
	protected Object doInBackground(Object... parameters) {		
		
		Exception exception = null;
		
		try {
			// With stepCount 3, progressStep is 100 / 3 = 33, so 0, 33 and 66 are published before
			// the database, pictures and web steps; the callback receives stepCount as the total.
			int progressStep = 100 / this.stepCount;
			this.publishProgress(new Integer[]{0});
			
			// === Init master data ===
			this.owner.installDatabase();
			this.owner.createTables();
	
			// === Init pictures ===
			int progress = progressStep;
			this.publishProgress(new Integer[]{progress});			
			this.owner.installPictures();
	
			// === Init web files ===
			this.publishProgress(new Integer[]{progress + progressStep});			
			this.owner.installWeb();
		} catch (Exception e) {
			exception = e;
		}
		
		return exception;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		if (result instanceof Exception)
			this.listener.onInitError(Exception.class.cast(result));
		else {
			this.owner.finishInit();
			this.listener.onInitDone();
		}
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		this.onInitProgress(Integer[].class.cast(values));
	}
}
