package de.teldatix.android.eyeguidecf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.CatalogueTest;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.activities.ProductTagDialog;
import de.teldatix.android.eyeguidecf.activities.SplashActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** RSS reader, handshake card, QR and product tag scan, settings, splash and image page. */
public class NewsCardScanTest extends CatalogueTest {

    /**
     * Two items: the first has a date and an encoded body holding two custom link tags, the second
     * has neither. This lets one feed cover both the tag-to-anchor rewrite and an empty date cell.
     */
    private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
            + "<item><title>Fair opens</title><description>Doors at nine</description><pubDate>Mon, 19 Jan 2015 10:00:00 +0100</pubDate>"
            + "<content:encoded xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><![CDATA[See <link http://a.test>A</link> and <link http://b.test>B</link>]]></content:encoded></item>"
            + "<item><title>Late entry</title><description>No date</description></item></channel></rss>";

    /**
     * Creates the parent folders first, since `FileOutputStream` fails when the folder is missing.
     * The image is blank; only its size matters, because later checks tell files apart by the
     * shown drawable's intrinsic width.
     */
    private static void png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The unread counts the start page gets for its feeds. */
    private String startPageCounts() throws Exception {
        // The settings page is opened first so that the start page is loaded anew from another
        // page.
        open("egcf://settings");
        // `isIndex=true` and `noBookmark=1` are passed as on the real start page. The count comes
        // back as the last URL loaded into its WebView, which holds a `setRSSCount(feed, unread)`
        // call.
        open("file://" + FileStorage.INSTANCE.getWebFilePath("ihome.html") + "?isIndex=true&noBookmark=1");
        WebView home = (WebView) page().getView().findViewById(R.id.web_fragment_webview);
        return shadowOf(home).getLastLoadedUrl();
    }

    @Test
    public void feedListsItsItemsOpensOneAndCountsOnlyUnreadOnes() throws Exception {
        // A temporary folder is served as the feed source; the feed must sit at `rss/news.xml`
        // inside it.
        File server = Files.createTempDirectory("server").toFile();
        write(new File(server, "rss/news.xml"), FEED);
        startServer(server);
        // Feed 0 starts with both items unread, so the start page gets `setRSSCount(0,2)`.
        assertTrue(startPageCounts().contains("setRSSCount(0,2)"));

        open("egcf://rss?rssFeedIndex=0");
        ListView items = (ListView) page().getView().findViewById(R.id.rss_viewer_list);
        // Row 1 is the dateless item; its view is built straight from the adapter, and its date
        // cell must be an empty string rather than a placeholder.
        View late = items.getAdapter().getView(1, null, items);
        assertEquals("Late entry", ((TextView) late.findViewById(R.id.rss_title)).getText().toString());
        assertEquals("", ((TextView) late.findViewById(R.id.rss_date)).getText().toString());
        // Opening the first item moves to a page whose `content` query parameter carries the item
        // body.
        items.performItemClick(null, 0, 0);
        settle();
        // the item content is kept encoded, as the page decodes it
        String content = Uri.decode(Uri.parse(pageUri()).getQueryParameter("content"));
        // Each custom link tag must come out as an HTML anchor with the address as `href` and the
        // inner text kept.
        assertTrue(content, content.contains("<a href=\"http://a.test\">A</a> and <a href=\"http://b.test\">B</a>"));

        // After the list was shown and one item opened, feed 0 must report zero unread.
        assertTrue(startPageCounts().contains("setRSSCount(0,0)"));
    }

    @Test
    public void handshakeCardIsSavedAsQrCodeAndCancelKeepsTheSavedCard() throws Exception {
        open("egcf://handshake");
        ((EditText) page().getView().findViewById(R.id.qr_code_first_name)).setText("Ann");
        ((EditText) page().getView().findViewById(R.id.qr_code_last_name)).setText("Lee");
        ((EditText) page().getView().findViewById(R.id.qr_code_email)).setText("ann@acme.test");
        // Saving builds a vCard from the three fields. Its name line is ordered last name, then
        // first name, and the card is also drawn as the QR code view's background.
        click(R.id.qr_code_save);
        String card = text(R.id.qr_contents);
        assertTrue(card, card.startsWith("BEGIN:VCARD") && card.contains("N:Lee;Ann") && card.contains("ann@acme.test"));
        assertNotNull(page().getView().findViewById(R.id.qr_code).getBackground());

        // Tapping the QR code returns to editing; a changed field followed by cancel must leave
        // both the stored preference and the shown card as saved.
        click(R.id.qr_code);
        ((EditText) page().getView().findViewById(R.id.qr_code_first_name)).setText("Bob");
        click(R.id.qr_code_cancel);
        assertEquals("Ann", EyeGuideCFApp.getInstance().getPrefString("prefQrFirstName"));
        assertTrue(text(R.id.qr_contents).contains("N:Lee;Ann"));
    }

    @Test
    public void qrScanTabNeedsACamera() throws Exception {
        // Without a camera feature the scan link is refused with the not-supported toast instead
        // of opening a page.
        main.openLink(Uri.parse("egcf://dbscan"), false);
        settle();
        assertEquals(main.getString(R.string.not_supported_fature_text), ShadowToast.getTextOfLatestToast());

        // Once `FEATURE_CAMERA_ANY` is reported, the same link shows the ZXing capture fragment,
        // checked by class name.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        open("egcf://dbscan");
        assertEquals("com.google.zxing.client.android.CaptureFragment", page().getClass().getName());
    }

