/*
 * Binds cursor rows from several kinds of list into one shared row layout: calendar events, rows
 * with a company, event or product id column, and rows with a non-empty url, brand_id or info_id
 * value. bindView picks the branch by which id column the cursor has or which column holds a
 * value. Icons come through loadDrawable and loadDrawableFromPath, which check a shared cache map
 * and otherwise start a background loader and return null for that bind. Reorder mode, switched
 * with setReorderMode, shows a reorder handle and sends taps through ReorderClickListener to the
 * listener from setReorderListener. Outside that mode the status icon reflects favourite, note and
 * picture-note state read from DatabaseManager.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.terlici.dragndroplist.DragNDropCursorAdapter;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Details;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;
import de.teldatix.android.eyeguidecf.image.PathBitmapLoader;
import de.teldatix.android.eyeguidecf.image.ResourceBitmapLoader;
import de.teldatix.android.eyeguidecf.views.list.ListItemViews;

import java.io.File;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;

public class EventListAdapter extends DragNDropCursorAdapter {
    /**
     * Package-private so ReorderClickListener can call it; when it is null at bind time, rows in
     * reorder mode get no click handler.
     */
    OnReorderListener reorderListener;

    private final LayoutInflater inflater;
    private Context context;
    /**
     * Read once in the constructor and used only by formatDateRange, together with allDayText
     * below.
     */
    private String startsFromText = "";
    private String allDayText = "";
    /**
     * Raw map shared with the loader tasks; keys are resource ids as strings (loadDrawable) or
     * absolute file paths (loadDrawableFromPath), and values are read back as Drawable.
     */
    private HashMap drawableCache = new HashMap();
    private boolean reorderMode = false; // Content ordering mode
    /**
     * Passed to the DatabaseManager lookups in bindView; when it is null the favourite status is
     * taken as 0.
     */
    private ItemType talkFilter;

    public EventListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, ItemType talkFilter) {
        super(context, layout, c, from, to, flags);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.startsFromText = context.getString(R.string.talk_details_startsfrom);
        this.allDayText = context.getString(R.string.talk_details_allday);
        this.talkFilter = talkFilter;
    }

    /**
     * Both strings must hold a date part and a time part separated by a single space, and the
     * parts are compared as text. Example: "D 00:00" to "D 23:59" gives "D " plus allDayText; "D
     * 10:00" to "D 10:00" gives startsFromText + ": D 10:00"; "D 09:00" to "D 11:00" gives "D
     * 09:00 - 11:00"; different date parts print both full values side by side.
     */
    private String formatDateRange(String begin, String end) {
        String[] b = begin.split(" ");
        String[] e = end.split(" ");
        // On the same date part, the range counts as all day when the start ends in 00:00 and the
        // end ends in 00:00 or 23:59. It counts as start-only when both times match, and otherwise
        // it is shown as a time range.
        if (b[0].equals(e[0])) {
            // Vortrag liegt an einem Tag

            if (b[1].endsWith("00:00")
                    && (e[1].endsWith("00:00") || e[1].endsWith("23:59")))
                // Ganztägig
                return b[0] + " " + allDayText;
            else if (b[1].equals(e[1]))
                // Nur Startzeitpunkt
                return startsFromText + ": " + b[0] + " " + b[1];
            else
                // Daum Uhrzeit - Uhrzeit
                return b[0] + " " + b[1] + " - " + e[1];
        } else
            // Vortrag geht über 2 Tage
            return b[0] + " " + b[1] + " " + e[0] + " " + e[1];
    }

    /**
     * A null drawable hides the view with GONE, and a null view is ignored. The view is resized to
     * the drawable's intrinsic size only when both dimensions are known, since a drawable without
     * one reports -1. The cast requires the view's parent to be a RelativeLayout.
     */
    private void showDrawable(Drawable logo, ImageView imageView) {
        if (logo != null && imageView != null) {
            imageView.setVisibility(android.view.View.VISIBLE);
            int lw = logo.getIntrinsicWidth(), lh = logo.getIntrinsicHeight();
            if (lh > -1 && lw > -1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                params.width = lw;
                params.height = lh;
                imageView.setLayoutParams(params);
            }
            imageView.setImageDrawable(logo);
        } else if (imageView != null) {
            imageView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Lädt das angegebene Bild und cached es
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected Drawable loadDrawable(int resid) {
        // A cache hit returns at once. On a miss a ResourceBitmapLoader is started with this
        // adapter and the shared cache, and null is returned, so callers must cope with a missing
        // icon on this bind. Each miss starts a new task, even for an id already being loaded.
        Drawable img = (Drawable) this.drawableCache.get(Integer
                .toString(resid));
        if (img == null) {
            // From Honeycomb on, executeOnExecutor with the thread pool lets several loads run in
            // parallel instead of queuing on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new ResourceBitmapLoader(context, this, this.drawableCache)
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                new Integer[]{resid});
            else
                new ResourceBitmapLoader(context, this, this.drawableCache)
                        .execute(new Integer[]{resid});
        }
        return img;
    }

    /**
     * Gibt das entsprechende Favoriten-Icon zurück.
     */
    protected Drawable getTalkIcon(int favStatus, boolean hasNotes,
                                   boolean hasPicNotes) {
        // Status 0 has no base icon, so with neither notes nor picture notes the result is null;
        // statuses 1 and 2 always pick a resource, and any other status gives null. Example:
        // status 2 with notes but no picture notes picks list_fav_complete_note. Because
        // loadDrawable returns null on a cache miss, any pick can still be null until that image
        // is cached.
        Drawable talkIcon = null;

        switch (favStatus) {
            // Kein Favorit
            case 0:
                if (hasNotes && hasPicNotes)
                    talkIcon = loadDrawable(R.drawable.list_note_picture);
                else if (hasNotes && !hasPicNotes)
                    talkIcon = loadDrawable(R.drawable.list_note);
                else if (!hasNotes && hasPicNotes)
                    talkIcon = loadDrawable(R.drawable.list_picture);
                break;
            // Favorit
            case 1:
                if (hasNotes && hasPicNotes)
                    talkIcon = loadDrawable(R.drawable.list_fav_checked_note_picture);
                else if (hasNotes && !hasPicNotes)
                    talkIcon = loadDrawable(R.drawable.list_fav_checked_note);
                else if (!hasNotes && hasPicNotes)
                    talkIcon = loadDrawable(R.drawable.list_fav_checked_picture);
                else
                    talkIcon = loadDrawable(R.drawable.list_fav_checked);
                break;
            // Erledigter Favorit
            case 2:
                if (hasNotes && hasPicNotes)
                    talkIcon = loadDrawable(R.drawable.list_fav_complete_note_picture);
                else if (hasNotes && !hasPicNotes)
                    talkIcon = loadDrawable(R.drawable.list_fav_complete_note);
                else if (!hasNotes && hasPicNotes)
                    talkIcon = loadDrawable(R.drawable.list_fav_complete_picture);
                else
                    talkIcon = loadDrawable(R.drawable.list_fav_complete);
                break;
        }

        return talkIcon;
    }

    /**
     * Lädt das angegebene Bild als Background-Task und cached es
     *
     * @param path Dateipfad des Bildes
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected Drawable loadDrawableFromPath(String path) {
        // Same cache-then-background-load pattern as loadDrawable, keyed by the file path and
        // using PathBitmapLoader; it returns null until the image is in the cache.
        Drawable img = (Drawable) this.drawableCache.get(path);
        if (img == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new PathBitmapLoader(this.context, this, this.drawableCache)
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{path});
            else
                new PathBitmapLoader(this.context, this, this.drawableCache)
                        .execute(new String[]{path});
        }
        return img;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the inflater applies no layout params from the XML root.
        // The ListItemViews tag saves bindView from looking up the child views again.
        View baseView = inflater.inflate(R.layout.genereic_list_item, null);
        baseView.setTag(new ListItemViews(baseView));
        return baseView;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        Object oHolder = view.getTag();
        // Views without a ListItemViews tag are left untouched.
        if (oHolder != null && oHolder instanceof ListItemViews) {
            // Hole UI-Elemente
            ListItemViews holder = (ListItemViews) oHolder;

            String title = AppUtils.getStringColumn(cursor, "title");

            // Only used to decide whether the title may wrap to four lines.
            String company = AppUtils.getStringColumn(cursor, "BLANK");

            // Reset on every bind because views are recycled and the calendar branch can hide the
            // container.
            holder.getInfoContainer().setVisibility(android.view.View.VISIBLE);

            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(company))
                    holder.getTitleView().setMaxLines(4);
                try {
                    // Decoded as URL-encoded UTF-8; on failure the exception is logged and the raw
                    // title is kept.
                    title = URLDecoder.decode(title, "UTF-8");
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                holder.getTitleView().setText(title);
                holder.getTitleView().setVisibility(android.view.View.VISIBLE);
            } else {
                holder.getTitleView().setText("");
                holder.getTitleView().setVisibility(android.view.View.INVISIBLE);
            }
            // Kalender-Ereignisse
            if (AppUtils.getColumnIndexIgnoreCase(cursor, "calendar_id") > -1) {
                // The calendar branch is tested first, so a cursor that has both calendar_id and
                // event_id takes this branch rather than the event_id one below. The event is
                // looked up by its event_id value.
                Details event = CalendarUtils.getEventDetails(context,
                        AppUtils.getStringColumn(cursor, "event_id"));
                if (event != null) {
                    // When present, the event's code replaces the title set above.
                    String room = event.getCode();
                    if (!TextUtils.isEmpty(room)) {
                        holder.getTitleView().setText(room);

                        holder.getTitleView().setVisibility(android.view.View.VISIBLE);
                    }

                    // Datum und Zeit in String umwandeln
                    Date from = new Date(Long.valueOf(event.getRegion()));
                    // This line and the one above read the region and country fields as epoch
                    // milliseconds through Long.valueOf; the formatted pair then goes through
                    // formatDateRange.
                    Date to = new Date(Long.valueOf(event.getCountry()));
                    String time = formatDateRange(
                            AppUtils.formatDateAndTime(from),
                            AppUtils.formatDateAndTime(to));

                    holder.getInfoView().setText(time);
                } else {
                    // Wenn keine Calendar-Eintrag zur Talk-ID gefunde wird,
                    // dann versteckt man die allgemeinen Informations-Elemente
                    holder.getInfoContainer().setVisibility(android.view.View.GONE);
                }

                // Aussteller-Liste
            } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "company_id") > -1) {
                // Exhibitor rows show hall and stand joined by a space. A logo is shown only when
                // LISTENICON names a file that FileStorage resolves and that exists; otherwise the
                // icon is hidden.
                String hall = AppUtils.getStringColumn(cursor, "HALLE");
                String stand = AppUtils.getStringColumn(cursor, "STAND");
                String info = hall + " " + stand;
                holder.getInfoView().setText(info);

                String logoName = AppUtils.getStringColumn(cursor, "LISTENICON");
                if (!TextUtils.isEmpty(logoName)) {

                    File logo = FileStorage.INSTANCE.getLogoFile(logoName);
                    if (logo != null && logo.exists()) {
                        showDrawable(
                                loadDrawableFromPath(logo.getAbsolutePath()),
                                holder.getIconView());
                    } else {
                        holder.getIconView().setVisibility(
                                android.view.View.GONE);
                    }

                } else {
                    holder.getIconView()
                            .setVisibility(android.view.View.GONE);
                }
            } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "event_id") > -1){
                // Begin and end are normalized first because formatDateRange splits each of them
                // on a space.
                holder.getIconView()
                        .setVisibility(android.view.View.GONE);
                String startTime = AppUtils.getStringColumn(cursor, "beginn");
                String endTime = AppUtils.getStringColumn(cursor, "ende");
                startTime = AppUtils.normalizeDate(startTime);
                endTime = AppUtils.normalizeDate(endTime);
                holder.getInfoView().setText(formatDateRange(startTime, endTime));
            } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "product_id") > -1) {
                // Product rows show only the title.
                holder.getIconView()
                        .setVisibility(android.view.View.GONE);
                holder.getInfoView().setVisibility(android.view.View.GONE);
            } else if (!TextUtils.isEmpty(AppUtils.getStringColumn(cursor, "url"))) {
                // This branch only hides the icon; the info text is not set here.
                holder.getIconView().setVisibility(android.view.View.GONE);
            } else if (!TextUtils.isEmpty(AppUtils.getStringColumn(cursor, "brand_id"))) {
                String firma = AppUtils.getStringColumn(cursor, "firma");
                String halle = AppUtils.getStringColumn(cursor, "halle");
                String stand = AppUtils.getStringColumn(cursor, "stand");
                // ort always contains the dot, so it is never empty and the separator is added
                // whenever firma is non-empty. Example: firma "A", halle "3", stand "12" gives "A
                // | 3.12".
                String ort = halle+"."+stand;
                if (!TextUtils.isEmpty(firma) && !TextUtils.isEmpty(ort)) {
                    ort = " | " + ort;
                }
                holder.getInfoView().setText(firma+ort);
            } else if (!TextUtils.isEmpty(AppUtils.getStringColumn(cursor, "info_id"))) {
                String datum = AppUtils.getStringColumn(cursor, "datumzeit");
                String firma = AppUtils.getStringColumn(cursor, "firma");
                datum = AppUtils.normalizeDate(datum);
                holder.getInfoView().setText(datum + " - " + firma);
            }

            // Stored on the holder so reorder mode can tag the icon with it below.
            holder.setItemId(AppUtils.getIntegerColumn(cursor, "_id"));

            final ImageView icon = holder.getIconView();
            ImageView reorderIcon = holder.getStatusIconView();

            // Check if in reorder mode
            if (reorderMode) {
                // The tag carries the item id to ReorderClickListener, which ignores ids below 0.
                icon.setTag(holder.getItemId());
                reorderIcon.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                reorderIcon.setImageResource(R.drawable.ic_fav_reorder);
                // Setup reorder click handling (call to reorderListener which
                // holds the click handler code):
                if (reorderListener != null)
                    icon.setOnClickListener(new ReorderClickListener(this, icon));
            } else {
                // Favourite status is queried only when talkFilter is set, otherwise 0 is used;
                // notes and picture notes are always queried. A non-numeric _id makes
                // Integer.valueOf throw, which is logged and leaves the status icon as the
                // recycled view had it.
                String val = AppUtils.getStringColumn(cursor, "_id");
                if (!TextUtils.isEmpty(val)) {
                    try {
                        reorderIcon.setImageDrawable(getTalkIcon(
                                (talkFilter != null ?
                                        DatabaseManager.INSTANCE
                                                .getFavoriteStatus(
                                                        Integer.valueOf(
                                                                val)
                                                                .intValue(),
                                                        talkFilter)
                                        : 0),
                                DatabaseManager.INSTANCE.hasNoteFor(talkFilter,
                                        val),
                                DatabaseManager.INSTANCE.hasPicNotes(val,
                                        talkFilter)));
                        reorderIcon.setVisibility(View.VISIBLE);
                    } catch (NumberFormatException e) {
                        AppLogger.logException(e);
                    }
                } else {
                    reorderIcon.setVisibility(View.GONE);
                }
                // Setup click handling (the same way as with the reorderer,
                // just invisible); an exhibitor row keeps its logo:
                if (AppUtils.getColumnIndexIgnoreCase(cursor, "company_id") == -1)
                    icon.setVisibility(View.GONE);
                // Clears any handler a recycled view still carries from reorder mode.
                icon.setOnClickListener(null);
                icon.setClickable(false);
            }
        }
    }

    /**
     * Must be set before rows are bound in reorder mode; rows bound while it is null get no click
     * handler.
     */
    public void setReorderListener(OnReorderListener listener) {
        reorderListener = listener;
    }

    /**
     * Does not refresh the list; the new mode shows only when rows are bound again.
     */
    public void setReorderMode(boolean reorderMode) {
        this.reorderMode = reorderMode;
    }
}
