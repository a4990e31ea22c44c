/*
 * Tests the main screen reached by launching with no dialog answered: the configured tabs and
 * start page, tab switching and the back key, the options menu, config links, banners, image
 * scaling and the two-pane layout. Each test starts from the EgcfFragmentActivity that launch(0)
 * returns in @Before. leftPage reads the uri argument of the left fragment, back sends the back
 * key and runs the main looper so the resulting page change is done, and menu builds a RoboMenu
 * through create and prepare. Pages are opened with openLink, as a link on a page does, followed
 * by idle.
 */
package de.teldatix.android.eyeguidecf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppTest;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.StartApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.fragments.FavoritesHomeFragment;
import de.teldatix.android.eyeguidecf.fragments.SettingsFragment;
import de.teldatix.android.eyeguidecf.fragments.WebPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {

    private EgcfFragmentActivity main;

    @Before
    public void start() throws Exception {
        main = (EgcfFragmentActivity) StartApp.launch(0);
    }

    private String leftPage() {
        return main.getLeftFragment().getArguments().getString("uri");
    }

    /**
     * onKeyDown is called directly; the idle after it lets the page change run before the test
     * checks the result.
     */
    private void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartApp.idle();
    }

    /**
     * Calls create and then prepare, in the framework's order, so the items reflect the current
     * page at the time of the call.
     */
    private Menu menu() {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mainScreenShowsConfiguredTabsAndStartPage() {
        List<String> titles = new ArrayList<>();
        // Collects the indicator text of each tab spec, in the order the tabs were added.
        for (TabHost.TabSpec tab : (List<TabHost.TabSpec>) ReflectionHelpers.getField(shadowOf(main.tabHost), "tabSpecs")) {
            titles.add(((TextView) shadowOf(tab).getIndicatorAsView().findViewById(R.id.tab_indicator_text)).getText().toString());
        }
        // the uicustom tabs; no scanner tab without a camera
        assertEquals(List.of("Home", "Favourites", "Quick links", "Info", "Hall plan"), titles);
        assertEquals("katalog", main.tabHost.getCurrentTabTag());
        assertTrue(main.getLeftFragment() instanceof WebPageFragment);
        // The noBookmark=1 in this uri fits the menu test below, where the start page offers no
        // bookmark.
        assertTrue(leftPage().endsWith("/web/1/en/ihome.html?isIndex=true&noBookmark=1"));
    }

    @Test
    public void tabsSwitchReselectAndBackRetracesThenExitsOnSecondPress() {
        // Leaves the start page first, so the reselect below has something to return from.
        main.openLink(Uri.parse("egcf://settings"), false);
        StartApp.idle();
        assertTrue(main.getLeftFragment() instanceof SettingsFragment);

        // a second tap on the current tab brings back its start page
        TabClickListener tab = new TabClickListener(main, 0);
        tab.onClick(null);
        tab.onClick(null);
        StartApp.idle();
        assertTrue(main.getLeftFragment() instanceof WebPageFragment);

        // Switching by tag puts the favourites page on top; the first back then returns to the
        // katalog tab.
        main.tabHost.setCurrentTabByTag("favorites");
        StartApp.idle();
        assertTrue(main.getLeftFragment() instanceof FavoritesHomeFragment);

        back();
        assertEquals("katalog", main.tabHost.getCurrentTabTag());
        // At the tab's root the first back only shows the quit toast and keeps the activity; a
        // second press finishes it.
        back();
        assertEquals(main.getString(R.string.quit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuShowsBaseItemsAndTheBookmarkOfBookmarkablePages() {
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.default_menu_export).isVisible());
        assertTrue(menu.findItem(R.id.default_menu_find_toilet).isVisible());
        // the start page is not bookmarkable
        assertFalse(menu.findItem(R.id.default_menu_add_to_favorites).isVisible());

        // A file URI with no query, so without noBookmark, which makes the page bookmarkable.
        main.openLink(Uri.parse("file://" + FileStorage.INSTANCE.getWebFilePath("index.html")), false);
        StartApp.idle();
        // A new menu is built, so the check sees the state after the page change.
        assertTrue(menu().findItem(R.id.default_menu_add_to_favorites).isVisible());
    }

    @Test
    public void configLinkStoresUpdateUrlsForNextStart() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("egcf://config?updateCheckURL=http%3A%2F%2F127.0.0.1%3A9%2Fc&updateDownloadURL=http%3A%2F%2F127.0.0.1%3A9%2Fd"));
        Robolectric.buildActivity(EgcfFragmentActivity.class, link).setup();
        // Without the debuggable flag the config link stores nothing.
        assertFalse(EyeGuideCFApp.getInstance().getPrefs().contains("kcheck_url"));

        // Sets the flag on the application info that the activity built next also reads, so its
        // config link is applied.
        main.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(EgcfFragmentActivity.class, link).setup();
        assertEquals("http://127.0.0.1:9/c", EyeGuideCFApp.getInstance().getPrefString("kcheck_url"));
        assertEquals("http://127.0.0.1:9/d", EyeGuideCFApp.getInstance().getPrefString("kdownload_url"));
    }

    @Test
    public void pageWithBannerShowsIt() throws Exception {
        // Writes one 50 px high PNG for each of the five widths, named with id 0003 to match
        // bannerId=3 in the link below.
        for (int width : new int[] {320, 480, 640, 768, 1024}) {
            File banner = FileStorage.INSTANCE.getPictureAdsFile("banner_0003_" + width + ".png");
            banner.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(banner)) {
                Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        main.openLink(Uri.parse("egcf://webview?content=x&bannerId=3&bannerDest=egcf%3A%2F%2Fsettings"), false);
        StartApp.idle();

        ImageView banner = (ImageView) main.findViewById(R.id.image_banner_right);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getDrawable());
    }

    @Test
    public void bannerTallerThanItsCapKeepsItsShape() throws Exception {
        // A square 400 by 400 image; after scaling under the 0.5 cap, equal width and height show
        // the aspect ratio was kept.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ImageView view = new ImageView(main);
        main.loadScaledImage(view, new ByteArrayInputStream(png.toByteArray()), 0.5f);

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(shown.getHeight(), shown.getWidth());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void largeScreenShowsListLeftAndOpensLinksRight() {
        assertNotNull(main.findViewById(R.id.right_layout));
        main.openLink(Uri.parse("egcf://settings"), false);
        StartApp.idle();

        // The left pane keeps the start page while the link opens on the right; rightFragment is a
        // private field, read by reflection.
        assertTrue(main.getLeftFragment() instanceof WebPageFragment);
        assertTrue(ReflectionHelpers.getField(main, "rightFragment") instanceof SettingsFragment);
    }
}
