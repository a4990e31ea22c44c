/*
 * Checks the rules that the detail screens depend on. These are the three-step favourite cycle and
 * a child exhibitor pulling in its parent, the intents behind the contact buttons, and list
 * dialogs that choose a group or stand. The set-location shortcut, attachment downloads from a
 * local server that succeed or fail, and null-tolerant reading of rows are covered too. Dialogs
 * are reached through ShadowDialog.getLatestDialog right after the click that opens them, and
 * settle runs after each dialog choice before its result is asserted.
 */
package de.teldatix.android.eyeguidecf.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Environment;
import android.provider.ContactsContract;

import de.teldatix.android.eyeguidecf.CatalogueTest;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.CompanyAdapter;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.Attachment;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The rules the detail screens rest on: favourites, contact actions, stands, downloads, data. */
public class DetailRulesTest extends CatalogueTest {

    /**
     * Reads only the first two adapter entries: a dialog with fewer entries throws here, and any
     * further entries go unchecked.
     */
    private static List<String> items(AlertDialog dialog) {
        return List.of(dialog.getListView().getAdapter().getItem(0).toString(), dialog.getListView().getAdapter().getItem(1).toString());
    }

    @Test
    public void favouriteCyclesThroughThreeStatesAndAChildIsKeptUnderItsParent() throws Exception {
        open("egcf://dbf?pid=101");
        // Three clicks move the status from 0 to 1, then 2, then back to 0.
        for (int expected : new int[] {1, 2, 0}) {
            click(R.id.exhibitor_details_title);
            assertEquals(expected, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("101").getStatus());
        }
        // Back at status 0 the favourite record is kept but marked deleted.
        assertTrue(DatabaseManager.INSTANCE.getFavorite(101, ItemType.COMPANY.ordinal()).isDeleted());

        open("egcf://dbf?pid=103");
        // 103 is a child of 101, as its parent button shows further down.
        click(R.id.exhibitor_details_title);
        assertEquals(1, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("103").getStatus());
        // Marking the child also sets its parent to status 1 and restores the parent's deleted
        // favourite record.
        assertEquals(1, ContentDatabaseManager.INSTANCE.getCompanyByPersistentId("101").getStatus());
        assertFalse(DatabaseManager.INSTANCE.getFavorite(101, ItemType.COMPANY.ordinal()).isDeleted());
    }

    @Test
    public void contactButtonsDialMailAndAskBeforeTheWebsite() throws Exception {
        open("egcf://dbf?pid=101");
        click(R.id.exhibitor_details_phonebt);
        // The phone number goes into the tel: uri as written, spaces included.
        assertEquals("tel:+49 228 1", shadowOf(main).getNextStartedActivity().getData().toString());
        click(R.id.exhibitor_details_addressbt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("geo:0,0?q=Main St 1, 12345 Bonn DE", shadowOf(main).getNextStartedActivity().getData().toString());
        click(R.id.exhibitor_details_add_contact);
        assertEquals("Acme GmbH", shadowOf(main).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.NAME));
        click(R.id.exhibitor_details_webbt);
        // The website button only shows a confirmation dialog, so no intent is checked here.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        open("egcf://person?pid=401");
        click(R.id.person_details_phone);
        assertEquals("tel:+49 228 2", shadowOf(main).getNextStartedActivity().getData().toString());
        click(R.id.person_details_mail);
        assertEquals("mailto:ann@acme.test", shadowOf(main).getNextStartedActivity().getData().toString());

        // The brand is opened by its row id, not by a persistent id.
        open("egcf://dbm?id=1");
        click(R.id.brand_details_add_contact);
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Hammerhead", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void listDialogsShowTheChoicesOfTheShownItemAndOpenThePickedOne() throws Exception {
        open("egcf://dbf?pid=101");
        click(R.id.exhibitor_details_matgroupbt);
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hand tools", groups.getListView().getAdapter().getItem(0));
        shadowOf(groups).clickOnItem(0);
        settle();
        // Choosing a material group opens the exhibitor 103 linked to it.
        assertEquals("egcf://dbf?pid=103", pageUri());

        open("egcf://dbf?pid=102");
        click(R.id.exhibitor_details_halbt);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Exhibitor 102 has two stands, both in Hall 2, so a picker is shown; cancelling it leaves
        // the page as it is.
        assertEquals(List.of("Hall 2 B1", "Hall 2 B2"), items(picker));
        picker.cancel();
        settle();

        open("egcf://dbf?pid=103");
        click(R.id.exhibitor_details_halbt);
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Stands in different halls are listed, and picking the first one opens its hall plan.
        assertEquals(List.of("Hall 1 A1", "Hall 2 B2"), items(picker));
        shadowOf(picker).clickOnItem(0);
        settle();
        assertTrue(pageUri().startsWith("egcf://hall?id=0&"));

        open("egcf://dbv?pid=501");
        click(R.id.talk_details_halbt);
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Talks list their stands in the same kind of picker.
        assertEquals(List.of("Hall 1 A1", "Hall 2 B1"), items(picker));
        shadowOf(picker).clickOnItem(0);
        settle();
        assertTrue(pageUri().startsWith("egcf://hall?id=0&"));

        open("egcf://dbf?pid=103");
        click(R.id.exhibitor_details_parentbt);
        assertEquals("egcf://dbf?pid=101", pageUri());
    }

