package de.teldatix.android.eyeguidecf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.TabHost;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The start: runs the app as a user starts it, under Robolectric as its host. It mounts external
 * storage, starts the manifest's launcher activity, lets the app's tasks run (answering "yes" to a
 * dialog that asks, as a user would) until the main screen shows, and prints what it shows.
 * With the stand-in server of the README running, the app checks and applies its update packs.
 * Run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Dialogs are answered with the positive button, as a user who agrees would.
        Activity main = launch(AlertDialog.BUTTON_POSITIVE);
        TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
        StringBuilder tabNames = new StringBuilder();
        // Robolectric's TabHost keeps the tabs in its shadow instead of the TabWidget.
        for (TabHost.TabSpec tab : (List<TabHost.TabSpec>) ReflectionHelpers.getField(shadowOf(tabs), "tabSpecs")) {
            // Each tab's label is read from its indicator view.
            tabNames.append(' ').append(((TextView) shadowOf(tab).getIndicatorAsView().findViewById(R.id.tab_indicator_text)).getText());
        }
        Fragment page = ((EgcfFragmentActivity) main).getLeftFragment();
        System.out.println("main screen: " + main.getClass().getSimpleName());
        System.out.println("tabs:" + tabNames + " (current: " + tabs.getCurrentTabTag() + ")");
        // The action bar title when there is an action bar, else the activity title.
        System.out.println("title: " + (main.getActionBar() != null ? main.getActionBar().getTitle() : main.getTitle()));
        System.out.println("page: " + (page != null ? page.getClass().getSimpleName() + " " + page.getArguments().getString("uri") : "none"));
    }

    /**
     * Mounts external storage, starts the launcher activity and follows it to the main screen,
     * answering dialogs with the given button (0: none).
     */
    public static Activity launch(int answer) throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent of the manifest; its component names the class to build.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, resume and visible.
        return follow(Robolectric.buildActivity(activityClass(launcher), launcher).setup().get(), EgcfFragmentActivity.class, answer);
    }

    /**
     * Runs the main looper while background tasks finish; an activity started by the current one
     * is started in turn, until one of the wanted class shows. A dialog that shows the answer
     * button gets it pressed.
     */
    public static Activity follow(Activity current, Class<?> wanted, int answer) throws InterruptedException {
        // 60 s in all for the app's start tasks.
        long end = System.currentTimeMillis() + 60000;
        // The last dialog clicked, so a dialog still showing is not answered twice.
        Dialog answered = null;
        while (!wanted.isInstance(current)) {
            // Idled first, so tasks that finished post their results before the started activity
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next != null) {
                // Only the newest started activity is followed from here on.
                current = Robolectric.buildActivity(activityClass(next), next).setup().get();
            } else if (answer != 0 && dialog instanceof AlertDialog && dialog.isShowing() && dialog != answered
                    && ((AlertDialog) dialog).getButton(answer).getVisibility() == View.VISIBLE) {
                // A dialog without a visible answer button is left alone.
                answered = dialog;
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage() + " -> "
                        + ((AlertDialog) dialog).getButton(answer).getText());
                ((AlertDialog) dialog).getButton(answer).performClick();
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + wanted.getSimpleName() + " after 60 s; showing " + current);
            } else {
                // Gives background threads time to progress between idles.
                Thread.sleep(20);
            }
        }
        // One more idle, so work the wanted screen posted has run before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name a component, as the launcher intent and explicit intents do.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
