/*
 * Tests start-up from the launcher through the update check to the main screen, against a local
 * server that serves a temporary folder. Before each test a data pack is zipped into that folder;
 * each test starts the server, launches with a chosen dialog answer and then checks the stored
 * DATABASE pack version, the update-check prefs and the dialogs shown. The installed version is 1
 * and becomes 2 once the served pack is applied. AppTest stops the server and releases the app's
 * singletons after each test.
 */
package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.update.PackType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

public class StartUpTest extends AppTest {

    /**
     * A fresh folder for each test, used as the server's root, so files written by one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private SharedPreferences prefs;

    @Before
    public void offerDataPack() throws Exception {
        prefs = EyeGuideCFApp.getInstance().getPrefs();
        // The pack holds one SQL file that adds the company row with persistent id 7; the first
        // test reads that row back to prove the pack was applied.
        zip(new File(serverFolder.getRoot(), "packs/bau2015/2/abau2015_data_1_2.zip"),
                "en/update.sql", "INSERT INTO FIRMEN (ID, PERSISTENTE_ID, NAME) VALUES (7, 7, 'Update GmbH');\n");
    }

    private long installedDataVersion() {
        return EyeGuideCFApp.getInstance().getDataStore().getStoredVersion(PackType.DATABASE);
    }

    /**
     * Searches every dialog shown during the test, not only the latest, since a later dialog may
     * have followed the one asked about.
     */
    private boolean shown(int message) {
        String text = EyeGuideCFApp.getInstance().getString(message);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launcherInstallsPacksAppliesOfferedUpdateAndShowsMainScreen() throws Exception {
        // The server has to be up before launch, since the update check runs during start-up.
        startServer(serverFolder.getRoot());

        Activity main = StartApp.launch(AlertDialog.BUTTON_POSITIVE);

        assertTrue(main instanceof EgcfFragmentActivity);
        assertEquals(2, installedDataVersion());
        assertEquals("Update GmbH", ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("7").getName());
        // A page under web root 1/en shows the web pack was installed as well.
        assertTrue(new File(FileStorage.INSTANCE.getWebRoot(), "1/en/ihome.html").isFile());
    }

    @Test
    public void returningToTheStartDuringTheUpdateCheckStartsOnce() throws Exception {
        startServer(serverFolder.getRoot());
        // StartActivity is built directly so the controller can drive its lifecycle while the
        // check runs.
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        // The wake lock taken for the running check; the assertSame below shows the
        // leave-and-return cycle created no new wake lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        start.pause().stop().restart().start().resume();

        assertSame(lock, ShadowPowerManager.getLatestWakeLock());
        assertTrue(StartApp.follow(start.get(), EgcfFragmentActivity.class, AlertDialog.BUTTON_POSITIVE) instanceof EgcfFragmentActivity);
        assertEquals(2, installedDataVersion());
    }

    @Test
    public void declinedOfferKeepsInstalledPack() throws Exception {
        startServer(serverFolder.getRoot());

        // Declining keeps version 1, yet lastUpdateCheck is still stored, so a declined offer
        // counts as a finished check.
        assertTrue(StartApp.launch(AlertDialog.BUTTON_NEGATIVE) instanceof EgcfFragmentActivity);
        assertEquals(1, installedDataVersion());
        assertTrue(prefs.contains("lastUpdateCheck"));
    }

    @Test
    public void failedUpdateCheckGoesOnToMainScreen() throws Exception {
        startServer(serverFolder.getRoot());
        // The kcheck_url pref replaces the check URL; this path is one the server does not serve,
        // so the check fails.
        prefs.edit().putString("kcheck_url", "http://127.0.0.1:" + PORT + "/no-such-check").commit();

        assertTrue(StartApp.launch(AlertDialog.BUTTON_POSITIVE) instanceof EgcfFragmentActivity);
        assertEquals(1, installedDataVersion());
        assertNull(prefs.getString("lastUpdateCheck", null));
    }

    @Test
    public void noUpdateCheckBeforeRefreshPolicyIsDue() throws Exception {
        startServer(serverFolder.getRoot());
        String lastCheck = Long.toString(System.currentTimeMillis());
        // A DAILY interval with a check stored just now means no check is due on this launch.
        prefs.edit().putString("listUpdateInterval", "DAILY").putString("lastUpdateCheck", lastCheck).commit();

        assertTrue(StartApp.launch(AlertDialog.BUTTON_POSITIVE) instanceof EgcfFragmentActivity);
        assertEquals(1, installedDataVersion());
        // The timestamp is unchanged, so no check ran and nothing overwrote it.
        assertEquals(lastCheck, prefs.getString("lastUpdateCheck", null));
    }

    @Test
    public void newerAppInStoreShowsStorePrompt() throws Exception {
        // The store version the server answers with; the test expects the app to treat it as newer
        // than itself.
        write(new File(serverFolder.getRoot(), "appversion/abau2015"), "2.0");
        startServer(serverFolder.getRoot());

        // The negative answer declines the store prompt, so start-up goes on to the main screen.
        assertTrue(StartApp.launch(AlertDialog.BUTTON_NEGATIVE) instanceof EgcfFragmentActivity);
        assertTrue(shown(R.string.market_update_dialog_message));
    }
}
