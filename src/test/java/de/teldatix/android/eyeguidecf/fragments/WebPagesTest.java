/*
 * Tests the web page fragment on a plainly launched app. `start` launches the main screen through
 * `StartApp` and keeps it in `main`, and `open` routes a link, idles, and returns the WebView of
 * the left-hand `WebPageFragment`. Page events are driven by calling the WebView's client and
 * chrome-client callbacks through Robolectric shadows. Assertions then read the intents started,
 * the left fragment's arguments, the database or the last URL or data loaded into the WebView.
 * `start` must run before `open`, as `main` is only set there.
 */
package de.teldatix.android.eyeguidecf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.AppTest;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.StartApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URLEncoder;

public class WebPagesTest extends AppTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards; it serves as the feed
     * server's root.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private EgcfFragmentActivity main;

    private EgcfFragmentActivity start() throws Exception {
        return main = (EgcfFragmentActivity) StartApp.launch(0);
    }

    /**
     * The cast assumes the routed link ends up in a `WebPageFragment` on the left.
     */
    private WebView open(String uri) {
        main.openLink(Uri.parse(uri), false);
        StartApp.idle();
        return ((WebPageFragment) main.getLeftFragment()).webView;
    }

    private String indexPage() {
        return "file://" + FileStorage.INSTANCE.getWebFilePath("index.html");
    }

    @Test
    public void startPageLinksOpenInAppOrLeaveItByScheme() throws Exception {
        start();
        WebView startPage = ((WebPageFragment) main.getLeftFragment()).webView;

        // A `mailto` link opens a chooser that wraps an `ACTION_SEND` intent, with the address in
        // `EXTRA_EMAIL` and the query kept out of the address.
        shadowOf(startPage).getWebViewClient().shouldOverrideUrlLoading(startPage, "mailto:info@example.org?subject=Fair");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Phone and web links both leave the app as `ACTION_VIEW` with the link unchanged.
        for (String outside : new String[] {"tel:+49891234", "https://example.org/"}) {
            shadowOf(startPage).getWebViewClient().shouldOverrideUrlLoading(startPage, outside);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }

        // A link to the local index page replaces the left fragment, whose `uri` argument must
        // equal the link, query included.
        shadowOf(startPage).getWebViewClient().shouldOverrideUrlLoading(startPage, indexPage());
        StartApp.idle();
        assertEquals(indexPage(), main.getLeftFragment().getArguments().getString("uri"));

        WebView index = ((WebPageFragment) main.getLeftFragment()).webView;
        shadowOf(index).getWebViewClient().shouldOverrideUrlLoading(index, indexPage() + "?isIndex=yes");
        StartApp.idle();
        assertEquals(indexPage() + "?isIndex=yes", main.getLeftFragment().getArguments().getString("uri"));
        index = ((WebPageFragment) main.getLeftFragment()).webView;
        // An `egcf` link clicked inside a page is routed in-app, here to the settings fragment.
        shadowOf(index).getWebViewClient().shouldOverrideUrlLoading(index, "egcf://settings");
        StartApp.idle();
        assertTrue(main.getLeftFragment() instanceof SettingsFragment);
    }

    @Test
    public void bookmarkMenuTogglesTheBookmarkOfAPage() throws Exception {
        start();
        WebView page = open(indexPage());
        // The title is delivered first, as the page would report it once loaded.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Visitor information");
        // Bookmarks are keyed by the page URL, URL-encoded as UTF-8.
        String key = URLEncoder.encode(page.getUrl(), "UTF-8");

        // The same menu item toggles: the first click sets status 1, the second sets it back to 0.
        shadowOf(main).clickMenuItem(R.id.default_menu_add_to_favorites);
        assertTrue(DatabaseManager.INSTANCE.isBookmarked(key));
        assertEquals(1, DatabaseManager.INSTANCE.getFavoriteStatusByUrl(key));

        shadowOf(main).clickMenuItem(R.id.default_menu_add_to_favorites);
        assertEquals(0, DatabaseManager.INSTANCE.getFavoriteStatusByUrl(key));
    }

    @Test
    public void pageTitleBecomesActionBarTitleAndSearchTermIsHighlighted() throws Exception {
        start();
        // The highlight value is decoded once, so `%27` becomes an apostrophe and `%2527` becomes
        // a literal `%27`.
        WebView page = open("egcf://page?path=index.html&highlight=O%27Neil%2527");
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Visitor information");
        // On page finish, the title becomes the action bar title and a `searchhi.process` call is
        // loaded. The apostrophe is escaped with a backslash for the script string, and the
        // literal `%27` is left as it is.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());

        assertEquals("Visitor information", main.getActionBar().getTitle());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("searchhi.process('O\\'Neil%2527');"));
    }

    @Test
    public void webviewHostShowsInlineContentAndHttpPages() throws Exception {
        start();
        // Inline HTML, its encoding and a title are packed into a `webview` URI. The HTML reaches
        // `loadData` encoded, and after decoding the ampersand must be intact; the title's `#` and
        // `%` must also survive into the action bar.
        WebView inline = open(IntentFactory.webviewUri("<h1>Fish & Chips</h1>", "UTF-8", "Menu #1 100%").toString());
        assertEquals("<h1>Fish & Chips</h1>", Uri.decode(shadowOf(inline).getLastLoadData().data));
        assertEquals("Menu #1 100%", main.getActionBar().getTitle());

        // A plain `http` link routed in-app is loaded in the app's WebView rather than handed to a
        // browser.
        WebView external = open("http://example.org/news");
        assertEquals("http://example.org/news", shadowOf(external).getLastLoadedUrl());
    }

    @Test
    public void startPageShowsUnreadNewsCount() throws Exception {
        write(new File(serverFolder.getRoot(), "rss/news.xml"), "<rss version=\"2.0\"><channel><title>News</title>"
                + "<item><title>One</title><pubDate>Mon, 19 Jan 2015 10:00:00 +0100</pubDate></item>"
                + "<item><title>Two</title><pubDate>Tue, 20 Jan 2015 10:00:00 +0100</pubDate></item></channel></rss>");
        // The server is started before launch, so the start page's first fetch already sees both
        // items.
        startServer(serverFolder.getRoot());
        start();
        WebView startPage = ((WebPageFragment) main.getLeftFragment()).webView;

        // Polls for up to 20 seconds of real time, idling the looper and sleeping 50 ms per round.
        // It waits until the start page's last loaded URL is a `javascript:` call, since the count
        // arrives through work that looper idling alone does not finish.
        for (long end = System.currentTimeMillis() + 20000; !shadowOf(startPage).getLastLoadedUrl().startsWith("javascript")
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            StartApp.idle();
        }
        assertEquals("javascript: setRSSCount(0,2);", shadowOf(startPage).getLastLoadedUrl());
    }
}
