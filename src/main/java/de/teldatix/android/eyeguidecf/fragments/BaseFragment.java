/*
 * Base class for content fragments, which requires the host activity to implement FragmentListener
 * and to be a BaseActivity. onCreateView reads the "uri" argument into contentId, title and the
 * header and footer flags, opens contentId through the listener, and builds the view with
 * createContentView. onResume starts a PreloadTask when needsPreload() is true and registers an
 * EntityKey page with the listener. onPause and onDestroy cancel the task, call onHide and remove
 * the page again. Preload results return through onPreloadSuccess or onPreloadFailed, and both end
 * by notifying the activity.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.data.model.EntityKey;
import de.teldatix.android.eyeguidecf.image.PageTimer;

import java.util.UUID;

/**
 * Superclass for all content-displaying fragments
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Listening interface for communication with the activity
     */
    public FragmentListener listener;

    private final boolean loading =  false;

    /**
     * UUID used to identify unique content, ex. pages
     */
    protected UUID instanceId;

    /**
     * EntityKey identifying this fragments' data
     */
    protected EntityKey pageRequest;

    /**
     * Passed as the tracking flag to listener.openUrl and createRequest, and read by
     * WebLinkHandler to pick between tracked and untracked navigation.
     */
    public boolean tracked = false;
    /**
     * Set in onCreateView when the no-tracking query value parses as true or when the arguments
     * hold that key at all.
     */
    protected boolean noFooter = false;
    /**
     * Set the same way from the no-splash parameter; when true, onCreateView does not open
     * contentId.
     */
    protected boolean noHeader = false;

    /**
     * BasefragmentURI params
     */
    protected Uri uri;
    /**
     * Taken from the splash id query parameter; when it is non-empty and noHeader is false, it is
     * opened through listener.openUrl before the content view is built.
     */
    protected String contentId;
    protected String title;

    /**
     * Internal flag
     */
    protected boolean created = false;

    /**
     * Non-null from the moment onResume starts a preload until the success or failure callback
     * clears it, so pause and destroy can cancel a running task.
     */
    private PreloadTask preloadTask;

    /**
     * Static, so one value is shared by every BaseFragment instance.
     */
    protected static PageTimer pageTimer = null;

    protected Intent intent;

    /**
     * Processing for when the content ends its loading process
     */
    protected void onPreloadComplete() {
    }

    /**
     * Processing for when the fragment is to be hidden
     */
    protected void onHide() {
    }

    /**
     * Processing after content preloading fails
     */
    protected void onPreloadError(Exception ex) {
    }

    /**
     * Processing before the content is loaded
     */
    protected void preload() throws Exception {
    }

    /**
     * Prepares the dialog with the given id
     */
    public void onPrepareDialog(int id, Dialog dialog) {

    }

    /**
     * Determines if this fragment is loading content
     */
    protected abstract boolean needsPreload();

    /**
     * Prepares the content that can be loaded to the fragment
     *
     * @param inflater
     * @param container
     * @param state
     * @return the view
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle state);

    /**
     * @return whether this fragment's preloading will display a dialog
     */
    protected abstract boolean showsLoadingDialog();

    /**
     * Shows the action bar when it is hidden
     */
    protected void showSpinner() {
        // Each check guards a case: a detached fragment, an activity without an action bar, or a
        // bar that is already in the wanted state.
        if (getActivity() != null && getActivity().getActionBar() != null && !getActivity().getActionBar().isShowing())
            getActivity().getActionBar().show();
    }

    /**
     * Hides the action bar when it is showing
     */
    protected void hideSpinner() {
        if (getActivity() != null && getActivity().getActionBar() != null && getActivity().getActionBar().isShowing())
            getActivity().getActionBar().hide();
    }

    /**
     * Reads only the title parameter; a null uri or an empty title changes nothing.
     */
    protected void processUri(Uri key) {
        if (key != null) {
            String title = key.getQueryParameter(EyeGuideCFApp.getInstance().uriParamTitle);
            if (!TextUtils.isEmpty(title))
                setTitle(title);
        }
    }

    /**
     * Returns null unless the banner id parameter is non-empty; the destination may be null. For
     * "?<bannerId>=42&<bannerDest>=x" the key is EntityKey("42", "x", instanceId, tracking), so it
     * is tied to this fragment instance.
     */
    protected EntityKey createRequest(Uri key, boolean tracking) {
        EntityKey entityKey = null;
        if (key != null) {
            String bannerId = key.getQueryParameter(EyeGuideCFApp.getInstance().uriParamBannerId);
            String bannerDest = key.getQueryParameter(EyeGuideCFApp.getInstance().uriParamBannerDest);
            if (!TextUtils.isEmpty(bannerId)) {
                entityKey = new EntityKey(bannerId, bannerDest, instanceId, tracking);
            }
        }
        return entityKey;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Called when the content is shown
     */
    public void onContentShown() {
    }

    public void onContentHidden() {
    }

    /**
     * @param title the title to be assigned to the fragment
     */
    protected void setTitle(String title) {
        // listener stays null until onAttach, so earlier calls are ignored.
        if (listener != null && !TextUtils.isEmpty(title))
            listener.setActionTitle(title);
    }

    /**
     * @param menu the menu to be assigned to the fragment
     */
    public void setupMenu(Menu menu) {

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Final, so subclasses cannot skip this cleanup. The activity is notified first; any
        // exception in the cleanup is logged so that pausing still completes.
        notifyActivity();
        try {
            if (preloadTask != null)
                preloadTask.cancel(true);

            onHide();
            if (pageRequest != null)
                listener.removePage(pageRequest);
            // Clearing the key stops onDestroy from removing the same page a second time; onResume
            // builds a new key.
            pageRequest = null;
        } catch (Exception ex) {
            AppLogger.logClassError(getClass(), ex);
        }
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement FragmentListener fails at once with
        // ClassCastException.
        if (activity instanceof FragmentListener)
            listener = (FragmentListener) activity;
        else
            throw new ClassCastException(activity.toString() + " must implemenet EgcfFragmentListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on a configuration change, so onCreate, and with it
        // the UUID below, is not run again then.
        setRetainInstance(true);
        created = true;
        // A fresh random id for each created instance; createRequest embeds it in every EntityKey.
        instanceId = UUID.randomUUID();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The same cleanup as onPause; after a normal pause pageRequest is already null, so no
            // second removePage happens.
            if (preloadTask != null)
                preloadTask.cancel(true);

            onHide();
            if (pageRequest != null)
                listener.removePage(pageRequest);
            pageRequest = null;
        } catch (Exception ex) {
            AppLogger.logClassError(getClass(), ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // created is true only from onCreate until the first onStop.
        created = false;
    }

    public final synchronized void notifyActivity() {
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).onFragmentStateChanged();
    }

    public void onRefresh() {

    }

    public Dialog createDialog(int id) {
        return null;
    }

    protected void postText(Handler handler, View textView, String text) {
        // Posting a ViewTextUpdater makes the update run on the handler's thread; a null view or
        // handler is ignored.
        if (textView != null && handler != null)
            handler.post(new ViewTextUpdater(this, text, textView));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Called because onCreateView enabled the options menu with setHasOptionsMenu(true).
        setupMenu(menu);
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        setHasOptionsMenu(true);
        View contentView = null;
        if (getArguments() != null) {
            // When arguments are present, they must carry the uri string under the key "uri".
            uri = Uri.parse(getArguments().getString("uri"));
            contentId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamSplashId);
            title = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamTitle);
            // parseBoolean is true only for "true" in any letter case, so a missing parameter
            // gives false. The presence of the argument key then forces true whatever its value.
            noHeader = Boolean.parseBoolean(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamNoSplash));
            if (getArguments().containsKey(EyeGuideCFApp.getInstance().uriParamNoSplash))
                noHeader = true;
            noFooter = Boolean.parseBoolean(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamNoTracking));
            if (getArguments().containsKey(EyeGuideCFApp.getInstance().uriParamNoTracking))
                noFooter = true;
        }

        if (!TextUtils.isEmpty(contentId) && !noHeader) {
            listener.openUrl(contentId, tracked);
        }

        try {
            // If createContentView throws, the exception is logged and a null view is returned.
            contentView = createContentView(inflater, container, state);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        // Runs even when view creation failed; an empty title is ignored by setTitle.
        setTitle(title);

        return contentView;
    }

    @Override
    public void onResume() {
        if (needsPreload()) {
            if (showsLoadingDialog()) {
                // dialog id 1 is the loading dialog
                getActivity().showDialog(1);
            }
            preloadTask = new PreloadTask(this);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // SERIAL_EXECUTOR is shared by the process, so preloads of all fragments run one
                // after another.
                preloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                preloadTask.execute();
            }
        }
        // The key is rebuilt on every resume and removed again in onPause.
        pageRequest = createRequest(uri, tracked);
        if (pageRequest != null)
            listener.addPage(pageRequest);


        super.onResume();
    }

    void onPreloadSuccess() {
        // Runs on the main thread from PreloadTask.onPostExecute; the task is cleared before the
        // subclass hook, and exceptions from the hook are logged so the activity is still
        // notified.
        preloadTask = null;
        try {
            onPreloadComplete();
        } catch (Exception ex) {
            AppLogger.logClassError(getClass(), ex);
        }
        notifyActivity();
    }

    void onPreloadFailed(Exception ex) {
        // Here the activity is notified first; the error is then logged and passed to
        // onPreloadError, whose exceptions are logged too.
        notifyActivity();
        AppLogger.logError(getClass().toString() + " Preload task failed", ex);
        try {
            preloadTask = null;
            onPreloadError(ex);
        } catch (Exception tempex) {
            AppLogger.logClassError(getClass(), tempex);
        }
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }
}
