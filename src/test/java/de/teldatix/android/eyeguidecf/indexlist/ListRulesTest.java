package de.teldatix.android.eyeguidecf.indexlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.CatalogueTest;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

/** The rules the catalogue lists rest on: sort orders, filters, search and section rows. */
public class ListRulesTest extends CatalogueTest {

    @Test
    public void hallSortPutsCompaniesWithoutStandFirstAndIsKept() throws Exception {
        open("egcf://dbf");
        RoboMenu menu = new RoboMenu(main);
        // Creating and then preparing the menu, in the order Android uses, makes the hall-sort
        // item findable before it is selected.
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.default_menu_sort_hall));
        settle();

        // Companies without a stand get their own section first, and a company with stands in two
        // halls appears once per hall, as Acme Service does under Hall 1 and Hall 2.
        assertEquals(List.of("[Without stand]", "Zeta", "[Hall 1]", "Acme GmbH", "Acme Service",
                "[Hall 2]", "Acme Service", "Beta AG", "Beta AG"), rows());
        assertEquals("sortHall", EyeGuideCFApp.getInstance().getPref("lastSortOrder", (String) null));
        // Section rows count as rows, so index 7 is the first Beta AG under [Hall 2].
        tapRow(7);
        assertEquals("egcf://dbf?pid=102", pageUri());
    }

    @Test
    public void hallAndParentFiltersOpenTheTappedCompany() throws Exception {
        open("egcf://dbf?mapId=Hall%202");
        assertEquals(List.of("Beta AG"), rows());
        tapRow(0);
        assertEquals("egcf://dbf?pid=102", pageUri());

        open("egcf://dbf?parentId=1");
        assertEquals(List.of("Acme Service"), rows());
        tapRow(0);
        assertEquals("egcf://dbf?pid=103", pageUri());
    }

    @Test
    public void searchLeavingOneLetterStillOpensRowsAndNoMatchSaysSo() throws Exception {
        open("egcf://dbf");
        search("beta");
        assertEquals(List.of("Beta AG"), rows());
        tapRow(0);
        assertEquals("egcf://dbf?pid=102", pageUri());

        open("egcf://dbf");
        search("xyz");
        // With no match the list is hidden and empty, and the text view says so instead.
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(0, list().getAdapter().getCount());
        assertEquals("No results", text(R.id.fragment_indexable_list_text));
    }

    @Test
    public void sectionRowsOpenNoItemAndRowsShowTheFavouriteState() throws Exception {
        open("egcf://dbf?pid=101");
        click(R.id.exhibitor_details_title);
        open("egcf://dbf");

        ImageView state = (ImageView) list().getAdapter().getView(1, null, list()).findViewById(R.id.generic_list_item_right_icon);
        assertNotNull(state.getDrawable());
        assertEquals(View.VISIBLE, state.getVisibility());
        // Row 0 is a section row, so the tap leaves the list page in place.
        tapRow(0);
        assertTrue(page() instanceof SortableListFragment);
    }
}
