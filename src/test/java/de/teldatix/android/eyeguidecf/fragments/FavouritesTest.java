/*
 * Exercises favourites from end to end. It covers the counts on the favourites home page, the list
 * for each type and the help page for an empty type, bookmarks, reordering and removal in edit
 * mode, text and photo notes, the zip export of notes, and the favourite sync with a local server.
 * The helpers work in a chain: favouriteRows reads every row through the adapter, layout advances
 * the main looper so that views get positions before touches, and press clicks a dialog button and
 * settles. sync goes from the sync link through the confirm dialog, tagged "dialog", to the login
 * dialog, tagged "passworddialog", using press at each step. Favourites are marked by clicking a
 * title on a details page, and each click moves the item one step through its states.
 */
package de.teldatix.android.eyeguidecf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import de.teldatix.android.eyeguidecf.CatalogueTest;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.indexlist.CompanyListFragment;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/** Favourites, bookmarks, notes and photo notes, note export and favourite sync. */
public class FavouritesTest extends CatalogueTest {

    private ListView favourites() {
        return (ListView) page().getView().findViewById(R.id.generic_list_view);
    }

    private List<String> favouriteRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < favourites().getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so rows
            // outside the visible area are read too.
            View row = favourites().getAdapter().getView(i, null, favourites());
            rows.add(((android.widget.TextView) row.findViewById(R.id.genereic_list_item_text)).getText().toString());
        }
        return rows;
    }

    /** Lets the screen lay out its views, as the next frames do. */
    private static void layout() {
        // Runs main-looper work that falls within the next 100 ms, so views are laid out and have
        // positions before any touch.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the work started by the click finish before the caller looks at the result.
        settle();
    }

    /** Opens the sync from its link, confirms and logs in as a user would. */
    private void sync(String user, String password) {
        main.openLink(Uri.parse("egcf://favsync"), false);
        settle();
        // Confirming the first dialog brings up the login dialog, which is looked up by its own
        // tag.
        press((AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog login = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("passworddialog")).getDialog();
        ((EditText) login.findViewById(R.id.auth_dialog_user_et)).setText(user);
        ((EditText) login.findViewById(R.id.auth_dialog_pass_et)).setText(password);
        press(login, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void favouritesHomeShowsTheCountsPerTypeWithItsBannerAndBackground() throws Exception {
        open("egcf://dbf?pid=101");
        click(R.id.exhibitor_details_title);
        open("egcf://dbf?pid=102");
        click(R.id.exhibitor_details_title);
        // A second click moves 102 to the next state, so the two companies end up in different
        // states.
        click(R.id.exhibitor_details_title);
        open("egcf://dbp?pid=201");
        click(R.id.product_details_title);
        // With a background image set, the home page puts a BackloadImageView first in its
        // container, as checked below.
        de.teldatix.android.eyeguidecf.AppConfig.favoritesBgImage = "bg.png";

        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("favorites");
        settle();
        assertTrue(page() instanceof FavoritesHomeFragment);
        WebView home = (WebView) page().getView().findViewById(R.id.web_fragment_webview);
        // onPageFinished is called by hand; the counts are then pushed as a further load whose url
        // holds the setFavCount calls read next.
        shadowOf(home).getWebViewClient().onPageFinished(home, shadowOf(home).getLastLoadedUrl());
        String counts = shadowOf(home).getLastLoadedUrl();
        // The expected figures follow from the clicks above: two companies marked, one of them
        // twice, and one product marked once.
        assertTrue(counts, counts.contains("setFavCount('company','1','2')") && counts.contains("setFavCount('product','1','1')"));
        assertTrue(((android.view.ViewGroup) page().getView().findViewById(R.id.web_fragment_container)).getChildAt(0)
                instanceof de.teldatix.android.eyeguidecf.views.BackloadImageView);
    }

    @Test
    public void favouriteListsOpenTheirItemsAndAnEmptyTypeShowsHelp() throws Exception {
        open("egcf://dbf?pid=102");
        click(R.id.exhibitor_details_title);
        open("egcf://dbf?pid=101");
        click(R.id.exhibitor_details_title);
        open("egcf://dbp?pid=201");
        click(R.id.product_details_title);

        // Gives company ID 1 a list icon and writes a real 32x32 PNG to its logo path, so the
        // first row shows an icon.
        ContentDatabaseManager.INSTANCE.execute("UPDATE FIRMEN SET LISTENICON = 'acme.png' WHERE ID = 1");
        File logo = FileStorage.INSTANCE.getLogoFile("acme.png");
        logo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open("egcf://favorites?type=companies");
        // Acme GmbH is listed first although Beta AG was marked first.
        assertEquals(List.of("Acme GmbH", "Beta AG"), favouriteRows());
        assertEquals(View.VISIBLE, favourites().getAdapter().getView(0, null, favourites()).findViewById(R.id.genereic_list_item_icon).getVisibility());
        // Position 1 is Beta AG, so its details open with pid 102.
        favourites().performItemClick(null, 1, 1);
        settle();
        assertEquals("egcf://dbf?pid=102", pageUri());

        open("egcf://favorites?type=products");
        favourites().performItemClick(null, 0, 0);
        settle();
        assertTrue(page() instanceof CompanyListFragment);
        // Tapping the product entry opens a list page that holds the favourite product.
        assertEquals(List.of("Hammer"), rows());

        open("egcf://favorites?type=brands");
        // With no brand favourites, the help page is shown instead of a list.
        assertTrue(page() instanceof FavoritesHelpFragment);
    }

    @Test
    public void bookmarkedPageIsListedAndOpens() throws Exception {
        String page = "file://" + FileStorage.INSTANCE.getWebFilePath("index.html");
        open(page);
        WebView view = (WebView) page().getView().findViewById(R.id.web_fragment_webview);
        // The title passed to the chrome client is the name the bookmark is listed under.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Visitor information");
        menu(R.id.default_menu_add_to_favorites);

        open("egcf://favorites?type=bookmarks");
        assertEquals(List.of("Visitor information"), favouriteRows());
        favourites().performItemClick(null, 0, 0);
        settle();
        assertTrue(page() instanceof WebPageFragment);
        // Checked only as a prefix, since the reopened uri may carry more than the stored path.
        assertTrue(pageUri(), pageUri().startsWith(page));
    }

    @Test
    public void favouriteOrderIsSavedAndRemovalTakesTheItemOut() throws Exception {
        for (String pid : new String[] {"101", "102", "104"}) {
            open("egcf://dbf?pid=" + pid);
            click(R.id.exhibitor_details_title);
        }
        open("egcf://favorites?type=companies");
        // This menu item switches edit mode; it is pressed again below to leave edit mode and
        // again later to re-enter it.
        menu(R.id.default_menu_fav_settings);
        layout();
        // drag the first row's handle onto the last row
        View first = favourites().getChildAt(0);
        View handle = first.findViewById(R.id.generic_list_right_image);
        int[] at = new int[2];
        int[] list = new int[2];
        handle.getLocationInWindow(at);
        favourites().getLocationInWindow(list);
        // The touch starts at the middle of the handle, one pixel below its top, in list
        // coordinates, and ends one pixel below the top of the third row.
        float x = at[0] - list[0] + handle.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        favourites().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, at[1] - list[1] + 1, 0));
        favourites().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, favourites().getChildAt(2).getTop() + 1, 0));
        menu(R.id.default_menu_fav_settings);
        open("egcf://dbf");
        // Leaving and reopening the list shows that the new order was stored: Acme GmbH moved from
        // first to last.
        open("egcf://favorites?type=companies");
        assertEquals(List.of("Beta AG", "Zeta", "Acme GmbH"), favouriteRows());

        menu(R.id.default_menu_fav_settings);
        layout();
        // In edit mode the row icon removes the item; row 1 is Zeta, which is company 104.
        favourites().getChildAt(1).findViewById(R.id.genereic_list_item_icon).performClick();
        settle();
        assertEquals(List.of("Beta AG", "Acme GmbH"), favouriteRows());
        // Removal also resets the company's favourite status to 0.
        assertEquals(0, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("104").getStatus());
    }

    @Test
    public void noteIsSavedForItsItemAndMarksItFavourite() throws Exception {
        open("egcf://dbf?pid=101");
        menu(R.id.default_menu_add_note);
        assertTrue(page() instanceof NoteEditorFragment);
        ((EditText) page().getView().findViewById(R.id.notes_text_note_edit)).setText("Ask about prices");
        menu(R.id.default_menu_save_note);

        assertEquals("Ask about prices", DatabaseManager.INSTANCE.getNote(ItemType.COMPANY, "101"));
        // Saving a note also marks its item favourite.
        assertEquals(1, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("101").getStatus());
        open("egcf://dbf?pid=101");
        assertEquals("Ask about prices", text(R.id.notes_view));
        menu(R.id.default_menu_share);
        // Share starts a chooser whose wrapped intent is a SEND.
        assertTrue(shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT).toString().contains("SEND"));
    }

    @Test
    public void photoNoteIsKeptListedAndDeletedByLongPress() throws Exception {
        // Without the camera feature the picture note menu would have no camera to start.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        open("egcf://dbf?pid=101");
        menu(R.id.default_menu_picture_note);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The photo file is named after the route and pid, followed by fourteen digits.
        assertTrue(photo.getName().matches("dbf_101_\\d{14}\\.jpg"));
        // Writes a real JPEG to the requested output path, as a camera app would, before returning
        // RESULT_OK.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        settle();

        EyeGuideCFGallery gallery = (EyeGuideCFGallery) page().getView().findViewById(R.id.picture_notes_gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        assertEquals(1, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("101").getStatus());
        layout();
        MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, gallery.getChildAt(0).getLeft() + 1, 1, 0);
        // The gallery gets onDown before onLongPress, so the press has a position.
        gallery.onDown(press);
        gallery.onLongPress(press);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        settle();
        assertFalse(photo.exists());
        assertEquals(0, gallery.getAdapter().getCount());
        // Deleting the photo removes the file, the gallery entry and the database record of
        // picture notes.
        assertFalse(DatabaseManager.INSTANCE.hasPicNotes("101", ItemType.COMPANY));
    }

    @Test
    public void exportZipsTheNotesOfTheOneTypeThatHasThemAndOffersToSendIt() throws Exception {
        // Only a company has a note, so only the exhibitors folder shows up in the zip.
        DatabaseManager.INSTANCE.saveNote("Ask about prices", ItemType.COMPANY, "101");
        open("egcf://dbf");
        menu(R.id.default_menu_export);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        File zip = new File(Environment.getExternalStorageDirectory(), "Fair Guide.zip");
        try (ZipFile entries = new ZipFile(zip)) {
            // Entries follow "Fair Guide/<type folder>/<item name>/<item name>.txt".
            assertEquals(List.of("Fair Guide/Exhibitors/Acme GmbH/Acme GmbH.txt"),
                    Collections.list(entries.entries()).stream().map(Object::toString).toList());
        }
        // In this dialog the negative button is the one that sends the zip, through a chooser.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
    }

    @Test
    public void syncSendsTheFavouritesAndTakesTheServersFavouritesAndNotes() throws Exception {
        File server = Files.createTempDirectory("server").toFile();
        // The server accepts ann with password secret and keeps ann's favourites in
        // favorites/ann.json.
        write(new File(server, "users.txt"), "ann:secret\n");
        write(new File(server, "favorites/ann.json"), "{\"Press\":false,\"Events\":[{\"Id\":\"502\"}],\"EventNotes\":[{\"BelongsToId\":\"502\",\"Text\":\"Bring goggles\"}]}");
        startServer(server);
        open("egcf://dbf?pid=101");
        click(R.id.exhibitor_details_title);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("favorites");
        settle();

        sync("ann", "secret");
        assertEquals(main.getString(R.string.fav_sync_ok), ShadowToast.getTextOfLatestToast());
        // The upload replaced the server file and now lists the local favourite exhibitor 101.
        assertTrue(Files.readString(new File(server, "favorites/ann.json").toPath()).contains("\"Exhibitors\":[{\"Id\":\"101\"}]"));
        // Talk 502 and its note come from the server's reply.
        assertEquals(1, ContentDatabaseManager.INSTANCE.getTalkByPersistentId("502").getStatus());
        assertEquals("Bring goggles", DatabaseManager.INSTANCE.getNote(ItemType.TALK, "502"));
        assertEquals(1, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("101").getStatus());
    }

    @Test
    public void syncReportsWrongLoginAndMissingServiceAndTakesThePressFlag() throws Exception {
        File server = Files.createTempDirectory("server").toFile();
        startServer(server);
        open("egcf://dbf?pid=101");
        click(R.id.exhibitor_details_title);
        sync("ann", "secret");
        // Without users.txt the service reports itself as not available.
        assertEquals(main.getString(R.string.http_not_available), ShadowToast.getTextOfLatestToast());

        // The third field on the press line marks the press account.
        write(new File(server, "users.txt"), "ann:secret\npress:pw:press\n");
        sync("ann", "wrong");
        assertEquals(main.getString(R.string.http_incorrect_credentials), ShadowToast.getTextOfLatestToast());

        sync("press", "pw");
        // A press login stores pressVersion as "true" and shows the press dialog.
        assertEquals("true", EyeGuideCFApp.getInstance().getPrefString("pressVersion"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("pressDialog") != null);
    }

    @Test
    public void syncReplacesTheTypesTheReplyNamesAndKeepsTheOthers() throws Exception {
        File server = Files.createTempDirectory("server").toFile();
        write(new File(server, "reply.json"), "{\"Exhibitors\":[{\"Id\":\"102\"}]}");
        startServer(server);
        // Points the sync at a fixed reply that names only Exhibitors.
        de.teldatix.android.eyeguidecf.AppConfig.syncUrl = "http://127.0.0.1:" + PORT + "/reply.json";
        open("egcf://dbf?pid=101");
        click(R.id.exhibitor_details_title);
        open("egcf://dbp?pid=201");
        click(R.id.product_details_title);

        sync("ann", "secret");
        // Exhibitors are replaced by the reply's list, so 101 is dropped and 102 marked, while
        // product 201 keeps its favourite and has no note.
        assertEquals(0, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("101").getStatus());
        assertEquals(1, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("102").getStatus());
        assertEquals(1, ContentDatabaseManager.INSTANCE.getProductByPersistentId("201").getStatus());
        assertNull(DatabaseManager.INSTANCE.getNote(ItemType.PRODUCT, "201"));

        // A cut-off JSON reply.
        write(new File(server, "reply.json"), "{\"Exhibitors\":[{\"Id\":");
        sync("ann", "secret");
        assertEquals(main.getString(R.string.http_connection_exception), ShadowToast.getTextOfLatestToast());
        // The unreadable reply is reported as a connection error, and the favourites from the
        // previous sync stay as they were.
        assertEquals(1, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("102").getStatus());
    }
}
