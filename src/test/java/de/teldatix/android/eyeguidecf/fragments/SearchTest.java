/*
 * Covers search: suggestions typed into the search page's filter, the result pager with one titled
 * page per item type, opening a hit with its query as highlight, the no-hit page, and the
 * standalone search activity. `suggest` types text, advances the main looper and reads every
 * suggestion row from the adapter. `pageTitles` and `resultPage` read the pager's titles and swipe
 * to a page found by its title. Tests that change the default locale restore it, since the locale
 * is global to the test run.
 */
package de.teldatix.android.eyeguidecf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.CatalogueTest;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.container.SearchActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.util.UriRouter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Search: suggestions, results per type, highlight, no hits, the search activities. */
public class SearchTest extends CatalogueTest {

    /** Types into the suggestion field and waits for the suggestions. */
    private List<String> suggest(String text) {
        ((EditText) page().getView().findViewById(R.id.generic_filter)).setText(text);
        // Suggestions appear only after the main looper clock moves on. Advancing it by 500 ms
        // runs work posted with a delay up to that amount, and `settle` then finishes the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        ListView list = (ListView) page().getView().findViewById(R.id.generic_list_view);
        List<String> words = new ArrayList<>();
        // Rows are built from the adapter one by one, so the texts are read regardless of which
        // rows the list has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            words.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.genereic_list_item_text)).getText().toString());
        }
        return words;
    }

    private ViewPager pager() {
        return (ViewPager) page().getView().findViewById(R.id.pager);
    }

    private List<String> pageTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager().getAdapter().getCount(); i++) {
            titles.add(pager().getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** The rows of a result page, found by its title, swiped to. */
    private ListView resultPage(String title) {
        int page = pageTitles().indexOf(title);
        pager().setCurrentItem(page);
        settle();
        // Reads the `listView` field of the fragment that the pager adapter returns for that
        // position, after swiping to it.
        return ((SearchListFragment) ((SearchPagerAdapter) pager().getAdapter()).getItem(page)).listView;
    }

    @Test
    public void suggestionsComeByWordAndSoundAndOpenTheSearch() throws Exception {
        open("egcf://dbsearch");
        // A prefix yields every matching word in the order shown.
        assertEquals(List.of("hammer", "hammerhead", "hammerwerk"), suggest("hammer"));
        // A leading space and a missing letter still give "hammer", so matching also goes by
        // sound.
        assertEquals(List.of("hammer"), suggest(" hamr"));

        ((ListView) page().getView().findViewById(R.id.generic_list_view)).performItemClick(null, 0, 0);
        settle();
        assertTrue(page() instanceof SearchFragment);
        assertEquals("egcf://dbsearch?query=hammer", pageUri());
    }

    @Test
    public void germanDeviceMatchesWordStems() throws Exception {
        Locale device = Locale.getDefault();
        // The default locale is switched to German so that stem matching applies. It is restored
        // in `finally`, so the change cannot leak into later tests even when the assertion fails.
        Locale.setDefault(Locale.GERMAN);
        try {
            open("egcf://dbsearch");
            assertEquals(List.of("hammerwerk"), suggest("Hammerwerke"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void resultsHaveAPagePerTypeWithHitsIncludingNotesAndOpenTheItemHighlighted() throws Exception {
        // Notes on company 102 and brand 1 contain the query, so those items must appear among the
        // hits.
        DatabaseManager.INSTANCE.saveNote("hammer time", ItemType.COMPANY, "102");
        DatabaseManager.INSTANCE.saveNote("hammer brand", ItemType.BRAND, "1");
        open("egcf://dbsearch?query=hammer");
        // Pages appear only for types with hits, in this fixed order.
        assertEquals(List.of("Exhibitors", "Products", "Contents", "Brands", "Press releases"), pageTitles());
        assertEquals(1, resultPage("Exhibitors").getAdapter().getCount());
        assertEquals(1, resultPage("Brands").getAdapter().getCount());

        resultPage("Products").performItemClick(null, 0, 0);
        settle();
        // A product hit opens with the query added as `highlight`.
        assertEquals("egcf://dbp?pid=201&highlight=hammer", pageUri());
        // The search is reopened because opening the product replaced the search page.
        open("egcf://dbsearch?query=hammer");
        resultPage("Contents").performItemClick(null, 0, 0);
        settle();
        // A content hit opens its web page by path and keeps `highlight=hammer` as the last
        // parameter.
        assertTrue(pageUri(), pageUri().startsWith("egcf://page?path=index.html&"));
        assertTrue(pageUri(), pageUri().endsWith("highlight=hammer"));
    }

    @Test
    public void noHitsShowTheNoResultsPageForTheQueryAsTyped() throws Exception {
        // `%2B` and `%25` decode to `+` and `%`. The query must be kept exactly as typed, with no
        // `+` turned into a space, and the no-results page shows it as its only title.
        open("egcf://dbsearch?query=a%2Bb%25");
        assertEquals("a+b%", ((SearchFragment) page()).query);
        assertEquals(List.of("a+b%"), pageTitles());
    }

    @Test
    public void searchActivityShowsResultsAndOpensItemsOnTheMainScreen() throws Exception {
        // The search URI is routed to `SearchActivity` rather than the main screen; page 0 of its
        // pager is taken as the products page here.
        Intent search = UriRouter.createIntent(main, Uri.parse("egcf://dbsearch?query=hammer"));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ListView products = ((SearchListFragment) ((SearchPagerAdapter) pager.getAdapter()).getItem(0)).listView;
        products.performItemClick(null, 0, 0);

        // A hit is not opened inside the search activity. It starts the main screen,
        // `EgcfFragmentActivity`, with the same highlighted product URI, while the result pager
        // stays visible.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EgcfFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("egcf://dbp?pid=201&highlight=hammer", opened.getDataString());
        assertEquals(View.VISIBLE, pager.getVisibility());
    }
}
