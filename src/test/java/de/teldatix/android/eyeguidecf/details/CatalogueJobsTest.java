/*
 * Walks each catalogue listing (exhibitors, products, persons, brands, press releases and the
 * theme tree) from its list or link into its details screen and on to the pages linked from there.
 * Each step checks the rows shown, the field texts or the uri of the page reached. The fixture
 * data ties these together: exhibitor 101, Acme GmbH, owns product 201 and brand Hammerhead and
 * employs person 401, who speaks at talk 501.
 */
package de.teldatix.android.eyeguidecf.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.CatalogueTest;
import de.teldatix.android.eyeguidecf.bau2015.R;

import org.junit.Test;

import java.util.List;

/** One test a catalogue job, each from its list through its details. */
public class CatalogueJobsTest extends CatalogueTest {

    @Test
    public void exhibitorListOpensDetailsWithTalksThemesAndBrands() throws Exception {
        open("egcf://dbf");
        // Section headers are bracketed lowercase initials and take row positions, so row 1 is
        // Acme GmbH, the first exhibitor.
        assertEquals(List.of("[a]", "Acme GmbH", "Acme Service", "[b]", "Beta AG", "[z]", "Zeta"), rows());
        tapRow(1);

        assertTrue(page() instanceof ExhibitorDetailsFragment);
        assertEquals("egcf://dbf?pid=101", pageUri());
        assertEquals("Acme GmbH", text(R.id.exhibitor_details_title));
        // On exhibitor details, hall and stand are joined with a space.
        assertEquals("Hall 1 A1", text(R.id.exhibitor_details_halbt));
        // Talks, brands and themes fill their containers with rows of different layouts, so each
        // title is looked up by the id from its own layout.
        assertEquals("Tools today", ((TextView) row(R.id.exhibitor_details_talks_container, 0).findViewById(R.id.session_item_title)).getText().toString());
        assertEquals("Hammerhead", ((TextView) row(R.id.exhibitor_details_brands_container, 0).findViewById(R.id.detail_view_item_title)).getText().toString());
        assertEquals("Hand tools", ((TextView) row(R.id.exhibitor_details_themes_container, 0).findViewById(R.id.text_view_text)).getText().toString());
    }

    @Test
    public void productsOfAnExhibitorOpenProductWithStandsAndCompany() throws Exception {
        open("egcf://dbf?pid=101");
        click(R.id.exhibitor_details_productsbt);
        assertEquals(List.of("Hammer", "Saw"), rows());
        tapRow(0);

        assertTrue(page() instanceof ProductDetailsFragment);
        assertEquals("egcf://dbp?pid=201", pageUri());
        // Product details join hall and stand with a slash instead.
        assertEquals("Hall 1 / A1", text(R.id.product_details_halbt));
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.product_details_halbt).getVisibility());
        click(R.id.product_details_companybt);
        assertEquals("egcf://dbf?pid=101", pageUri());
        // Back returns to product 201, so the hall button clicked next is the product's.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        click(R.id.product_details_halbt);
        // The hall plan opens with the product's stand in its query.
        assertEquals("egcf://hall?id=0&standId=1", pageUri());
    }

    @Test
    public void personShowsPositionCompanyAndOpensTheirSession() throws Exception {
        open("egcf://person?pid=401");
        assertEquals("Dr. Ann Lee", text(R.id.person_details_name));
        assertEquals("CEO", text(R.id.person_details_position));
        assertEquals("Acme GmbH", text(R.id.person_details_company));

        // The click goes to the title view inside the first session row.
        row(R.id.person_details_sessions_container, 0).findViewById(R.id.session_item_title).performClick();
        settle();
        assertTrue(page() instanceof TalkDetailsFragment);
        assertEquals("egcf://dbv?pid=501", pageUri());
    }

    @Test
    public void brandListOpensBrandWithItsCompany() throws Exception {
        open("egcf://dbm");
        assertEquals(List.of("Hammerhead"), rows());
        tapRow(0);

        assertTrue(page() instanceof BrandDetailsFragment);
        assertEquals("Hammerhead", text(R.id.brand_details_title));
        assertEquals("Acme GmbH", text(R.id.brand_details_company_title));
        // The companies container itself takes the click and opens the brand's company.
        click(R.id.brand_details_companies_container);
        assertEquals("egcf://dbf?pid=101", pageUri());
    }

    @Test
    public void pressListOpensReleaseWithPersonAndCompany() throws Exception {
        open("egcf://dbi");
        assertEquals(List.of("Acme launches hammer"), rows());
        tapRow(0);

        assertTrue(page() instanceof PressInfoFragment);
        assertEquals("A new tool", text(R.id.press_info_subtitle));
        assertEquals("CEO", text(R.id.press_info_person_position));
        assertEquals("Acme GmbH", text(R.id.press_info_person_company));
        click(R.id.press_info_details_person);
        assertEquals("egcf://person?pid=401", pageUri());
    }

    @Test
    public void themeTreeLeadsToCompaniesOfASubTheme() throws Exception {
        open("egcf://themesf");
        assertEquals(List.of("Tools"), rows());
        tapRow(0);
        // Tapping a top theme lists its sub-themes; tapping a sub-theme lists the companies in it.
        assertEquals(List.of("Hand tools"), rows());
        tapRow(0);
        assertEquals(List.of("Acme GmbH", "Acme Service"), rows());
        tapRow(0);
        // The company page is reached and shown.
        assertEquals(View.VISIBLE, page().getView().getVisibility());
        assertEquals("egcf://dbf?pid=101", pageUri());
    }
}
