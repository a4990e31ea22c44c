/*
 * Runs the startup screen: it initializes the data store, may check for and apply content updates,
 * and then opens EgcfFragmentActivity. initUi builds the screen and records startTime. The first
 * onStart after that shows the first-launch notice, acquires a screen wake lock, decides from the
 * stored refresh policy whether a check is due, and calls initialize on the data store with this
 * activity as UpdateCallback. onPacksLoaded shows update prompt 19 when packs are offered and
 * onPackProgress feeds progress dialog 21. The done, error and no-update paths end in proceed,
 * which keeps the screen up for at least 2000 ms, releases the wake lock and opens the main
 * screen; onInitError finishes without it.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.dialogs.ConfirmDialogs;
import de.teldatix.android.eyeguidecf.activities.dialogs.MarketUpdateDialogs;
import de.teldatix.android.eyeguidecf.activities.dialogs.UpdateProgressDialog;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.RefreshPolicy;
import de.teldatix.android.eyeguidecf.update.PackageInfo;
import de.teldatix.android.eyeguidecf.update.UpdateCallback;
import de.teldatix.android.eyeguidecf.update.UpdateStage;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.util.Iterator;
import java.util.List;

/**
 * The activity which is started first. It checks for updates according to the configured refresh policy and then
 * starts the workspace activity ({@link EgcfFragmentActivity}), holding all content fragments.
 */
public final class StartActivity extends BaseActivity implements UpdateCallback {

	/**
	 * Acquired in onStart and released by proceed, onPauseCleanup or onDestroy, whichever comes
	 * first.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * currentDownload and currentPhase hold the pack and stage last shown, so onPackProgress can
	 * tell a progress step from a new stage.
	 */
	private PackageInfo currentDownload;
	/**
	 * Set only when dialog 21 is created and null until then, which the progress and hide code
	 * checks for.
	 */
	private UpdateProgressDialog progressDialog;
	private UpdateStage currentPhase;
	/**
	 * updateList and updateMessage are stored by onPacksLoaded before showDialog(19), because
	 * createDialog reads them to build the update prompt.
	 */
	private List updateList;
	private String updateMessage;
	private long startTime;
	ProgressBar progressBar;
	private boolean finishRequested = false;
	/**
	 * Set once onPauseCleanup finishes the activity; proceed then returns at once instead of
	 * opening the main screen.
	 */
	private boolean exiting = false;
	/**
	 * updateCheckPending tells onInitDone to run the version check; pendingStart makes the setup
	 * in onStart run once after each initUi.
	 */
	private boolean updateCheckPending, pendingStart;

	/**
	 * Picks the downloading text for DOWNLOAD and the updating text for every other stage, using
	 * the pack type parsed from the package name. A type outside the three cases gives an empty
	 * string.
	 */
	private String getPhaseText(PackageInfo pack, UpdateStage phase) {
		String msg = "";
		switch (EyeGuideCFApp.getInstance().getDataStore().parsePackType(pack.getPackageName())) {
		case DATABASE:
			msg = getString((phase == UpdateStage.DOWNLOAD) ? R.string.update_downloading_db_text
					: R.string.update_updating_db_text);
			break;
		case PICTURES:
			msg = getString((phase == UpdateStage.DOWNLOAD) ? R.string.update_downloading_pictures_text : R.string.update_updating_pictures_text);
			break;
		case WEB:
			msg = getString((phase == UpdateStage.DOWNLOAD) ? R.string.update_downloading_web_text : R.string.update_updating_web_text);
			break;
		}
		return msg;
	}

