/*
 * Sets the StartActivity's progress bar to the value captured at construction; as a Runnable it
 * can be posted to run on the view's thread.
 */
package de.teldatix.android.eyeguidecf.activities;

class ProgressUpdater implements Runnable {
    final StartActivity activity;
    final int progress;

    ProgressUpdater(StartActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.progressBar.setProgress(this.progress);
    }
}
