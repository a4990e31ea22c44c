package de.teldatix.common.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object with readers for lists of records.
 */
public class JsonObject extends JSONObject {

	public JsonObject() {
	}

	public JsonObject(String source) throws JSONException {
		super(source);
	}

	/**
	 * The idKey value of each record in the array under arrayKey; null when arrayKey is absent.
	 */
	public static List<String> getIdList(JsonObject json, String arrayKey, String idKey) {
		JSONArray array = json.optJSONArray(arrayKey);
		if (array == null) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject record = array.optJSONObject(i);
			if (record != null && record.has(idKey)) {
				ids.add(record.optString(idKey));
			}
		}
		return ids;
	}

	/**
	 * keyField to valueField of each record in the array under arrayKey; empty when arrayKey is
	 * absent.
	 */
	public static Map<String, String> getStringMap(JsonObject json, String arrayKey, String keyField, String valueField) {
		// Keeps the array's order; a repeated key stays at its first position but takes the last
		// value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		JSONArray array = json.optJSONArray(arrayKey);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject record = array.optJSONObject(i);
			if (record != null && record.has(keyField)) {
				// A missing valueField gives an empty string, not null.
				map.put(record.optString(keyField), record.optString(valueField));
			}
		}
		return map;
	}
}
