package de.teldatix.android.eyeguidecf.activities;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.teldatix.android.eyeguidecf.fragments.BaseFragment;

/**
 * Activity that delegates menu and dialog handling to menuHandler; with no handler, menus do
 * nothing and no dialogs are built.
 */
public abstract class DialogHostActivity extends BaseActivity {
    protected BaseFragment menuHandler;
    private boolean menuEnabled = true;
    private boolean ready = true;

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    public void openUri(Uri uri, boolean switchTab) {
        // Every URI is handled here; switchTab has no effect.
        handleUri(uri);
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    public void openUri(Uri uri, boolean switchTab, boolean clearStack, Bundle extras, String entrySwipeActivity) {
        // Stack, extras and swipe arguments have no effect; only the URI is used.
        handleUri(uri);
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected void setupMenu(Menu menu) {
        if (this.menuHandler != null) {
            this.menuHandler.setupMenu(menu);
        }
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected void onError(Exception exception) {
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected boolean onMenuItemSelected(MenuItem item) {
        if (this.menuHandler != null) {
            return this.menuHandler.onMenuItemSelected(item);
        }
        return false;
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected Dialog buildDialog(int id) {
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

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected boolean isSplashShown() {
        // This activity never shows a splash.
        return false;
    }

    @Override // de.teldatix.android.eyeguidecf.activities.BaseActivity
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (this.menuHandler != null) {
            this.menuHandler.onPrepareDialog(id, dialog);
        }
    }
}
