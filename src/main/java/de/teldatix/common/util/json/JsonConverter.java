package de.teldatix.common.util.json;

import de.teldatix.android.eyeguidecf.data.model.Favoritable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Writes favourites as the sync server reads them: one array of records per type, under the same
 * keys the server answers with.
 */
public final class JsonConverter {

	private JsonConverter() {
	}

	/**
	 * Records of one type share one array. Null entries and types with no key are skipped, so an
	 * empty list gives an empty object.
	 */
	public static JsonObject toJson(List<Favoritable> favorites) throws Exception {
		JsonObject json = new JsonObject();
		for (Favoritable favorite : favorites) {
			if (favorite == null) {
				continue;
			}
			String key = keyFor(favorite);
			if (key != null) {
				if (!json.has(key)) {
					json.put(key, new JSONArray());
				}
				// Reparsed from its text so the record goes in as a nested object rather than as a
				// string.
				json.getJSONArray(key).put(new JSONObject(favorite.toRecord().toString()));
			}
		}
		return json;
	}

	/**
	 * These keys must match the server's answer keys; any other type gives null and is left out.
	 */
	private static String keyFor(Favoritable favorite) {
		switch (favorite.getType()) {
			case COMPANY:
				return "Exhibitors";
			case TALK:
				return "Events";
			case PRODUCT:
				return "Products";
			case BRAND:
				return "Brands";
			case INFO:
				return "Pressinfos";
			default:
				return null;
		}
	}
}