    @Test
    public void setLocationWithOneStandStoresItAndOpensTheHallPlan() throws Exception {
        open("egcf://dbf?pid=101");
        // Exhibitor 101 has one stand, so no picker appears: the stand id is stored as
        // lastLocation and the hall plan opens at once.
        click(R.id.exhibitor_details_set_location_bt);
        assertEquals("1", EyeGuideCFApp.getInstance().getPrefString("lastLocation"));
        assertTrue(pageUri().startsWith("egcf://hall?id=0&"));
    }

    /** A device has a downloads folder; the app makes only its own folder in it. */
    private static void downloadsFolder() {
        // Creates only the downloads folder, so any folder below it must be made by the app.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    @Test
    public void confirmedAttachmentIsDownloadedAndOpenedAsPdf() throws Exception {
        downloadsFolder();
        File folder = Files.createTempDirectory("server").toFile();
        // Served at files/hammer.pdf by the local server that startServer runs on this folder.
        write(new File(folder, "files/hammer.pdf"), "%PDF-1.4 data sheet");
        startServer(folder);
        open("egcf://dbp?pid=201");
        click(R.id.product_details_extresbt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The viewer intent points at a local file whose bytes are exactly those served.
        assertEquals("%PDF-1.4 data sheet", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
    }

    @Test
    public void failedDownloadLeavesNoFileAndOpensNothing() throws Exception {
        downloadsFolder();
        // The served folder is empty, so the attachment request cannot find its file.
        startServer(Files.createTempDirectory("server").toFile());
        open("egcf://dbp?pid=201");
        click(R.id.product_details_extresbt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(shadowOf(main).getNextStartedActivity());
        Attachment attachment = ContentDatabaseManager.INSTANCE.getResourceFor(ContentDatabaseManager.INSTANCE.getProductByPersistentId("201"));
        // After the failure no viewer is started and the attachment stays marked as not
        // downloaded.
        assertFalse(attachment.isDownloaded());
    }

    @Test
    public void missingTextColumnsAndHallsReadAsEmpty() {
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "ID", "PERSISTENTE_ID", "NAME", "TITEL", "INFO", "S_ORDER", "HALLE", "BEGINN", "ENDE"});
        // INFO, S_ORDER and HALLE are null in this row.
        rows.addRow(new Object[] {1, 1, 101, "Acme", "Tools today", null, null, null, "2026-12-14 10:00", "2026-12-14 11:00"});
        rows.moveToFirst();

        assertNull(Company.fromCursor(rows).getInfo());
        // Null text columns come back as null info instead of throwing.
        assertNull(Talk.fromCursor(rows).getInfo());
        CompanyAdapter adapter = new CompanyAdapter(main, rows, "HALLE");
        adapter.setSortMode(de.teldatix.android.eyeguidecf.adapter.SortMode.SORT_HALL);
        adapter.buildSections();
        // With hall sorting, a row without a hall goes into the section "-".
        assertEquals("-", adapter.getSections()[0]);
    }
}
