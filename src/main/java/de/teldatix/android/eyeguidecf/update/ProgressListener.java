package de.teldatix.android.eyeguidecf.update;

import de.teldatix.android.eyeguidecf.util.CopyProgressListener;

class ProgressListener implements CopyProgressListener {
	
	final UpdateTask task;
	
	ProgressListener(UpdateTask createdBy) {
		
		this.task = createdBy;
	}
	
	public void onProgress(Integer total, int bytesRead, int filesRead) {
		this.task.postProgress(filesRead, bytesRead);
	}

	@Override
	public void onProgress(Object total, int bytesRead, int filesRead) {
		this.onProgress((Integer) total, bytesRead, filesRead);
	}
}
