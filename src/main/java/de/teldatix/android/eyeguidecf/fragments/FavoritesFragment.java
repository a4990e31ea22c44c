/*
 * Shows one category of favorites as a drag-and-drop list. The category comes from the entity-type
 * query parameter of the "uri" argument, and the list can be reordered or opened.
 * createContentView reads the type and the saved custom-order flag. FavoritesLoadTask then calls
 * preload on a background thread, which fills the cursor field through queryFavorites, and
 * onPreloadComplete builds the EventListAdapter from that cursor on the UI thread. The settings
 * menu item toggles between NORMAL and MODIFY, and each drop sets orderChanged. onHide writes
 * every row's position as its rank before it closes the cursor and detaches privatedb. The fields
 * editable, mode and customOrdered are shared by all these steps and steer the query order, the
 * menu label and what a click does.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.terlici.dragndroplist.DragNDropListView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.EventListAdapter;
import de.teldatix.android.eyeguidecf.adapter.OnReorderListener;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Entity;
import de.teldatix.android.eyeguidecf.data.model.Favorite;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;
import de.teldatix.android.eyeguidecf.sync.SyncCallback;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.DialogFactory;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import lombok.SneakyThrows;

/**
 * Acts as its own listener: it receives item clicks and drag-and-drop events from the list,
 * removal callbacks from the adapter, and sync results that trigger a reload.
 */
