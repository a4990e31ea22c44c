package de.teldatix.android.eyeguidecf.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import de.teldatix.android.eyeguidecf.data.model.EntityKey;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment;
import de.teldatix.android.eyeguidecf.fragments.FragmentListener;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;

/**
 * Activity that delegates menu and dialog handling to menuHandler; with no handler, menus do
 * nothing and no dialogs are built. The fragment it hosts opens its links on the main screen.
 */
public abstract class DialogHostActivity extends BaseActivity implements FragmentListener {
    protected BaseFragment menuHandler;
    private boolean menuEnabled = true;
    private boolean ready = true;

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    public void openLink(Uri uri, boolean startLeft) {
        // Every URI is handled here; startLeft has no effect.
        handleUri(uri);
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    public void openLink(Uri uri, boolean startLeft, boolean fromLeft, Bundle args, String tabId) {
        // Only the URI is used; the pane, arguments and tab have no effect.
        handleUri(uri);
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected void prepareMenu(Menu menu) {
        if (this.menuHandler != null) {
            this.menuHandler.setupMenu(menu);
        }
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected void onLoadError(Exception exception) {
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected boolean handleMenuItem(MenuItem item) {
        if (this.menuHandler != null) {
            return this.menuHandler.onMenuItemSelected(item);
        }
        return false;
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected Dialog createDialog(int id) {
        if (this.menuHandler != null) {
            return this.menuHandler.createDialog(id);
        }
        // With no handler, no dialog is built for any id.
        return null;
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected boolean shouldShowMenu() {
        return this.menuEnabled;
    }

    protected boolean isSplashShown() {
        // This activity never shows a splash.
        return false;
    }

    /**
     * Opens a URI that a hosted fragment asks for on the main screen.
     */
    protected void handleUri(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri, this, EgcfFragmentActivity.class));
    }

    @Override
    public void openLinkWithTracking(Uri uri, boolean startLeft, boolean fromLeft) {
        handleUri(uri);
    }

    @Override
    public void openLinkFull(Uri uri, boolean startLeft, boolean fromLeft, Bundle args, String tabId) {
        handleUri(uri);
    }

    @Override
    public void openUrl(String url, boolean isPrimary) {
        if (!TextUtils.isEmpty(url)) {
            CalendarUtils.openCalendarLink(url, this);
        }
    }

    @Override
    public void setActionTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean isAtRoot() {
        return false;
    }

    @Override
    public boolean canGoBack() {
        finish();
        return true;
    }

    @Override
    public int getPosition() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    // One pane, no tabs: no list state, pages, back stack, loading state or menu items of its own.
    @Override
    public void openParcelable(Parcelable item) {
    }

    @Override
    public void addPage(EntityKey pageRequest) {
    }

    @Override
    public void removePage(EntityKey pageRequest) {
    }

    @Override
    public void clearBackStack() {
    }

    @Override
    public void setLoading(boolean loading, Bundle bundle) {
    }

    @Override
    public void showItem(UniqueItem item) {
    }

    @Override // android.app.Activity
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (this.menuHandler != null) {
            this.menuHandler.onPrepareDialog(id, dialog);
        }
    }
}
