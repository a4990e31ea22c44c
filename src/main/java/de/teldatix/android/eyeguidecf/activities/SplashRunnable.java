/*
 * Runnable that ends the splash screen by calling the activity's finishSplash when run.
 */
package de.teldatix.android.eyeguidecf.activities;

class SplashRunnable implements Runnable {
    final SplashActivity activity;

    SplashRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.finishSplash();
    }
}