public class FavoritesFragment extends BasePreferenceFragment implements
        AdapterView.OnItemClickListener, DragNDropListView.OnItemDragNDropListener, OnReorderListener,
        SyncCallback {

    private EventListAdapter adapter;
    private Cursor cursor;
    private DragNDropListView listView;
    private UniqueItem settingsItem;
    /**
     * Kept so onHide can cancel a load that is still running.
     */
    private AsyncTask loadTask;
    /**
     * Entity-type string from the uri, such as "companies" or "lectures". Every type switch in the
     * class compares against it, and an empty value makes createContentView throw.
     */
    private String favoritesType = "";
    /**
     * Cleared when the placeholder row replaces an empty result. While false, clicks do nothing,
     * MODIFY cannot be entered and the settings item is disabled.
     */
    private boolean editable;
    /**
     * Set to NORMAL in createContentView and null before that.
     */
    private EditMode mode;
    /**
     * Read from preferences by loadCustomOrdered and passed to each build...FavoritesQuery call.
     */
    private boolean customOrdered = false;
    /**
     * ItemType matching favoritesType. Its ordinal is the type key for rank updates and favorite
     * lookups, and it stays null for strings that match no type.
     */
    private ItemType favoriteType;
    /**
     * Set by any drop. Without it, saveCustomOrder writes nothing.
     */
    private boolean orderChanged = false;


    /**
     * The task shows dialog 1, runs preload off the UI thread and then calls onPreloadComplete.
     */
    public void reload() {
        loadTask = new FavoritesLoadTask(this)
                .execute(favoritesType);
    }

    /**
     * "products" and "companieswithproducts" both map to PRODUCT. Empty or unknown strings leave
     * favoriteType as it was.
     */
    private void resolveFavoriteType() {
        if (!TextUtils.isEmpty(favoritesType)) {
            if (favoritesType.equals("companies"))
                favoriteType = ItemType.COMPANY;
            else if (favoritesType.equals("lectures"))
                favoriteType = ItemType.TALK;
            else if (favoritesType.equals("products") || favoritesType.equals("companieswithproducts"))
                favoriteType = ItemType.PRODUCT;
            else if (favoritesType.equals("brands"))
                favoriteType = ItemType.BRAND;
            else if (favoritesType.equals("infos"))
                favoriteType = ItemType.INFO;
            else if (favoritesType.equals("bookmarks"))
                favoriteType = ItemType.BOOKMARK;
        }
    }

    /**
     * Each type except "bookmarks" has its own "...CustomOrdered" preference key. For bookmarks or
     * unknown types the string stays empty and customOrdered keeps its current value.
     */
    private void loadCustomOrdered() {
        String customOrderedStr = "";

        if (favoritesType.equals("companies"))
            customOrderedStr = EyeGuideCFApp.getInstance().getPrefString(
                    "favoritesExhibitorCustomOrdered");
        else if (favoritesType.equals("products"))
            customOrderedStr = EyeGuideCFApp.getInstance().getPrefString(
                    "favoritesProduct1CustomOrdered");
        else if (favoritesType.equals("companieswithproducts"))
            customOrderedStr = EyeGuideCFApp.getInstance().getPrefString(
                    "favoritesProduct2CustomOrdered");
        else if (favoritesType.equals("lectures"))
            customOrderedStr = EyeGuideCFApp.getInstance().getPrefString(
                    "favoritesEventCustomOrdered");
        else if (favoritesType.equals("brands"))
            customOrderedStr = EyeGuideCFApp.getInstance().getPrefString(
                    "favoritesBrandCustomOrdered");
        else if (favoritesType.equals("infos"))
            customOrderedStr = EyeGuideCFApp.getInstance().getPrefString(
                    "favoritesInfoCustomOrdered");

        // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
        // stored text turns custom ordering off.
        if (!TextUtils.isEmpty(customOrderedStr)) {
            customOrdered = Boolean.parseBoolean(customOrderedStr);
        }
    }

    /**
     * Stores the visible order as ranks: the row at adapter position i gets rank i. For example,
     * dragging the third row to the top gives it rank 0 and moves the former first row to rank 1.
     * Nothing is written unless a drop has set orderChanged.
     */
    private void saveCustomOrder() {

        if (listView != null && listView.getAdapter() != null && orderChanged) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                // Each adapter item is read as a Cursor on that row, and its _id identifies the
                // favorite to re-rank.
                String entityId = AppUtils.getStringColumn((Cursor) listView
                        .getAdapter().getItem(i), "_id");

                // Rows without an _id are skipped, but their position still consumes a rank
                // number.
                if (!TextUtils.isEmpty(entityId)) {
                    DatabaseManager.INSTANCE.updateFavoriteRank(
                            entityId, favoriteType.ordinal(), i);
                }

            }

            // Uses the same key mapping as loadCustomOrdered. Storing "true" makes the next
            // createContentView load with custom ordering.
            String customOrderedKey = "";

            if (favoritesType.equals("companies"))
                customOrderedKey = "favoritesExhibitorCustomOrdered";
            else if (favoritesType.equals("products"))
                customOrderedKey = "favoritesProduct1CustomOrdered";
            else if (favoritesType.equals("companieswithproducts"))
                customOrderedKey = "favoritesProduct2CustomOrdered";
            else if (favoritesType.equals("lectures"))
                customOrderedKey = "favoritesEventCustomOrdered";
            else if (favoritesType.equals("brands"))
                customOrderedKey = "favoritesBrandCustomOrdered";
            else if (favoritesType.equals("infos"))
                customOrderedKey = "favoritesInfoCustomOrdered";

            if (!TextUtils.isEmpty(customOrderedKey)) {
                EyeGuideCFApp.getInstance()
                        .setPref(customOrderedKey, "true");
            }
        }
    }

    /**
     * Entering MODIFY requires editable; it enables dragging and makes rows unclickable. Leaving
     * MODIFY works whatever editable is. In both directions, invalidateViews redraws the existing
     * rows so they pick up the adapter's new reorder mode.
     */
    private void toggleEditMode() {
        if (mode == EditMode.NORMAL && editable) {
            mode = EditMode.MODIFY;
            if (listView != null) {
                listView.setDraggingEnabled(true);
                listView.setClickable(false);
            }

            if (adapter != null) {
                adapter.setReorderMode(true);
                if (adapter.getCount() > 0) {
                    listView.invalidateViews();
                }
            }
        } else if (mode == EditMode.MODIFY) {
            mode = EditMode.NORMAL;
            if (listView != null) {
                listView.setDraggingEnabled(false);
                listView.setClickable(true);
            }

            if (adapter != null) {
                adapter.setReorderMode(false);
                if (adapter.getCount() > 0) {
                    listView.invalidateViews();
                }
            }
        }
    }

    /**
     * Creates the menu entry on first use. It then either enables it with a begin or stop label
     * that matches mode, or disables it for a non-editable list, and passes it to the listener on
     * every call.
     */
    private void updateSettingsMenu() {
        if (settingsItem == null) {
            settingsItem = new UniqueItem(
                    R.id.default_menu_fav_settings, true, this.instanceId, "favSettings");

        }
        if (editable) {
            settingsItem.setEnabled(true);
            if (mode == EditMode.NORMAL) {
                settingsItem
                        .setNote(EyeGuideCFApp.getInstance().getString(
                                R.string.fav_menu_edit_begin));
            } else if (mode == EditMode.MODIFY) {
                settingsItem
                        .setNote(EyeGuideCFApp.getInstance().getString(
                                R.string.fav_menu_edit_stop));
            }

        } else {
            settingsItem.setEnabled(false);
        }

        this.listener.showItem(settingsItem);
    }

    /**
     * Runs on the background thread. Every type except "bookmarks" queries through
     * ContentDatabaseManager with the private database attached as privatedb, so the favorites queries
     * can reach tables in both; an attach failure is only logged.
     */
    private Cursor queryFavorites(String favoritesType) {
        Cursor result = null;

        // Reset to true on every load. onPreloadComplete clears it again if the result turns out
        // empty.
        editable = true;
        if (!"bookmarks".equals(favoritesType)) {
            try {
                ContentDatabaseManager.INSTANCE.execute("ATTACH DATABASE '" + DatabaseManager.INSTANCE.getDatabasePath()
                        + "' as privatedb KEY ''");
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        // Calendar events are synced before queryAllEvents so the merged lecture list reflects
        // them; the events cursor is only opened for "lectures".
        DatabaseManager.INSTANCE.syncCalendarEvents(getActivity());

        // Each branch passes customOrdered to its query builder. A type that matches no branch
        // returns null, which onPreloadComplete treats like an empty result.
        if ("companies".equals(favoritesType)) {
            result = ContentDatabaseManager.INSTANCE.query(
                    DatabaseManager.INSTANCE.buildCompanyFavoritesQuery(customOrdered));
        } else if ("lectures".equals(favoritesType)) {
            Cursor lectures = ContentDatabaseManager.INSTANCE.query(
                    DatabaseManager.INSTANCE.buildTalkFavoritesQuery(customOrdered));
            // Favorite talks come first, followed by all rows of queryAllEvents, in one cursor.
            result = new MergeCursor(new Cursor[]{lectures, DatabaseManager.INSTANCE.queryAllEvents()});
        } else if ("products".equals(favoritesType) || "companieswithproducts".equals(favoritesType)) {
            result = ContentDatabaseManager.INSTANCE.query(
                    DatabaseManager.INSTANCE.buildProductFavoritesQuery(customOrdered));
        } else if ("bookmarks".equals(favoritesType)) {
            AppLogger.logInfo("Getting bookmarks");
            // Bookmarks are read from DatabaseManager directly and need no attached database.
            result = DatabaseManager.INSTANCE.queryBookmarks(false);
        } else if ("brands".equals(favoritesType)) {
            result = ContentDatabaseManager.INSTANCE.query(
                    DatabaseManager.INSTANCE.buildBrandFavoritesQuery(customOrdered));
        } else if ("infos".equals(favoritesType)) {
            result = ContentDatabaseManager.INSTANCE.query(
                    DatabaseManager.INSTANCE.buildInfoFavoritesQuery(customOrdered));
        }
        return result;
    }


    @Override
    protected boolean showsLoadingDialog() {
        return true;
    }


    /**
     * Teardown order matters. The drag order is saved while the adapter still holds its rows, then
     * loading is cancelled, and the adapter is detached before its cursor is closed.
     */
    @Override
    protected void onHide() {
        // Must run before setAdapter(null), because saveCustomOrder reads rows through listView's
        // adapter.
        saveCustomOrder();
        if (settingsItem != null) {
            settingsItem.setEnabled(false);
            listener.showItem(settingsItem);
        }

        if (loadTask != null)
            loadTask.cancel(true);

        // Detaching the adapter first keeps the list from drawing rows from the cursor that is
        // closed next.
        listView.setAdapter(null);

        if (adapter != null && adapter.getCursor() != null)
            adapter.getCursor().close();

        try {
            // Reverses the ATTACH done in queryFavorites; any error is only logged.
            ContentDatabaseManager.INSTANCE.execute("DETACH DATABASE privatedb");
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // A hidden fragment therefore comes back in NORMAL mode.
        if (mode == EditMode.MODIFY) {
            mode = EditMode.NORMAL;
        }
        adapter = null;
    }

    @Override
    protected void preload() {
        // Runs on FavoritesLoadTask's background thread and leaves its result in cursor for
        // onPreloadComplete.
        cursor = queryFavorites(favoritesType);
    }

    @Override
    protected void onPreloadComplete() {
        // A null or empty result is replaced by a one-row placeholder whose title is the
        // category's "no favorites" text, or "No entries." for unknown types.
        if (cursor == null || cursor.getCount() == 0) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title",
                    "BLANK"});
            c.addRow(new String[]{
                    "1",
                    "companies".equals(favoritesType) ? getString(R.string.no_favorites_company_text_long)
                            : "lectures".equals(favoritesType) ? getString(R.string.no_favorites_talk_text_long)
                            : "products".equals(favoritesType) || "companieswithproducts".equals(favoritesType) ? getString(R.string.no_favorites_product_text_long)
                            : "bookmarks".equals(favoritesType) ? getString(R.string.no_favorites_bookmark_text_long)
                            : "brands".equals(favoritesType) ? getString(R.string.no_favorites_brand_text_long)
                            : "infos".equals(favoritesType) ? getString(R.string.no_favorites_info_text_long)
                            : "No entries.",
                    "blank"});
            // Turns editing off so that clicks, drag mode and the settings item are blocked for
            // the placeholder.
            editable = false;

            cursor = c;
        }

        // Binds the title column to the list item text and passes favoriteType on to the adapter.
        adapter = new EventListAdapter(
                getActivity(),
                R.layout.genereic_list_item, cursor,
                new String[]{"title"}, new int[]{R.id.genereic_list_item_text},
                R.id.generic_list_right_image, favoriteType);

        listView.setDragNDropAdapter(adapter);
        listView.setOnItemDragNDropListener(this);

        // The adapter's reorder mode follows mode, so a reload during MODIFY keeps the adapter in
        // reorder mode. The exception is a placeholder list, which is never put in reorder mode.
        if (mode != EditMode.MODIFY || !editable) {
            adapter.setReorderMode(false);
        } else {
            adapter.setReorderMode(true);
        }

        // If the list became empty while in MODIFY, toggleEditMode returns to NORMAL. That also
        // makes rows clickable, which the next check undoes.
        if (mode == EditMode.MODIFY && !editable) {
            toggleEditMode();
        }

        if (!editable) {
            listView.setClickable(false);
        }

        // Lets the adapter call onReorder with a row position.
        adapter.setReorderListener(this);

        // Redraws the surrounding layout if the view contains it.
        LinearLayout ll = (LinearLayout) getView().findViewById(
                R.id.generic_list_layout);
        if (ll != null)
            ll.invalidate();
    }


    /**
     * Looks up the favorite by position and type ordinal, unmarks its entity and reloads the list.
     * If no favorite or entity is found, nothing happens.
     */
    @Override
    public void onReorder(int position) {
        AppLogger.logInfo("Delete " + position);

        Favorite favorite = DatabaseManager.INSTANCE.getFavorite(position,
                favoriteType.ordinal());
        if (favorite != null) {
            Entity entity = favorite.getEntity();
            if (entity != null) {
                entity.setFavorite(false);
                reload();
            }
        }
    }

    /**
     * Only flags the change. Ranks are written by saveCustomOrder when the fragment is hidden.
     */
    @Override
    public void onItemDrop(DragNDropListView parent, View view,
                  int startPos, int endPos, long id) {
        listView.invalidate();
        orderChanged = true;
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view,
                  int position, long id) {
        listView.invalidate();
    }


    /**
     * Any sync result, whatever its value, triggers a fresh load.
     */
    @Override
    public void onResult(Object result) {
        reload();
    }


    @Override
    protected boolean needsPreload() {
        return true;
    }


    /**
     * Id 11 is the dialog that the export menu entry shows; every other id yields null.
     */
    @Override
    public Dialog createDialog(int dialogId) {
        switch (dialogId) {
            case 11:
                return DialogFactory.INSTANCE.createDialog(getActivity());
            default:
                return null;
        }

    }

    @Override
    @SneakyThrows
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_generic_list, container,
                false);
        listView = (DragNDropListView) v.findViewById(R.id.generic_list_view);
        listView.setDraggingEnabled(false);
        listView.setOnItemClickListener(this);

        // Each new view starts in NORMAL mode, which toggleEditMode and onItemClick rely on.
        mode = EditMode.NORMAL;

        String uriStr = (getArguments() != null) ? getArguments()
                .getString("uri") : null;

        if (uriStr != null) {
            Uri uri = Uri.parse(uriStr);
            // A uri without the entity-type parameter gives null here, which the isEmpty check
            // below rejects.
            favoritesType = uri
                    .getQueryParameter(EyeGuideCFApp.getInstance().uriParamEntityType);
            resolveFavoriteType();
        }

        if (TextUtils.isEmpty(favoritesType)) {
            throw new Exception("favorites type must not be empty");
        }

        // Must follow the type lookup, because the preference key depends on favoritesType.
        loadCustomOrdered();

        preferences = EyeGuideCFApp.getInstance().getPrefs();
        editable = true;

        return v;
    }


    @Override
    public void setupMenu(Menu menu) {
        updateSettingsMenu();
    }


    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only switches the mode. The menu label is refreshed by the next setupMenu or
            // onResume.
            case R.id.default_menu_fav_settings:
                toggleEditMode();
                return true;
            case R.id.default_menu_export:
                getActivity().showDialog(11);
                return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        updateSettingsMenu();
    }


    /**
     * Does nothing in MODIFY mode or for the placeholder list. The target is chosen by the first
     * id column the row has, tested in a fixed order with calendar_id first. For example, a row
     * with calendar_id and talk_id opens the talk, while one with calendar_id and only company_id
     * opens the company.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if (mode == EditMode.NORMAL && editable) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);

            // A row that has calendar_id but neither talk_id nor company_id opens nothing.
            if (AppUtils.getColumnIndexIgnoreCase(cursor, "calendar_id") > -1) {

                if (AppUtils.getColumnIndexIgnoreCase(cursor, "talk_id") > -1) {
                    listener.openLinkFull(
                            IntentFactory.talkUri(AppUtils
                                    .getStringColumn(cursor, "talk_id")),
                            false, false, null, "katalog");
                } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "company_id") > -1) {
                    listener.openLinkFull(IntentFactory.companyUri(
                            AppUtils.getStringColumn(cursor, "company_id")),
                            false, false, null, "katalog");
                }

            } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "company_id") > -1) {

                listener.openLinkFull(
                        IntentFactory.companyUri(AppUtils
                                .getStringColumn(cursor, "company_id")), false,
                        false, null, "katalog");

            } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "event_id") > -1) {

                listener.openLinkFull(
                        IntentFactory.talkUri(AppUtils
                                .getStringColumn(cursor, "event_id")), false,
                        false, null, "katalog");

            } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "product_id") > -1) {
                // Rows with a product_id open the product favorites uri with the flag "true".
                listener.openLinkFull(
                        IntentFactory.favoritesProductUri(AppUtils
                                .getStringColumn(cursor, "product_id"), "true"),
                        false, false, null, "katalog");

            } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "url") > -1) {
                // Bookmark rows pass both url and title to build their uri.
                Uri uri = IntentFactory.bookmarkUri(AppUtils
                                .getStringColumn(cursor, "url"),
                        AppUtils.getStringColumn(cursor, "title"));
                listener.openLinkFull(uri,
                        false, false, null, "katalog");
            } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "brand_id") > -1) {
                // Brand and info rows open through openLinkWithTracking instead of openLinkFull.
                listener.openLinkWithTracking(
                        IntentFactory.brandUri(AppUtils
                                .getStringColumn(cursor, "brand_id")), false,
                        false);
            } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "info_id") > -1) {
                listener.openLinkWithTracking(
                        IntentFactory.infoUri(AppUtils
                                .getStringColumn(cursor, "info_id")), false,
                        false);
            } else {
                listener.openLinkWithTracking(
                        IntentFactory.favoritesProductUri(AppUtils
                                .getStringColumn(cursor, "product_id"), "false"),
                        false, false);
            }
        }
    }

}
