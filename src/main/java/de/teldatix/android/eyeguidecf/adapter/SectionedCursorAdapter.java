/*
 * Base for the list adapters. It groups cursor rows into alphabetical, hall or date sections for
 * the SectionIndexer and picks the status icons shown beside rows. The sort mode comes from the
 * sort column name or from setSortMode. buildSections must run before the SectionIndexer methods,
 * since they read the maps it fills. Icons come from a cache shared with background loaders: a
 * miss returns null and starts a load.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.SectionIndexer;

import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.image.PathBitmapLoader;
import de.teldatix.android.eyeguidecf.image.ResourceBitmapLoader;
import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class SectionedCursorAdapter extends SectionCursorAdapter implements
		SectionIndexer {

	/**
	 * Section key to the first cursor row of that section.
	 */
	private HashMap sectionPositions;
	private String[] sectionNames;
	private SortMode sortMode;
	/**
	 * Drawables keyed by file path, or by resource id as decimal text, shared with the loader
	 * tasks.
	 */
	protected HashMap drawableCache;
	private String sortColumn;
	private int sectionStart = 0;
	private int sectionLength = 1;

	public SectionedCursorAdapter(Context context,
			Cursor cursor, String sortColumn) {
		super(context, cursor);
		this.sortColumn = sortColumn;
		this.drawableCache = new HashMap();

		// sortColumn must not be null here, because initSortMode calls contains on it.
		initSortMode();
	}

	public SectionedCursorAdapter(Context context,
			Cursor[] cursorList, String[] idColumnName) {
		super(context, cursorList, idColumnName);
		this.drawableCache = new HashMap();
		// This constructor has no sort column. Used alone, it leaves buildSections doing nothing,
		// because sortColumn stays null.
		sortMode = SortMode.SORT_NAME;
	}

	public SectionedCursorAdapter(Context context,
			Cursor[] cursorList, String[] idColumnName, String sortColumn) {
		this(context, cursorList, idColumnName);
		this.sortColumn = sortColumn;

		initSortMode();
	}

	private void initSortMode() {
		// Only all-lowercase or all-uppercase matches count: "HALLE_NR" gives hall sections, but
		// "Halle" falls through to name sorting.
		if (sortColumn.contains("halle") || sortColumn.contains("HALLE")) {
			sortMode = SortMode.SORT_HALL;
		} else if (sortColumn.contains("begin") || sortColumn.contains("BEGIN")) {
			sortMode = SortMode.SORT_TIME;
		} else {
			sortMode = SortMode.SORT_NAME;
		}
	}

	protected Drawable getStateDrawable(int state, boolean hasNote,
			boolean hasPic) {
		Drawable stateDrawable = null;

		// A state other than 0, 1 or 2, or state 0 with neither note nor picture, gives no icon.
		// The result is also null while the drawable is still loading.
		switch (state) {
		// kein Status
		case 0:
			if (hasNote && hasPic) {
				stateDrawable = loadResourceDrawable(R.drawable.list_note_picture);
			} else if (hasNote && !hasPic) {
				stateDrawable = loadResourceDrawable(R.drawable.list_note);
			} else if (!hasNote && hasPic) {
				stateDrawable = loadResourceDrawable(R.drawable.list_picture);
			}
			break;

		// Unbestaetigter Favorit
		case 1:
			if (hasNote && hasPic) {
				stateDrawable = loadResourceDrawable(R.drawable.list_fav_checked_note_picture);
			} else if (hasNote && !hasPic) {
				stateDrawable = loadResourceDrawable(R.drawable.list_fav_checked_note);
			} else if (!hasNote && hasPic) {
				stateDrawable = loadResourceDrawable(R.drawable.list_fav_checked_picture);
			} else {
				stateDrawable = loadResourceDrawable(R.drawable.list_fav_checked);
			}
			break;

		// Favorit
		case 2:
			if (hasNote && hasPic) {
				stateDrawable = loadResourceDrawable(R.drawable.list_fav_complete_note_picture);
			} else if (hasNote && !hasPic) {
				stateDrawable = loadResourceDrawable(R.drawable.list_fav_complete_note);
			} else if (!hasNote && hasPic) {
				stateDrawable = loadResourceDrawable(R.drawable.list_fav_complete_picture);
			} else {
				stateDrawable = loadResourceDrawable(R.drawable.list_fav_complete);
			}
			break;
		}

		return stateDrawable;
	}

	@TargetApi(11)
	protected Drawable loadDrawable(String path) {
		Drawable image = (Drawable) drawableCache.get(path);
		if (image == null) {
			// From API 11 a plain execute runs tasks one after another, so the thread pool
			// executor is named to load icons in parallel.
			if (Build.VERSION.SDK_INT >= 11) {
				new PathBitmapLoader(context, this, drawableCache)
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, path);
			} else {
				new PathBitmapLoader(context, this, drawableCache).execute(path);
			}
		}
		return image;
	}

	public void setSortMode(SortMode mode) {
		this.sortMode = mode;
	}

	@TargetApi(11)
	protected Drawable loadResourceDrawable(int resourceId) {
		String resId = Integer.toString(resourceId);
		Drawable image = (Drawable) drawableCache.get(resId);
		if (image == null) {
			if (Build.VERSION.SDK_INT >= 11) {
				new ResourceBitmapLoader(context, this, drawableCache)
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, resourceId);
			} else {
				new ResourceBitmapLoader(context, this, drawableCache)
						.execute(resourceId);
			}
		}
		return image;
	}

	public void buildSections() {
		if (!TextUtils.isEmpty(sortColumn)) {
			Cursor c = getCursor();
			sectionPositions = new HashMap();

			c.moveToFirst();

			String last = "";

			SimpleDateFormat format = new SimpleDateFormat("d"
					+ AppUtils.getDateSeparator() + "M");

			// Rows are walked from last to first, so each key's position keeps being overwritten
			// until it holds the first row with that key.
			for (int ind = c.getCount() - 1; ind > -1; ind--) {

				c.moveToPosition(ind);

				String content = AppUtils.getStringColumn(c, sortColumn);

				String header = AppUtils.getStringColumn(c,
						"separator_title");

				String key = "";
				// A separator row takes the key of the row just after it, so the section starts at
				// the header. A separator at the very end, where no key has been seen yet, is
				// keyed like any other row.
				if (!TextUtils.isEmpty(header) && !TextUtils.isEmpty(last)) {
					key = last;
					sectionPositions.put(key, c.getPosition());
				} else {

					if (sortMode.equals(SortMode.SORT_TIME)) {
						if (!TextUtils.isEmpty(content)) {
							try {
								// Keys are day and month without leading zeros, so 5 March gives
								// "5.3" when the separator is a dot. An unparsable or empty value
								// gives "-".
								key = format.format(AppUtils
										.parseMinuteTimestamp(content));
							} catch (Exception e) {
								key = "-";
							}
						} else {
							key = "-";
						}

					} else if (sortMode.equals(SortMode.SORT_HALL)) {

						// Hall keys are the first up to 10 characters; no hall gives "-".
						key = StringUtils.substring(content, 0, 10);

						if (TextUtils.isEmpty(key)) {
							key = "-";
						}

					} else if (TextUtils.isEmpty(content)) {
						key = "-";
					} else {
						// The upper-cased first character is the key. Digits become "#", umlauts
						// become their base letter, and a leading quote is skipped, so "'zeta"
						// gives "Z".
						key = content.substring(sectionStart,
								sectionLength).toUpperCase();
						char start = key.charAt(0);

						if ((start > '/') && (start < ':')) {
							key = "#";
						} else if ((start == 'ö') || (start == 'Ö')) {
							key = "O";
						} else if ((start == 'ü') || (start == 'Ü')) {
							key = "U";
						} else if ((start == 'ä') || (start == 'Ä')) {
							key = "A";
						} else if ((start == '\'') || (start == '"')) {
							if (content.length() > 1) {
								key = content.substring(1, 2).toUpperCase();
							}
						}
					}

					if (!TextUtils.isEmpty(key)) {
						sectionPositions.put(key, c.getPosition());
						last = key;
					}
				}
			}

			// Invert the map to order the section names by position
			Set keys = sectionPositions.keySet();

			// Inverting to position-to-key and sorting the positions lists the sections in the
			// order their first rows appear.
			HashMap reverseSectionPositions = new HashMap(
					sectionPositions.size());

			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				reverseSectionPositions.put(sectionPositions.get(key), key);
			}
			Integer[] positions = new Integer[reverseSectionPositions.size()];
			reverseSectionPositions.keySet().toArray(positions);
			Arrays.sort(positions);

			sectionNames = new String[positions.length];

			for (int i = 0; i < positions.length; i++) {
				sectionNames[i] = (String) reverseSectionPositions.get(positions[i]);
			}

		}

	}

	@Override
	public final int getPositionForSection(int section) {
		// sectionNames is null until buildSections runs, so calling this earlier throws.
		String sect = sectionNames[section];
		return (Integer) sectionPositions.get(sect);
	}

	@Override
	public final int getSectionForPosition(int position) {
		// Every position reports the first section.
		return 0;
	}

	@Override
	public final Object[] getSections() {
		return sectionNames;
	}
}