	/**
	 * Sums the sizes of all packs: packs of 1,000,000 and 500,000 bytes give one formatted size of
	 * 1,500,000. An empty message gets the default text with the size in parentheses. A given
	 * message has each "$(SIZE)" replaced by the size, with the download question appended.
	 */
	private Dialog createUpdateDialog(String message, List list) {
		long size = 0;
		for (Iterator<PackageInfo> iter = list.iterator(); iter.hasNext();) {
			PackageInfo pi = iter.next();
			size += pi.getSize();
		}
		boolean useDefaultText = TextUtils.isEmpty(message);
		if (useDefaultText) {
			message = getString(R.string.update_available_text) + " (" + AppUtils.formatFileSize(size) + ")";
		} else {
			message = message.replace("$(SIZE)", AppUtils.formatFileSize(size)) + "\n" + getString(R.string.update_download_now);
		}
		return ConfirmDialogs.createConfirmDialog(this, message, new ApplyUpdatesListener(this, this, list),
				new DeclineUpdateListener(this, this));
	}

	/**
	 * Reads the preference named "true" and returns true only when it is absent. It stores "false"
	 * at once, so every later call, even in the same run, returns false.
	 */
	private boolean isFirstLaunch() {
		boolean firstLaunch = false;
		String firstStart = EyeGuideCFApp.getInstance().getPref("true", null);
		if (firstStart == null) {
			firstLaunch = true;
			EyeGuideCFApp.getInstance().setPref("true", "false");
		}
		return firstLaunch;
	}