    @Test
    public void productTagScanTracksAProductTagAndHandsOtherLinksBack() throws Exception {
        // Product 1 gets a scan id so that a scanned URL ending in that id counts as a known
        // product tag.
        ContentDatabaseManager.INSTANCE.execute("UPDATE PRODUKTE SET SCAN_ID = '12345' WHERE ID = 1");
        menu(R.id.default_menu_tagging);
        Intent tag = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("egcf://tag", tag.getDataString());

        // The dialog is built from a copy of the intent the main screen started for a result; on
        // start it asks ZXing's `SCAN` action for a code.
        ProductTagDialog scanner = Robolectric.buildActivity(ProductTagDialog.class, new Intent(tag)).setup().get();
        Intent scan = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // A URL ending in the known id is handled inside the dialog: it finishes without setting a
        // result intent.
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://fair.test/12345"));
        settle();
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getResultIntent());

        scanner = Robolectric.buildActivity(ProductTagDialog.class, new Intent(tag)).setup().get();
        scan = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // An unknown id is handed back instead, as a `uri` extra in the result; delivering that
        // result to the main screen makes it start an activity for that URI.
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://fair.test/999"));
        settle();
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("http://fair.test/999", result.getStringExtra("uri"));
        shadowOf(main).receiveResult(tag, Activity.RESULT_OK, result);
        assertEquals("http://fair.test/999", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateIntervalChosenInSettingsIsStoredForTheNextStart() throws Exception {
        open("egcf://settings");
        // The analytics switch is expected hidden in this build.
        assertEquals(View.INVISIBLE, page().getView().findViewById(R.id.settings_ga_switch).getVisibility());
        ((Spinner) page().getView().findViewById(R.id.settings_update_spinner)).setSelection(2);
        settle();
        open("egcf://dbf");
        assertEquals("DAILY", EyeGuideCFApp.getInstance().getPrefs().getString("listUpdateInterval", null));
    }

    @Test
    public void entitySplashShowsItsImageUntilTappedAndAMissingOneCloses() throws Exception {
        // Both companies get splash id 7, and the splash image is looked up by a name that
        // combines the zero-padded id with a size of 640.
        ContentDatabaseManager.INSTANCE.execute("UPDATE FIRMEN SET SPLASH_ID = '7' WHERE ID IN (1, 2)");
        png(FileStorage.INSTANCE.getPictureAdsFile("splash_0007_640.png"), 64, 96);
        // Opening company 101 starts the splash activity with `id` = `"7"` before the page itself.
        open("egcf://dbf?pid=101");
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals("7", splash.getStringExtra("id"));

        SplashActivity shown = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        ImageView image = (ImageView) shown.findViewById(R.id.splash_image);
        assertNotNull(image.getDrawable());
        // A tap on the shown image closes the splash.
        image.performClick();
        assertTrue(shown.isFinishing());

        FileStorage.INSTANCE.getPictureAdsFile("splash_0007_640.png").delete();
        // With the image file gone, the splash finishes straight away on setup.
        assertTrue(Robolectric.buildActivity(SplashActivity.class, splash).setup().get().isFinishing());
    }

    /** The popup ad showing over the main screen, or null. */
    private static Dialog shownAd() {
        // The shadow keeps every dialog ever shown, including dismissed ones. So only a dialog
        // that is still showing and contains the ad image view counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.ad_dialog_image) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static int adWidth() {
        // The width tells the ad files apart, since they are written 30 and 40 pixels wide. This
        // throws if no ad is showing.
        return ((ImageView) shownAd().findViewById(R.id.ad_dialog_image)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void popupAdShowsTheNextNagPageOnceItsDelayHasPassedAndOnlyWithANagFile() throws Exception {
        // The delay comes from the app config as an `Integer` in milliseconds; idling the main
        // looper by it lets an ad become due.
        Duration delay = Duration.ofMillis((Integer) EyeGuideCFApp.getInstance().getConfig().get("adDelayMillis"));
        shadowOf(Looper.getMainLooper()).idleFor(delay);
        open("egcf://dbf");
        // Even once the delay has passed, no ad appears while no nag file exists.
        assertNull(shownAd());

        png(FileStorage.INSTANCE.getAdsFile("nag_0000_320.png"), 30, 20);
        png(FileStorage.INSTANCE.getAdsFile("nag_0001_320.png"), 40, 20);
        open("egcf://dbp");
        // The first ad shown is `nag_0000` (width 30); a tap on its image closes it.
        assertEquals(30, adWidth());
        shownAd().findViewById(R.id.ad_dialog_image).performClick();
        assertNull(shownAd());

        open("egcf://dbf");
        // Right after an ad, another page shows none until the delay has passed again; the next ad
        // is then `nag_0001` (width 40). Cancelling the dialog also closes it.
        assertNull(shownAd());
        shadowOf(Looper.getMainLooper()).idleFor(delay);
        open("egcf://dbp");
        assertEquals(40, adWidth());
        shownAd().cancel();
        settle();
        assertNull(shownAd());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void homeTabsRightPaneIsFilledWithTheConfiguredImage() throws Exception {
        // The `xlarge-land` qualifier selects the two-pane layout. Idling 200 ms lets it lay out,
        // so the image view has a real size and its drawable must be at least as wide and as high
        // as the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ImageView image = (ImageView) main.findViewById(R.id.fragment_image_imageview);
        assertTrue(image.getWidth() > 0 && image.getDrawable().getIntrinsicWidth() >= image.getWidth()
                && image.getDrawable().getIntrinsicHeight() >= image.getHeight());
    }
}
