/*
 * Records usage hits as log lines. Callers take the single instance from getInstance, and each
 * track method passes a category and its values to hit. hit reads the preference on every call, so
 * switching it off stops logging at once. Values that are Displayable are written by their name,
 * all others by their string form.
 */
package de.teldatix.android.eyeguidecf.util;

import android.app.Application;
import android.content.Context;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.model.Displayable;
import de.teldatix.android.eyeguidecf.data.model.Entity;

/**
 * Usage tracking. The tracking service itself is not part of this app: each hit is written to the
 * log and nothing is sent. Hits are recorded only while the settings switch
 * "googleAnalyticsEnabled" is on (the default).
 */
public final class Analytics {

	/**
	 * Created lazily by init or getInstance; both are synchronized, so concurrent first calls
	 * still make only one instance.
	 */
	private static Analytics instance;

	private Analytics() {
	}

	/**
	 * The application is not kept; calling init after getInstance, or twice, leaves the existing
	 * instance in place.
	 */
	public static synchronized void init(Application application) {
		if (instance == null) {
			instance = new Analytics();
		}
	}

	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	/**
	 * Example: trackStand("A1", "12") logs "analytics stand | A1 | 12"; a null value is appended
	 * as "null".
	 */
	private void hit(String category, Object... values) {
		if (EyeGuideCFApp.getInstance().getPrefs().getBoolean("googleAnalyticsEnabled", true)) {
			StringBuilder line = new StringBuilder("analytics ").append(category);
			for (Object value : values) {
				line.append(" | ").append(value instanceof Displayable ? ((Displayable) value).getName() : value);
			}
			AppLogger.logInfo(line.toString());
		}
	}

	public void trackView(String view) {
		hit("view", view);
	}

	public void trackPage(String page) {
		hit("page", page);
	}

	public void trackPage(Context context, String uri, String title) {
		hit("page", uri, title);
	}

	public void trackExternalPage(Context context, String uri, String title) {
		hit("external page", uri, title);
	}

	public void trackLink(Context context, String url, String label) {
		hit("link", url, label);
	}

	public void trackEvent(String title, String id) {
		hit("event", title, id);
	}

	public void trackFavorite(Entity item, int status) {
		hit("favorite", item, status);
	}

	public void trackExhibitor(Displayable exhibitor) {
		hit("exhibitor", exhibitor);
	}

	public void trackProduct(Displayable product) {
		hit("product", product);
	}

	public void trackBrand(Displayable brand) {
		hit("brand", brand);
	}

	public void trackTalk(Displayable talk) {
		hit("talk", talk);
	}

	public void trackPerson(Displayable person) {
		hit("person", person);
	}

	public void trackTheme(String themeId, String name) {
		hit("theme", themeId, name);
	}

	public void trackMap(String map) {
		hit("map", map);
	}

	public void trackStand(String hall, String stand) {
		hit("stand", hall, stand);
	}

	public void trackSearch(String query) {
		hit("search", query);
	}

	public void trackSearchSuggestion(String suggestion, String query) {
		hit("search suggestion", suggestion, query);
	}

	/**
	 * Both overloads log under "search result"; this one writes the result's name, the next its
	 * url and title, each followed by the term.
	 */
	public void track(Displayable result, String term) {
		hit("search result", result, term);
	}

	public void track(String url, String title, String term) {
		hit("search result", url, title, term);
	}
}
