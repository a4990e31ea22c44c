package de.teldatix.common.parser.document;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record of named values, read from and written as a JSON object.
 */
public class Document {

	private final JSONObject values;

	public Document() {
		values = new JSONObject();
	}

	/**
	 * Malformed JSON becomes a DocumentException.
	 */
	public Document(String source) throws DocumentException {
		try {
			values = new JSONObject(source);
		} catch (JSONException e) {
			throw new DocumentException(e);
		}
	}

	/**
	 * Wraps the given object without copying it; getList uses this for nested records.
	 */
	private Document(JSONObject values) {
		this.values = values;
	}

	/** The value as text, or null when the key is absent. */
	public String getString(String key) {
		// isNull is true for an absent key and for JSON null, so both give null; other values are
		// turned to text, e.g. 5 gives "5".
		return values.isNull(key) ? null : values.optString(key);
	}

	public long getLong(String key) {
		// An absent or non-numeric value gives 0.
		return values.optLong(key);
	}

	/** The list under the key; empty when the key is absent. */
	public DocumentList getList(String key) {
		DocumentList list = new DocumentList();
		JSONArray array = values.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			Object element = array.opt(i);
			// Nested objects become Documents; strings, numbers and arrays are added as read.
			list.add(element instanceof JSONObject ? new Document((JSONObject) element) : element);
		}
		return list;
	}

	public void put(String key, String value) throws DocumentException {
		try {
			// A null value removes the key.
			values.put(key, value);
		} catch (JSONException e) {
			throw new DocumentException(e);
		}
	}

	public void putBoolean(String key, boolean value) throws DocumentException {
		try {
			values.put(key, value);
		} catch (JSONException e) {
			throw new DocumentException(e);
		}
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
