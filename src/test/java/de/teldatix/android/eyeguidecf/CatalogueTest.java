package de.teldatix.android.eyeguidecf;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

import org.junit.Before;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the catalogue tests: the app is started from the launcher, the rows of catalogue.sql are
 * written into its eyec.bin, and screens are opened by their app URIs as the start page does.
 */
public abstract class CatalogueTest extends AppTest {

    protected EgcfFragmentActivity main;

    @Before
    public void startWithCatalogue() throws Exception {
        // 0 answers no dialog on the way to the main screen.
        main = (EgcfFragmentActivity) StartApp.launch(0);
        // from here on the app's background tasks run at once, so a settled looper shows their result
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only lines starting with INSERT are run, each on its own, so every statement must fit on
        // one line. The path is relative to the project root.
        for (String line : Files.readAllLines(Paths.get("src/test/resources/catalogue.sql"))) {
            if (line.startsWith("INSERT")) {
                ContentDatabaseManager.INSTANCE.execute(line);
            }
        }
    }

    /** Opens an app URI as a link on the start page does, and waits for the screen. */
    protected Fragment open(String uri) throws InterruptedException {
        main.openLink(Uri.parse(uri), false);
        settle();
        return page();
    }

    protected Fragment page() {
        return main.getLeftFragment();
    }

    protected String pageUri() {
        // The URI the page was opened with, kept in its arguments.
        return page().getArguments().getString("uri");
    }

    /** Lets the app's background tasks finish and their results reach the screen. */
    protected static void settle() {
        // Idled several times so work posted while idling also runs and reaches the screen.
        for (int i = 0; i < 5; i++) {
            StartApp.idle();
        }
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Checked every 10 ms, with the looper idled in between so posted results can arrive;
        // fails after 10 s.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            StartApp.idle();
            Thread.sleep(10);
        }
    }

    protected ListView list() {
        return (ListView) page().getView().findViewById(R.id.fragment_indexable_list_listview);
    }

    /** The rows of the current list: separator titles and item titles. */
    protected List<String> rows() {
        ListView list = list();
        List<String> rows = new ArrayList<>();
        // A hidden list counts as empty. Each row is built afresh, with no recycled view.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView separator = (TextView) row.findViewById(R.id.generic_list_item_separator_text);
            TextView title = (TextView) row.findViewById(R.id.generic_list_item_text);
            // Separators are shown as "[title]" so they can be told apart from items.
            rows.add(separator.getVisibility() == View.VISIBLE ? "[" + separator.getText() + "]" : title.getText().toString());
        }
        return rows;
    }

    protected void tapRow(int position) throws InterruptedException {
        shadowOf(list()).performItemClick(position);
        settle();
    }

    /** Types into the list's search field and waits for the filtered rows. */
    protected void search(String text) throws InterruptedException {
        // Taken before typing, so the wait below ends once the rows change; a search that leaves
        // the rows as they were times out.
        List<String> before = rows();
        ((EditText) page().getView().findViewById(R.id.fragment_indexable_list_generic_filter)).setText(text);
        // Moves the main looper's clock on 600 ms, so delayed filter work comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> !rows().equals(before));
    }

    protected String text(int viewId) {
        return ((TextView) page().getView().findViewById(viewId)).getText().toString();
    }

    /** The row views a detail screen added to a container, after its static children. */
    protected View row(int containerId, int index) {
        android.view.ViewGroup container = (android.view.ViewGroup) page().getView().findViewById(containerId);
        // Counted from the end: with 5 children, index 0 is child 4 and index 1 is child 3.
        return container.getChildAt(container.getChildCount() - 1 - index);
    }

    /** Picks an item of the options menu. */
    protected void menu(int itemId) {
        RoboMenu menu = new RoboMenu(main);
        // The menu is created and prepared as the activity would do it, so the picked item is in
        // the state it has on screen.
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(itemId));
        settle();
    }

    protected void click(int viewId) throws InterruptedException {
        page().getView().findViewById(viewId).performClick();
        settle();
    }
}
