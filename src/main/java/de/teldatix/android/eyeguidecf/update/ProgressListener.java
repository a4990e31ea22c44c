/*
 * Relays download progress to its UpdateTask, passing total before done so the task reads the two
 * values as the download stage.
 */
package de.teldatix.android.eyeguidecf.update;

import de.teldatix.android.eyeguidecf.util.CopyProgressListener;

class ProgressListener implements CopyProgressListener {
	
	final UpdateTask task;
	
	ProgressListener(UpdateTask createdBy) {
		
		this.task = createdBy;
	}
	
	public void onProgress(Integer sender, int done, int total) {
		this.task.postProgress(total, done);
	}

	@Override
	public void onProgress(Object sender, int done, int total) {
		// Routes the interface call to the Integer overload; the sender itself is not forwarded.
		this.onProgress((Integer) sender, done, total);
	}
}
