/*
 * Shows a full-screen splash image chosen by the numeric "id" extra and closes after 5000 ms or
 * through the click listener. onCreate loads the image sized to the screen width, records a view
 * in Analytics and posts hideRunnable on handler. finishSplash cancels that post and returns
 * RESULT_OK to the caller.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.io.InputStream;

public final class SplashActivity extends Activity {

	private Handler handler;
	private Runnable hideRunnable = new SplashRunnable(this);

	/**
	 * Removes the pending hideRunnable so it cannot run after this finish, then returns RESULT_OK
	 * with a "status" extra and plays the slide-out animation.
	 */
	final void finishSplash() {
		handler.removeCallbacks(hideRunnable);
		Intent resultIntent = new Intent();
		resultIntent.putExtra("status", 7);
		setResult(RESULT_OK, resultIntent);
		this.finish();
		overridePendingTransition(0, R.anim.slide_middle_to_bottom);
	}

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_bottom_to_middle, R.anim.no_fade_center);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.splash);

		Intent intent = getIntent();
		// The extra must hold a decimal integer for parseInt; the raw string is also the view name
		// sent to Analytics.
		String portraitPath = intent.getStringExtra("id");

		int splashId = Integer.parseInt(portraitPath);

		// Created before the image check because finishSplash, which the null branch calls,
		// removes callbacks from this handler.
		handler = new Handler();

		ImageView image = (ImageView) findViewById(R.id.splash_image);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		InputStream is = AppUtils.openSplashStream(splashId, dm.widthPixels);
		// Without a splash image there is nothing to show.
		if (is == null) {
			finishSplash();
			return;
		}

		// Tracking failures are only logged, so they never stop the splash from showing.
		try {
			Analytics.getInstance().trackView(portraitPath);
		} catch (Exception e) {
			AppLogger.logException(e);
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		opts.inDither = false;

		image.setImageBitmap(BitmapFactory.decodeStream(is, null, opts));
        image.setOnClickListener(new SplashClickListener(this));

        handler.postDelayed(hideRunnable, 5000);
	}
}
