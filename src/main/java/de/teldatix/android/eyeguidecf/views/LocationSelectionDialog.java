/*
 * Shows three wheels for hall, category and stand, fed from database cursors, so the user can pick
 * a stand. When a scroll ends on the hall or category wheel, a changed flag is set and
 * reloadWheels is called. reloadWheels starts at most one of CatLoadTask, StandLoadTask and
 * StandSelectTask, in that order of priority. Each task clears its slot and calls reloadWheels
 * when it ends, so the loads chain from hall to stand to selection. restoreLastLocation starts the
 * same chain with restoring set. The layout and buttons are attached only in buildDialog.
 */
package de.teldatix.android.eyeguidecf.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.adapter.CursorWheelAdapter;
import de.teldatix.android.eyeguidecf.adapter.StandMode;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.Hall;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class LocationSelectionDialog extends AlertDialog implements OnWheelScrollListener {

    /**
     * Cursor bound to standAdapter; StandLoadTask replaces it under lock.
     */
    Cursor catCursor;

    private Context context;

    /**
     * Location cursor
     */
    private Cursor hallCursor;
    /**
     * Cursor bound to catAdapter; CatLoadTask replaces it under lock.
     */
    Cursor standCursor;


    /**
     * Layout
     */
    private View layout;

    WheelView hallWheel;
    WheelView standWheel;
    WheelView catWheel;

    CursorWheelAdapter hallAdapter;
    CursorWheelAdapter standAdapter;
    CursorWheelAdapter catAdapter;

    /**
     * The running task for each stage, or null. A non-null slot makes reloadWheels cancel that
     * task instead of starting another.
     */
    AsyncTask hallTask;
    AsyncTask standTask;
    AsyncTask catTask;

    BaseActivity listener;

    /**
     * A set flag asks reloadWheels to run the matching stage. The flag is cleared only when that
     * stage's task is started.
     */
    private volatile boolean hallChanged;

    /**
     * Held by CatLoadTask and StandLoadTask while they close and replace cursors.
     */
    final Object lock = new Object();

    volatile boolean standChanged;
    volatile boolean catChanged;

    /**
     * Set by restoreLastLocation and cleared when StandSelectTask ends. While set, the tasks move
     * the wheels to lastLocation, and StandLoadTask sets catChanged to continue the chain.
     */
    volatile boolean restoring;

    Hall lastLocation;

    Bundle extras;

    /**
     * Releases adapters before closing cursors so the wheels stop reading them; without a hall,
     * standCursor and catCursor are null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hallWheel.setViewAdapter(null);
        standWheel.setViewAdapter(null);
        catWheel.setViewAdapter(null);
        hallCursor.close();
        if (standCursor != null)
            standCursor.close();
        if (catCursor != null)
            catCursor.close();
        hallAdapter.closeCursor();
        catAdapter.closeCursor();
        standAdapter.closeCursor();
    }

    public LocationSelectionDialog(Context ctx, Bundle bundle, BaseActivity l) {
        super(ctx);
        this.extras = bundle;
        context = ctx;
        listener = l;
        initViews();
    }



    private void initViews() {
        layout = getLayoutInflater().inflate(R.layout.dialog_location_selection, null);

        // init views
        hallWheel = (WheelView) layout.findViewById(R.id.hall);
        standWheel = (WheelView) layout
                .findViewById(R.id.stand);
        catWheel = (WheelView) layout.findViewById(R.id.cat);

        // The hall adapter shows the "HALLE" column; the other two show "NAME".
        hallAdapter = new CursorWheelAdapter(getContext(), "HALLE");
        standAdapter = new CursorWheelAdapter(getContext(), "NAME");
        catAdapter = new CursorWheelAdapter(getContext(), "NAME");

        // The category wheel is hidden but still gets the stand list, and its scroll listener
        // still sets standChanged.
        catWheel.setVisibility(View.GONE);

        standAdapter.setMode(StandMode.STAND_POSTFIX);
        catAdapter.setMode(StandMode.STAND_PREFIX);

        hallCursor = ContentDatabaseManager.INSTANCE.getHalls();


        hallAdapter.setCursor(hallCursor);

        hallWheel.setViewAdapter(hallAdapter);
        standWheel.setViewAdapter(standAdapter);
        catWheel.setViewAdapter(catAdapter);

        hallWheel.addScrollingListener(this);
        catWheel.addScrollingListener(this);
        String cat = null;
        // The first hall is selected and both lower wheels are filled with its stands
        // synchronously, so the dialog opens populated before any task runs. With no halls, both
        // stand cursors stay null.
        if (hallAdapter.getItemsCount() > 0) {
            hallWheel.setCurrentItem(0);
            cat = hallAdapter.getItemText(hallWheel.getCurrentItem());

            standCursor = ContentDatabaseManager.INSTANCE.getStandsByHall(cat);
            catAdapter.setCursor(standCursor);
            catWheel.invalidateWheel(true);
            if (catAdapter.getItemsCount() > 0) {
            }
            standAdapter.closeCursor();
            if (!TextUtils.isEmpty("")) {
                catCursor = ContentDatabaseManager.INSTANCE.getStandsByHallAndName(cat, "");
                standAdapter.setCursor(catCursor);
            } else {
                catCursor = ContentDatabaseManager.INSTANCE.getStandsByHall(cat);
                standAdapter.setCursor(catCursor);
            }
            standWheel.invalidateWheel(true);
            if (standAdapter.getItemsCount() > 0) {
                standWheel.setCurrentItem(0);
            }
        }


    }

    /**
     * Puts back adapters that onStop cleared, so a dialog that was stopped and shown again can
     * still restore a location.
     */
    private void refreshAdapters() {
        if (hallWheel.getViewAdapter() == null && hallAdapter != null)
            hallWheel.setViewAdapter(hallAdapter);
        if (catWheel.getViewAdapter() == null && catAdapter != null)
            catWheel.setViewAdapter(catAdapter);
        if (standWheel.getViewAdapter() == null && standAdapter != null)
            standWheel.setViewAdapter(standAdapter);
    }


    /**
     * Only the highest-priority set flag is handled. If its task is still running, that task is
     * cancelled and the flag kept, so the task's onCancelled comes back here and starts a fresh
     * one. For example, scrolling the hall wheel while CatLoadTask runs cancels it, and then a new
     * CatLoadTask starts. With no flag set, all three wheels are redrawn.
     */
    synchronized final void reloadWheels() {
        if (hallChanged) {
            if (hallTask != null) {
                hallTask.cancel(false);
            } else {
                hallTask = new CatLoadTask(this);
                hallTask.execute();
                hallChanged = false;
            }
        } else {
            if (standChanged) {
                if (standTask != null) {
                    standTask.cancel(false);
                } else {
                    standTask = new StandLoadTask(this);
                    standTask.execute();
                    standChanged = false;
                }
            } else {
                if (catChanged) {
                    if (catTask != null) {
                        catTask.cancel(false);
                    } else {
                        catTask = new StandSelectTask(this);
                        catTask.execute();
                        catChanged = false;
                    }
                } else {
                    hallWheel.invalidateWheel(true);
                    catWheel.invalidateWheel(true);
                    standWheel.invalidateWheel(true);
                }
            }
        }

    }

    public LocationSelectionDialog buildDialog() {
        setView(layout);
        setTitle(context
                .getString(R.string.stand_list_wheel_text) + ":");
        // OK runs ConfirmClickListener; the negative button only dismisses.
        setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new ConfirmClickListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel_text),
                new CancelClickListener(this));

        return this;
    }

    @Override
    public void onScrollingStarted(WheelView wheelView) {

    }

    /**
     * If no stand id is saved, or it resolves to no stand, nothing is restored. Otherwise the hall
     * stage starts with restoring set.
     */
    public void restoreLastLocation() {
        String standId = EyeGuideCFApp.getInstance().getPrefString("lastLocation");
        refreshAdapters();

        if (!TextUtils.isEmpty(standId)) {
            lastLocation = ContentDatabaseManager.INSTANCE.getStandById(standId);
            if (lastLocation != null) {
                restoring = true;
                hallChanged = true;
                reloadWheels();
            }
        }

    }

    @Override
    public void onScrollingFinished(WheelView wheelView) {
        // Only the hall and category wheels have this listener, so scrolling the stand wheel
        // starts no load.
        if (wheelView.equals(hallWheel)) {
            hallChanged = true;
            reloadWheels();
        } else if (wheelView.equals(catWheel)) {
            standChanged = true;
            reloadWheels();
        }
    }

}
