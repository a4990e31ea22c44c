/*
 * Supplies the text items of a wheel picker from one column of a cursor, ordered with
 * NaturalOrderComparator. setCursor drives all the work. In STAND_PREFIX mode buildPrefixes first
 * collects the distinct first words. buildPositionMap then maps each text to a row, and
 * sortAndIndex swaps those rows for sorted positions and fills the reverse map that getItemText
 * and getStandName read. The maps are built only inside setCursor, so setMode must be called
 * before it to take effect.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class CursorWheelAdapter extends AbstractWheelTextAdapter {

	private Cursor cursor;
	/**
	 * Maps each text to its wheel position. Between buildPositionMap and sortAndIndex it briefly
	 * holds cursor row numbers instead. Repeated texts collapse into one key.
	 */
	private final HashMap indexByPrefix;
	private final HashMap prefixByIndex;
	private StandMode mode;
	/**
	 * Distinct first words in order of first appearance; seenPrefixes is the set used for the
	 * duplicate check.
	 */
	private final List prefixes;
	private final Set seenPrefixes;
	private String column;
	private static Comparator comparator = new NaturalOrderComparator();
	private static boolean DEBUG_ENABLED = false;

	public CursorWheelAdapter(final Context context, final String column) {
		super(context);
		setTextSize(20);
		mode = StandMode.STANDARD;

		indexByPrefix = new HashMap();
		prefixByIndex = new HashMap();

		prefixes = new ArrayList();
		seenPrefixes = new HashSet();

		this.column = column;

	}

	/**
	 * Returns the text up to the first ASCII space, so "Halle 3" gives "Halle". Null, empty input
	 * or a leading space gives "".
	 */
	private String firstWord(String input) {
		String firstWord;
		if (TextUtils.isEmpty(input)) {
			firstWord = "";
		} else {

			StringBuilder word = new StringBuilder();

			for (int i = 0; i < input.length(); i++) {

				if (input.charAt(i) == ' ') {
					break;
				} else {
					word.append(input.charAt(i));
				}
			}
			firstWord = word.toString();
		}
		return firstWord;
	}

	private void buildPrefixes() {

		if (mode == StandMode.STAND_PREFIX) {
			if (cursor.moveToFirst()) {
				if (DEBUG_ENABLED)
					AppLogger.logInfo("initPrefixes");

				prefixes.clear();
				seenPrefixes.clear();

				do {

					String prefix = firstWord(AppUtils.getStringColumn(
							cursor, column));

					// Empty first words are skipped, so rows with no value or a leading space add
					// no prefix.
					if ((prefix.length() > 0)
							&& !seenPrefixes.contains(prefix)) {
						seenPrefixes.add(prefix);
						prefixes.add(prefix);
					}

				} while (cursor.moveToNext());

			}
		}

	}

	private void buildPositionMap() {

		if (cursor != null) {

			if (DEBUG_ENABLED)
				AppLogger.logInfo("initMap");

			// reset
			this.indexByPrefix.clear();

			// initialisiere
			if (mode == StandMode.STAND_PREFIX) {
				for (int i = 0; i < getItemsCount(); i++) {
					String key = (String) prefixes.get(i);
					indexByPrefix.put(key, i);
				}
			} else {

				String key = "";

				// In the other modes each row's full value is a key, and a repeated value keeps
				// its last row. The item count is therefore the number of distinct values.
				for (int i = 0; i < cursor.getCount(); i++) {

					cursor.moveToPosition(i);
					int colIdx = AppUtils.getColumnIndexIgnoreCase(
							cursor, column);

					// If the column is missing, key stays "" for every row and the wheel gets a
					// single empty item.
					if (colIdx > -1) {
						key = cursor.getString(colIdx);
					}

					indexByPrefix.put(key, i);

				}

			}
			sortAndIndex();
		}

	}

	/**
	 * Replaces the cursor-based indices with indices in sorted order, so positionOf and getItemText
	 * refer to the sorted list.
	 */
	private void sortAndIndex() {

		Set<String> values = indexByPrefix.keySet();
		String[] words = new String[values.size()];
		values.toArray(words);

		// Natural order puts "9" before "10", because differing leading numbers are compared as
		// integers.
		Arrays.sort(words, comparator);

		prefixByIndex.clear();

		for (int i = 0; i < words.length; i++) {
			indexByPrefix.put(words[i], i);
			prefixByIndex.put(i, words[i]);
		}
	}

	@Override
	public int getItemsCount() {
		if (cursor != null) {
			if (mode == StandMode.STAND_PREFIX) {
				return prefixes.size();
			} else {
				// one entry per distinct value, as sortAndIndex lists them
				return indexByPrefix.size();
			}
		}
		// With no cursor one item is reported, so getItemText then returns "".
		return 1;
	}

	public int positionOf(String prefix) {
		if (indexByPrefix.containsKey(prefix)) {
			return (Integer) indexByPrefix.get(prefix);
		} else {
			return -1;
		}
	}

	@Override
	public String getItemText(int index) {

		String val = "";

		if (!prefixByIndex.isEmpty()) {
			val = (String) prefixByIndex.get(index);
		}

		// Postfix mode shows the text after the first word and its space, so "A 12" shows "12". A
		// single word is shown unchanged.
		if (mode == StandMode.STAND_POSTFIX) {

			if ((firstWord(val).length() > 0)
					&& !firstWord(val).equals(val)) {

				val = val.substring(firstWord(val).length() + 1);
			}
		}

		else if (mode == StandMode.STAND_PREFIX) {
			if (prefixes != null && prefixes.size() > index) {
				// The sorted order, the same as positionOf.
				return (String) prefixByIndex.get(index);
			}
		}
		return val;
	}

	/** The whole name at the index, before the first word is dropped for display. */
	public String getStandName(int index) {
		return prefixByIndex.isEmpty() ? "" : (String) prefixByIndex.get(index);
	}

	public synchronized void setCursor(Cursor c) {

		cursor = c;

		if (cursor != null) {

			// buildPrefixes has to run first, because in prefix mode buildPositionMap reads the
			// prefixes list. The final moveToFirst returns the cursor to its start after both
			// passes.
			buildPrefixes();

			buildPositionMap();

			cursor.moveToFirst();
		}
	}

	public void setMode(StandMode mode) {

		this.mode = mode;
	}

	/**
	 * Returns false only when close throws, and true when there is no cursor.
	 */
	public boolean closeCursor() {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				AppLogger.logException(e);
				return false;
			}

		}
		return true;
	}

}