	/**
	 * Opens the market.
	 */
	final void openMarket() {
		String pkgName;
		try {
			pkgName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.logClassError(StartActivity.class, e);
			return;
		}
		// Tries the market scheme first and falls back to the Play Store web page when no activity
		// handles that scheme.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ pkgName)));
		}
	}

	/**
	 * Creates a {@link Dialog}, asking the user if there have been market updates available.
	 * 
	 * @return The {@link Dialog} created.
	 */
	private Dialog createMarketUpdateDialog() {
		return MarketUpdateDialogs.createMarketUpdateDialog(this, new OpenMarketListener(this, this),
				new SkipMarketUpdateListener(this, this));
	}

	/**
	 * Starts the main activity ({@link EgcfFragmentActivity}) and finishes this activity.
	 */
	private void openMainScreen() {
		Intent i = new Intent(getApplicationContext(), EgcfFragmentActivity.class);
		i.putExtra("fade_in_center", "fade_in_center");
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.fade_in_center, R.anim.slide_middle_to_bottom);
	}

	/**
	 * Called to start the main activity. If less than the splash screen timeout has passed since start, sleeps for
	 * the timeout first, then opens the mainscreen.
	 */
	final void proceed() {
		// exiting is set by onPauseCleanup once this activity finishes itself, so a late callback
		// cannot open the main screen after that.
		if (exiting) {
			return;
		}
		finishRequested = false;
        long endTime = System.currentTimeMillis();
        // A callback 600 ms after initUi gives diff 600, so the sleep lasts 1400 ms; at 2000 ms or
        // later there is no sleep.
        long diff = endTime - startTime;

		// If less than 2000 ms have passed, this sleeps the remainder on the calling thread.
		if (diff < 2000L) {
			try {
				Thread.sleep(2000L - diff);
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}

		hideProgress();
		// wakeLock is assigned in onStart, so proceed assumes onStart has run; the isHeld check
		// skips a lock already released on pause.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		openMainScreen();
	}
	
	/**
	 * Closes the download progress (dialog 21) if it is showing.
	 */
	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Sets initial content and configures {@link ProgressBar}.
	 */
    @Override
    protected void initUi(Bundle savedInstanceState) {
        this.overridePendingTransition(R.anim.slide_bottom_to_middle, R.anim.fade_out_center);

        // The title feature must be requested before setContentView, so the window setup comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.start);

        progressBar = (ProgressBar) findViewById(R.id.start_progressbar);

        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));

        progressBar.setVisibility(View.VISIBLE);

        updateCheckPending = false;
        pendingStart = true;
        startTime = System.currentTimeMillis();
        currentDownload = null;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Diagonal in inches from pixels over dots per inch on each axis: 1080 px at 400 dpi
            // is 2.7 and 1920 px at 400 dpi is 4.8, and the square root of 2.7 squared plus 4.8
            // squared is about 5.51.
            double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
            double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            EyeGuideCFApp.getInstance().setDisplayScale((float) screenInches);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /*
     * @see
     * de.teldatix.android.eyeguidecf.update.UpdateCallback#onPackProgress(de.
     * teldatix.android .eyeguidecf.update.PackageInfo,
     * de.teldatix.android.eyeguidecf.update.UpdateStage, int, int)
     */
    @Override
    public void onPackProgress(final PackageInfo packInfo, UpdateStage phase, int total, int current) {
        // INIT progress goes to the UI thread through ProgressUpdater. The other stages update
        // progressDialog only once dialog 21 exists and are dropped before that.
        if (phase == UpdateStage.INIT) {
            runOnUiThread(new ProgressUpdater(this, current));
        } else if (progressDialog != null) {
            // The same pack and stage advance the bar. A new pack or stage resets the message and
            // total, so each stage of each pack gets its own range.
            if (packInfo.equals(currentDownload) && currentPhase == phase) {
                progressDialog.updateProgress(current);
            } else {
                currentDownload = packInfo;
                currentPhase = phase;
                progressDialog.setMessageAndTotal(getPhaseText(packInfo, phase), total);
            }
        }
    }

    /*
     * @see
     * de.teldatix.android.eyeguidecf.update.UpdateCallback#onPacksLoaded(java
     * .lang.String, java.util.List)
     */
    @Override
    public void onPacksLoaded(String message, List packageInfos) {
        // Records the check time in milliseconds whether or not updates were found; onStart later
        // compares against it through the refresh policy.
        EyeGuideCFApp.getInstance().setPref("lastUpdateCheck", Long.toString(System.currentTimeMillis()));
        if (packageInfos != null && packageInfos.size() > 0) {
            this.updateMessage = message;
            this.updateList = packageInfos;
            showDialog(19);
        } else {
            proceed();
        }
    }

    /*
     * @see de.teldatix.android.eyeguidecf.activities.BaseActivity#createDialog(int)
     */
    @Override
    protected Dialog createDialog(int id) {
        // Ids are 18 for the first-launch notice, 19 for the update prompt, 20 for the market
        // update prompt and 21 for download progress; any other id goes to BaseActivity.
        Dialog dialog = null;

        switch (id) {
            case 18:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(R.string.first_start_notice);
                dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                break;
            case 19:
                dialog = createUpdateDialog(updateMessage, updateList);

                break;
            case 20:
                dialog = createMarketUpdateDialog();

                break;
            case 21:
                // Kept in progressDialog so onPackProgress and hideProgress can reach the dialog
                // after it is created.
                progressDialog = new UpdateProgressDialog(this);
                dialog = progressDialog;

                break;
            default:
                dialog = super.createDialog(id);

                break;
        }
        return dialog;
    }

    /* (non-Javadoc)
     * @see de.teldatix.android.eyeguidecf.activities.BaseActivity#keepsScreenOn()
     */
    protected boolean keepsScreenOn() {
        return false;
    }

    /* (non-Javadoc)
     * @see de.teldatix.android.eyeguidecf.activities.BaseActivity#usesToolbar()
     */
    protected boolean usesToolbar() {
        return false;
    }

    /*
     * @see
     * de.teldatix.android.eyeguidecf.update.UpdateCallback#onInitError(java
     * .lang. Exception)
     */
    @Override
    public void onInitError(Exception exception) {
        // An init failure ends the activity without opening the main screen.
        AppLogger.logClassError(StartActivity.class, exception);
        finish();
    }

    /*
     * @see
     * de.teldatix.android.eyeguidecf.update.UpdateCallback#onCheckError(java
     * .lang .Exception)
     */
    @Override
    public void onCheckError(Exception exception) {
        AppLogger.logClassError(StartActivity.class, exception);
        proceed();
    }

    /*
     * @see
     * de.teldatix.android.eyeguidecf.update.UpdateCallback#onUpdateError(java
     * .lang .Exception)
     */
    @Override
    public void onUpdateError(Exception exception) {
        hideProgress();
        AppLogger.logClassError(StartActivity.class, exception);
        Toast.makeText(getApplicationContext(), R.string.update_failed_text, Toast.LENGTH_SHORT).show();
        proceed();
    }

    /*
     * @see
     * de.teldatix.android.eyeguidecf.update.UpdateCallback#onInitDone()
     */
    @Override
    public void onInitDone() {
        // The version check runs only when onStart found a check due and a network is available;
        // otherwise startup goes on directly.
        if (updateCheckPending && EyeGuideCFApp.getInstance().isNetworkAvailable()) {
            new AppVersionCheckTask(this, this).execute();
        } else {
            proceed();
        }
    }

    /*
     * @see
     * de.teldatix.android.eyeguidecf.update.UpdateCallback#onUpdateDone()
     */
    @Override
    public void onUpdateDone() {
        hideProgress();
        Toast.makeText(getApplicationContext(), R.string.update_successfull_text, Toast.LENGTH_SHORT).show();
        proceed();
    }

    /*
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
     * )
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FrameLayout frame = (FrameLayout) findViewById(R.id.start_frame);
        if (frame != null) {
            frame.removeAllViews();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        hideProgress();
    }

    /*
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();

        // Runs once after initUi, so coming back from the background does not repeat the notice,
        // the wake lock or the data store setup.
        if (pendingStart) {
            // check if it's the first launch, if so show the notice
            if (isFirstLaunch()) {
                showDialog(18);
            }
            // open a wake lock to keep the display "on"
            PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The dim wake lock turns the screen on when acquired and keeps it lit until proceed
            // or a pause releases it. ON_AFTER_RELEASE keeps it on a little longer after release.
            wakeLock = powerMgr.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "Screen dim Wake Lock");
            wakeLock.acquire();
            progressBar.setProgress(0);

            String policy = EyeGuideCFApp.getInstance().getPref("listUpdateInterval", null);
            // A missing policy is stored as ON_START and read back, so until the setting changes
            // every start checks for updates.
            if (policy == null) {
                EyeGuideCFApp.getInstance().setPref("listUpdateInterval", RefreshPolicy.ON_START.name());
                policy = EyeGuideCFApp.getInstance().getPref("listUpdateInterval", null);
            }
            RefreshPolicy refreshPolicy = RefreshPolicy.valueOf(policy);

            if (refreshPolicy != RefreshPolicy.NEVER) {
                String lastUpdateTime = EyeGuideCFApp.getInstance().getPrefString("lastUpdateCheck");
                // A check is due when none was recorded yet, when the policy is ON_START, or when
                // isDue returns true for the stored time; NEVER skips all of this.
                if (lastUpdateTime == null || refreshPolicy == RefreshPolicy.ON_START
                        || refreshPolicy.isDue(Long.parseLong(lastUpdateTime))) {
                    updateCheckPending = true;
                }
            }
            // Runs after updateCheckPending is decided, because onInitDone reads it; this activity
            // is passed as the callback.
            EyeGuideCFApp.getInstance().getDataStore().initialize(this);
            pendingStart = false;
        }
    }

    /*
     * @see de.teldatix.android.eyeguidecf.activities.BaseActivity#onPauseCleanup()
     */
    @Override
    protected void onPauseCleanup() {
        // When a finish was requested, marking exiting first stops a later proceed from opening
        // the main screen.
        if (finishRequested) {
            exiting = true;
            hideProgress();
            finish();
        }
        // Every pause closes the progress dialog and releases the wake lock. onStart does not
        // acquire it again because pendingStart is already false.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
