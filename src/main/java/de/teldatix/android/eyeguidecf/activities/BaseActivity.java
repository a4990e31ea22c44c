/*
 * Base for the app's screens. onCreate picks the enter animation from intent extras, records
 * display metrics and a start time, and registers a media receiver while the app holds no current
 * activity. It then checks storage before calling the subclass's initUi, and any failure there
 * ends in the error dialog. onResume may start a BackgroundWorkTask preload, optionally under the
 * loading dialog; onPause cancels it and closes the content database. Every dialog is built in
 * onCreateDialog, which records its id and instance so dismissDialog can remove it, and openUri
 * and the Back key share a stack of URI strings held on the app.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.CallbackQueue;
import de.teldatix.android.eyeguidecf.util.DialogFactory;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.util.UriRouter;
import de.teldatix.android.eyeguidecf.views.LocationSelectionDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Stack;
import java.util.UUID;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener
{
	private final boolean ready = false;
	protected ActionBar actionBar;
	protected UUID sessionId;
	/**
	 * Created in onCreate; every callback still queued on it is cancelled in onStop.
	 */
	protected CallbackQueue tracker;
	protected ConnectivityManager connectivityManager;
	private String title;
	private DisplayMetrics displayMetrics;
	/**
	 * Id of the dialog onCreateDialog last built, or -1 when none; finishPreload and
	 * onFragmentStateChanged compare against it before dismissing.
	 */
	private int dialogId;
	/**
	 * Dialog last returned by onCreateDialog; dismissDialog does nothing while it is null.
	 */
	private Dialog currentDialog;
	/**
	 * Preload started in onResume and cleared by finishPreload or onPreloadFailed; onPause cancels
	 * it while it is set.
	 */
	private BackgroundWorkTask preloadTask;

	public static Boolean tabletFlag = null;

	void onPreloadFailed(Exception ex)
	{
		// The loading dialog goes first so that dialog 2 below becomes the recorded current
		// dialog.
		dismissDialog();
		AppLogger.logError(this.getClass().toString() + " Preload task failed",
				ex);

		try
		{
			preloadTask = null;
			// Subclass error hook; anything it throws is only logged, so the error dialog still
			// appears.
			onLoadError(ex);
		}
		catch (Exception someException)
		{
			AppLogger.logClassError(getClass(), someException);
		}

		// Error dialog: it cannot be cancelled and its only button quits through
		// FinishClickListener.
		showDialog(2);
	}

	// /////////////////////////////////////
	// media card
	private final IntentFilter mediaFilter = new IntentFilter();

	private void registerMediaActions()
	{
		mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	}

	/**
	 * Registers the media receiver at most once. It only registers while no activity has been
	 * stored on the app.
	 */
	private void setupStorageReceiver()
	{
		if (EyeGuideCFApp.getInstance().getCurrentActivity() == null)
		{
			registerMediaActions();
			final MediaStateReceiver receiver = new MediaStateReceiver(this);
			// Registered on the application context, so the receiver is tied to the app rather
			// than to this activity's lifecycle.
			getApplicationContext().registerReceiver(receiver, mediaFilter);
			// Storing this activity makes later screens skip registration, so the receiver is
			// added at most once.
			EyeGuideCFApp.getInstance().setCurrentActivity(this);
		}
	}

	/**
	 * Completes a preload: clears the task, runs the subclass's onPreloadBackground on the calling
	 * thread with errors only logged, and then closes the loading, error or storage dialog if one
	 * of those is current.
	 */
	void finishPreload()
	{
		preloadTask = null;
		try
		{
			onPreloadBackground();
		}
		catch (Exception ex)
		{
			AppLogger.logClassError(getClass(), ex);
		}

		// Other dialogs, such as an ad or a location chooser, stay open when a preload completes.
		switch (dialogId)
		{
			case 1:
			case 2:
			case 3:
				dismissDialog();
				break;
		}

	}

	public static synchronized void clearCallback() {
		// Synchronized on the class, so concurrent callers clear the page timer one at a time.
		EyeGuideCFApp.getInstance().setPageTimer(null);
	}

	protected final Intent createIntentForUri(Context appContext, Uri uri) {
		return UriRouter.createIntent(appContext, uri);
	}

	protected final void openUri(Uri uri) {
		Uri next = null, prev = null;
		// Works on a copy, so looking at the top two entries leaves the shared stack unchanged.
		Stack<String> backStack = (Stack<String>) EyeGuideCFApp.getInstance().getNavigationStack()
				.clone();
		// The top entry is the current screen and the one below it the previous screen; with fewer
		// than two entries prev stays null and a new screen always opens.
		if (backStack.size() > 1) {
			next = Uri.parse(backStack.pop());
			prev = Uri.parse(backStack.pop());
		}
		// A target matching the previous screen by authority and path, whatever its query, counts
		// as going back: with stack [A, B] and B on top, opening A finishes this screen and leaves
		// [A].
		if (prev != null && prev.getAuthority().equals(uri.getAuthority()) && prev.getPath().equals(uri.getPath())) {
			finish();
			overridePendingTransition(0, R.anim.slide_middle_to_right);
			EyeGuideCFApp.getInstance().getNavigationStack().pop();
		} else {
			Intent i = null;
			try {
				i = this.createIntentForUri(this.getApplicationContext(), uri);
			} catch (Exception ex) {
				AppLogger.logClassError(BaseActivity.class, ex);
			}
			if (i != null) {
				try {
					startActivity(i);
					// An intent carrying the start-category extra resets the history; any other
					// target is pushed so Back can pop it later.
					if (i.hasExtra(EyeGuideCFApp.getInstance().uriHostCatStart)) {
						EyeGuideCFApp.getInstance().getNavigationStack().clear();
					}
					else {
						EyeGuideCFApp.getInstance().getNavigationStack().push(uri.toString());
						AppLogger.logInfo("### uri push " + uri.toString() + " ***");
					}
				} catch (Exception ex) {
					AppLogger.logClassError(BaseActivity.class, ex);
				}
			}
		}
	}

	/**
	 * Both openLink forms do nothing in this class, so an in-app link opens nothing unless the
	 * running subclass overrides them.
	 */
	public void openLink(Uri uri, boolean startLeft)
	{

	}

	public void openLink(Uri uri, boolean startLeft, boolean fromLeft, Bundle args, String tabId)
	{

	}

	// scales the image to the given share of the screen width, at most 66dp high
	protected void loadScaledImage(ImageView view, InputStream stream, float widthFraction)
	{
		view.setAdjustViewBounds(true);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inScaled false decodes at the file's own pixel size, without density scaling, so the
		// sizes below are exact pixels.
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		opts.inDither = false;
		opts.inScaled = false;
		// The 66 dp cap in pixels, for example 198 px at density 3.
		float maxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66.0F, metrics);
		try
		{
			Bitmap picture = BitmapFactory.decodeStream(stream, null, opts);
			// Example on a 1080 px wide screen at density 3 with fraction 0.5 and a 400x200
			// picture: scale 1.35 gives 540x270, and the 198 px cap then shrinks it to 396x198,
			// keeping the aspect ratio.
			float fraction = Math.min(1.0F, Math.max(0.0F, widthFraction));
			float scale = metrics.widthPixels * fraction / picture.getWidth();
			int width = (int) (fraction * metrics.widthPixels);
			int height = (int) (picture.getHeight() * scale);
			if (width > metrics.widthPixels)
			{
				float shrink = (float) metrics.widthPixels / width;
				width = metrics.widthPixels;
				height = (int) (shrink * picture.getHeight());
			}
			if (height > maxHeight)
			{
				float shrink = maxHeight / height;
				height = (int) maxHeight;
				width = (int) (shrink * width);
			}
			Bitmap scaled = Bitmap.createScaledBitmap(picture, width, height, true);
			view.setBackgroundColor(Color.BLACK);
			view.setImageBitmap(scaled);
		}
		catch (Exception ex)
		{
			// A stream that does not decode leaves decodeStream returning null, so getWidth
			// throws; that lands here and the view keeps its old image.
			AppLogger.logException(ex);
		}
		finally
		{
			// The method owns the stream: it is closed on every path, so callers must not reuse
			// it.
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception ex)
				{
					AppLogger.logException(ex);
				}
			}
		}
	}


	////////////////////////////////////
	// menu handling


	protected boolean handleMenuItem(MenuItem item)
	{
		// False tells onOptionsItemSelected the item was not handled, and that result is returned
		// for it.
		return false;
	}

	protected void prepareMenu(Menu menu)
	{

	}


    //////////////////////////////////////
	// base for implementation

	protected abstract void initUi(Bundle savedInstanceState);

	protected void openUrl(String url)
	{
		String baseUrl = "http://";

		if (url.startsWith("http://") || url.startsWith("https://"))
			baseUrl = "";

		Intent i = null;
		try
		{
			Analytics.getInstance().trackLink(
					EyeGuideCFApp.getInstance().getApplicationContext(), url, "");
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + url));
		}
		catch (Exception ex)
		{
			// A tracking or parsing failure is only logged, and then no activity is started.
			AppLogger.logException(ex);
		}

		if (i != null)
			startActivity(i);
	}

	protected boolean shouldPreload()
	{
		// Subclass hooks; by default there is no preload and no loading dialog, and each callback
		// does nothing.
		return false;
	}

	protected boolean shouldShowLoading()
	{
		return false;
	}

	/**
	 * Called by finishPreload once the preload has finished.
	 */
	protected void onPreloadBackground()
	{

	}

	protected void onPreloadStart()
	{

	}

	protected void onPreloadCancel()
	{

	}

	/**
	 * Runs in onPause after the preload is cancelled and before the content database closes.
	 */
	protected void onPauseCleanup()
	{

	}

	/**
	 * Called by onPreloadFailed with the exception that ended the preload or setup.
	 */
	protected void onLoadError(Exception ex)
	{

	}



	/**
	 * Builds dialogs for ids that onCreateDialog does not handle itself; null means no dialog and
	 * resets dialogId to -1.
	 */
	protected Dialog createDialog(int id)
	{
		return null;
	}

	public final synchronized void dismissDialog()
	{
		if (currentDialog != null)
		{
			currentDialog.dismiss();
			// Removing the managed dialog makes the next showDialog with this id build a fresh one
			// instead of reusing the cached instance.
			removeDialog(dialogId);
			currentDialog = null;
			dialogId = -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the tagging menu item in onOptionsItemSelected.
		switch (requestCode)
		{
			case 1: // tagging
				if (resultCode != RESULT_OK)
					return;

				if (data != null && data.hasExtra("uri"))
				{
					Bundle extra = data.getExtras();
					String uri = extra.getString("uri");

					if (uri.startsWith("http:"))
						openUrl(uri);
					else
						showDialog(17);
				}
				break;
		}
	}

	@Override
	public void onClick(View v)
	{

	}

	protected void onSetup()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Extras select the transition: "slideOut" slides in from the left, "slideOutRight" slides
		// the old screen out to the left, and anything else slides in from the right.
		if (getIntent().hasExtra("slideOut"))
		{
			overridePendingTransition(R.anim.slide_left_to_middle,
					R.anim.no_fade_center);
		}
		else
			if (getIntent().hasExtra("slideOutRight"))
			{
				overridePendingTransition(R.anim.no_fade_center,
						R.anim.slide_middle_to_left);
			}
			else
			{
				overridePendingTransition(R.anim.slide_right_to_middle,
						R.anim.no_fade_center);
			}

		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		sessionId = UUID.randomUUID();
		displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		EyeGuideCFApp.getInstance().setDisplayMetrics(displayMetrics);
		// Same start-time preference that onUserAction refreshes on each dialog action.
		EyeGuideCFApp.getInstance().setPref("startTime", Long.toString(System.currentTimeMillis()));
		
		Intent intent = getIntent();

		String title = "";
		// Without a data URI the title stays empty; with one it is the title query parameter or,
		// when that is missing, the app name.
		if (intent != null && intent.getData() != null)
		{
			Uri uri = intent.getData();
			title = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamTitle);

			if (title == null)
			{
				title = getString(R.string.app_name);
			}
		}

		tracker = new CallbackQueue();
		preloadTask = null;

		// Registers the media receiver before the storage check, so removal events are caught even
		// when storage is unavailable.
		setupStorageReceiver();
		dialogId = -1;

		FileStorage.INSTANCE.updateStorageState();
		// Unready storage shows only dialog 3, whose quit button uses KillProcessClickListener,
		// and initUi never runs.
		if (!FileStorage.INSTANCE.isStorageReady())
		{
			AppLogger.logInfo("SDCard not fully accessible");
			showDialog(3);
		} else {
			try
			{
				initUi(savedInstanceState);
				// Stored only once initUi has succeeded.
				this.title = title;
				actionBar = getActionBar();

				ImageView logo = (ImageView) findViewById(android.R.id.home);
				if (logo != null)
					logo.setPadding(0, 0, 20, 0);
			}
			catch (Exception ex)
			{
				AppLogger.logError("initializeUI failed", ex);
				onPreloadFailed(ex);
				currentDialog = null;
				return;
			}

			try
			{
				// The action bar is always hidden; a failure while hiding it is ignored.
				if (actionBar != null)
					actionBar.hide();
			}
			catch (Exception ex)
			{
			}
			currentDialog = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		// Recorded before building, so a case that builds nothing still leaves its id until the
		// null check at the end.
		this.dialogId = id;
		// cases that build nothing leave the current dialog in place
		Dialog dialog = currentDialog;

		switch (id)
		{
			case 1: // loading
			{
				String message = "";
				// An empty or missing message falls back to the standard loading text; the
				// progress dialog is indeterminate.
				if (args != null)
					message = args.getString("load_dialog_message");

				if (!TextUtils.isEmpty(message))
				{
					dialog = ProgressDialog.show(this, "", message, true);
				}
				else
				{
					dialog = ProgressDialog.show(this, "",
							getString(R.string.loading_text), true);
				}
			}
			break;
			case 17: // tagging code not supported
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage(R.string.tagging_code_not_supported);
				builder.setCancelable(true);
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				dialog = alert;
			}
			break;

			case 2: // error
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// Not cancellable, so the quit button is the only way out of this dialog.
				FinishClickListener ocl = new FinishClickListener(this, BaseActivity.this);
				builder.setMessage(getString(R.string.error_message_text))
						.setPositiveButton(getString(R.string.quit_text), ocl)
						.setCancelable(false);

				dialog = builder.create();
			}
			break;

			case 3: // sd card error
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				KillProcessClickListener ocl = new KillProcessClickListener(this, BaseActivity.this);
				builder.setMessage(getString(R.string.sdcard_error_text))
						.setPositiveButton(getString(R.string.quit_text), ocl)
						.setCancelable(false);

				dialog = builder.create();
			}
			break;

			case 13: // open uri
			{
				String url = args.getString("uri");
				if (url == null || url.equals(""))
					break;

				// The link listener gets the application context for tracking, while the No button
				// just dismisses through CancelClickListener.
				final Context appCtx = this.getApplicationContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.open_website) + " " + url)
						.setPositiveButton(getString(R.string.yes_text),
								new OpenLinkClickListener(this, url, appCtx)).setNegativeButton(
								getString(R.string.no_text),
								new CancelClickListener(this));
				dialog = builder.create();
			}
			break;

			case 15: // location selection
				dialog = new LocationSelectionDialog(this, args, this)
						.buildDialog();
				// Built again for each opening: its mode comes with the args, and it closes its
				// cursors when it stops.
				dialog.setOnDismissListener(new RemoveDialogListener(this, 15));
				break;

			case 14: // popup ad
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				View v = inflater.inflate(R.layout.dialog_ad, null);

				// Without a current ad file no dialog is built and null is returned.
				File ad = EyeGuideCFApp.getInstance().getPageTimer().getCurrentFile();
				if (ad != null)
				{
					ImageView img = (ImageView) v.findViewById(R.id.ad_dialog_image);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inInputShareable = true;
					opts.inPurgeable = true;
					opts.inDither = false;
					Bitmap picture = BitmapFactory.decodeFile(ad.getAbsolutePath(), opts);
					// An ad file that is no image shows no dialog either.
					if (picture == null)
						return null;
					img.setImageBitmap(picture);
					img.setOnClickListener(new BackClickListener(this));

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					int width=picture.getWidth();
					int height=picture.getHeight();
					// The view takes the bitmap's own pixel size only when both sides exceed 1 px;
					// otherwise it wraps its content.
					if (width>1 && height>1) {
						lp.height = height;
						lp.width = width;
						v.setLayoutParams(lp);
					}

					Dialog d = new Dialog(this, R.style.ThemeDialogCustom);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.setContentView(v);
					d.setCancelable(true);
					d.setCanceledOnTouchOutside(true);
					d.setOnCancelListener(new CancelListener(this));
					d.setOnDismissListener(new DismissListener(this));
					d.setOnShowListener(new ShowListener(this));
					dialog = d;
				}
				else
					return null;
				break;
			}

			case 16: // toilet finder
			{
				AppLogger.logInfo("show toilet finder");
				LayoutInflater inflater = LayoutInflater.from(this);
				View v = inflater.inflate(R.layout.dialog_toilet, null);

				ImageButton maleToilet = (ImageButton) v.findViewById(R.id.toilet_male);
				ImageButton femaleToilet = (ImageButton) v.findViewById(R.id.toilet_female);
				ImageButton disabledToilet = (ImageButton) v
						.findViewById(R.id.toilet_disabled);

				// Each toilet button gets its own listener holding this activity.
				maleToilet.setOnClickListener(new MaleToiletClickListener(
						this, BaseActivity.this));
				femaleToilet.setOnClickListener(new FemaleToiletClickListener(
						this, BaseActivity.this));
				disabledToilet
						.setOnClickListener(new DisabledToiletClickListener(
								this, BaseActivity.this));

				dialog = new AlertDialog.Builder(this).setView(v)
						.setCancelable(true).create();
				dialog.setTitle(getString(R.string.choose_wc));
				dialog.setCancelable(true);
			}
			break;

			case 11: // external storage
				dialog = DialogFactory.INSTANCE.createDialog(this);
				break;

			default:
				// Unknown ids go to the subclass through createDialog.
				dialog = createDialog(id);
				break;
		}

		// A null result resets the id, so dismissal checks never match a dialog that does not
		// exist.
		if (dialog == null)
			this.dialogId = -1;

		// The new dialog replaces the recorded one without dismissing it.
		return (currentDialog = dialog);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Final, so every screen starts from the default menu; subclasses add to it through
		// onMenuCreated and decide through shouldShowMenu whether it is shown.
		getMenuInflater().inflate(R.layout.menu_default, menu);
		onMenuCreated(menu);
		return shouldShowMenu();
	}

	/** The options menu, once it is made. */
	protected void onMenuCreated(Menu menu)
	{

	}

	protected boolean shouldShowMenu()
	{
		return true;
	}

	/** The popup ad (dialog 14) came up over the content. */
	protected void onContentShown()
	{

	}

	/** The popup ad went away. */
	protected void onContentHidden()
	{

	}

	/**
	 * Package-private forwarders from dialog listeners to the overridable content hooks.
	 */
	final void onDialogShown()
	{
		onContentShown();
	}

	final void onDialogDismissed()
	{
		onContentHidden();
	}

	/** The user did something on a dialog: the time of the last action is kept. */
	final void onUserAction()
	{
		EyeGuideCFApp.getInstance().setPref("startTime", Long.toString(System.currentTimeMillis()));
	}

	/**
	 * A fragment finished loading: the loading dialog it showed goes away.
	 */
	public void onFragmentStateChanged()
	{
		// Only the loading dialog is closed; an error or ad dialog stays open.
		if (dialogId == 1)
			dismissDialog();
	}

	/**
	 * The installed packs changed: the content database is closed, so the next query opens the
	 * one of the new data pack.
	 */
	public static void onDataChanged()
	{
		ContentDatabaseManager.INSTANCE.close();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The database opened by DatabaseManager is closed only here. ContentDatabaseManager is closed
		// in onPause.
		DatabaseManager.INSTANCE.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Goes back, plays the slide-out animation, and drops the top history entry pushed
				// by openUri; returning true stops the default key handling from running a second
				// time.
				super.onBackPressed();
				overridePendingTransition(0, R.anim.slide_middle_to_right);
				if (!EyeGuideCFApp.getInstance().getNavigationStack().empty())
					AppLogger.logInfo("### uri pop " + EyeGuideCFApp.getInstance().getNavigationStack().pop() + " ***");
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent = null;
		int requestCode = -1;

		// Tagging starts a scan for result code 1, handled in onActivityResult; export and the
		// toilet finder open dialogs 11 and 16; every other item goes to handleMenuItem.
		switch (item.getItemId())
		{
			case R.id.default_menu_tagging:
				intent = new Intent(Intent.ACTION_VIEW,
						IntentFactory.tagUri());
				requestCode = 1;
				break;
			case R.id.default_menu_export:
				showDialog(11);
				break;

			case R.id.default_menu_find_toilet:
				showDialog(16);
				break;

			default:
				return handleMenuItem(item);
		}

		if (intent != null)
		{
			// Only the tagging item sets a request code, so only it expects a result.
			if (requestCode > -1)
				startActivityForResult(intent, requestCode);
			else
				startActivity(intent);
		}

		return true;
	}

	@Override
	protected final void onPause()
	{
		super.onPause();

		try {
			if (preloadTask != null) {
				// Interrupts a preload that is still running; the next onResume starts a new one.
				preloadTask.cancel(true);
			}

			onPauseCleanup();
			// The content database is closed on every pause, so the next query reopens it.
			ContentDatabaseManager.INSTANCE.close();
		}
		catch (Exception ex)
		{
			// Errors are only logged so the pause still completes.
			AppLogger.logClassError(getClass(), ex);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		switch (id)
		{
			case 15:
				// Runs on every showing of dialog 15; it acts only when the built dialog is itself
				// a LocationSelectionDialog.
				if (dialog instanceof LocationSelectionDialog)
					((LocationSelectionDialog) dialog).restoreLastLocation();
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		prepareMenu(menu);
		return true;
	}

	@Override
	protected void onResume()
	{
		if (shouldPreload())
		{
			if (shouldShowLoading())
			{
				// Shown before the task starts, so dialog id 1 is current when finishPreload or
				// onFragmentStateChanged closes it.
				showDialog(1);
			}

			// A new task on every resume, since onPause cancels the previous one.
			preloadTask = new BackgroundWorkTask(this);
			preloadTask.execute((Object[]) null);
		}

		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Drops every pending callback so none runs while the screen is stopped.
		tracker.cancelAll();
	}

	public int getDialogId() {
		return dialogId;
	}

	protected boolean isTablet() {
		boolean result = false;
		final int layout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		final float scale = de.teldatix.android.eyeguidecf.EyeGuideCFApp.getInstance().getDisplayScale();

		// A known scale above 1 decides alone: 7.0 counts as a tablet and 5.0 does not.
		if (scale > 1) {
			result = scale >= 6.5;
		} else {
			// without a known scale, large and xlarge screens count as tablets
			result = (layout == Configuration.SCREENLAYOUT_SIZE_LARGE
					|| layout == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		}
		return result;
	}
}
