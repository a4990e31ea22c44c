package de.teldatix.android.eyeguidecf.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represents a map containing the data stored in a PList XML string.
 */
public final class Plist implements Map {
	/**
	 * Keys are Strings when added through put; putAll takes any key type.
	 */
	private final HashMap entries;

	private Object parseValue(final Node root) {
		final String t = root.getNodeName();
		// Only these six element names are read; others, such as real, date or data, yield null,
		// and parseDict then drops that entry.
		if (t.compareTo("string") == 0) {
			return root.getTextContent();
		} else if (t.compareTo("integer") == 0) {
			// NumberFormatException for text that is not a whole number or lies outside the int
			// range.
			return Integer.parseInt(root.getTextContent());
		} else if (t.compareTo("false") == 0) {
			return false;
		} else if (t.compareTo("true") == 0) {
			return true;
		} else if (t.compareTo("array") == 0) {
			// Arrays keep null for unsupported elements, unlike dicts.
			return parseArray(root.getChildNodes());
		} else if (t.compareTo("dict") == 0) {
			return parseDict(root.getChildNodes());
		}

		return null;
	}

	private Object[] parseArray(final NodeList nodes) {
		final ArrayList entries = new ArrayList();

		for (int i = 0; i < nodes.getLength(); ++i) {
			final Node node = nodes.item(i);

			// Whitespace text and comment nodes between elements are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				entries.add(parseValue(node));
			}
		}

		return entries.toArray();
	}

	/**
	 * Parses alternating key and value elements into a map. Throws an
	 * exception if a value appears where a key is expected.
	 */
	private Map parseDict(final NodeList nodes) {
		try {
			final HashMap entries = new HashMap();
			String currentKey = null;

			for (int j = 0; j < nodes.getLength(); ++j) {
				final Node node = nodes.item(j);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if (currentKey == null) {
						if (node.getNodeName().compareTo("key") == 0) {
							currentKey = node.getTextContent();
						} else {
							throw new Exception(
									"Invalid plist Data, key Tag awaited but not found");
						}
					} else {
						final Object value = parseValue(node);
						if (value != null) {
							// A duplicate key overwrites the earlier value.
							entries.put(currentKey, value);
						}

						currentKey = null;
					}
				}
			}

			// A key with no value after it is dropped.
			return entries;
		} catch (Throwable e) {
			// The checked exception is rethrown unwrapped, without a throws clause.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Parse an XML string and return a DOM document.
	 * @param xml The string.
	 * @return A DOM document representing the string given.
	 * @throws IOException Thrown in case any I/O error occurs.
	 * @throws ParserConfigurationException Thrown if no document builder can be created.
	 * @throws SAXException Thrown in case an error occurs during parsing.
	 */
	private Document parseXml(String xml) throws IOException,
			ParserConfigurationException, SAXException {
		final DocumentBuilder dbuilder = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		
		final InputSource src = new InputSource();
		src.setCharacterStream(new StringReader(xml));

		return dbuilder.parse(src);
	}

	/**
	 * Retrieves the value for an entry in the list or a default object.
	 * @param key The key of the entry to retrieve.
	 * @param defaultValue The default value to be returned.
	 * @return Returns the data stored under the entry given, or the object specified, in case there is no entry present under the key given.
	 */
	public Object getValue(String key, Object defaultValue) {
		// A key stored with a null value answers null, not the default.
		return containsKey(key) ? get(key) : defaultValue;
	}

	/**
	 * Returns a string for a key present in the PList map.
	 * @param key The key to be searched for.
	 * @return The data found under the key (if any).
	 */
	public String getString(String key) {
		Object value = get(key);
		// Non-string values, such as Integer or nested maps, answer null.
		return (value != null && value instanceof String) ? (String) value : null;
	}

	/**
	 * Loads a PList from XML.
	 * @param plist The PList XML.
	 * @param overwrite Indicates whether the PList loaded should overwrite existing data.
	 * @throws IOException Thrown if an I/O error occurs.
	 * @throws ParserConfigurationException Thrown in case an error occurs during parsing.
	 * @throws SAXException Thrown in case an error occurs during parsing.
	 */
	public void load(final String plist, final boolean overwrite) throws IOException, ParserConfigurationException, SAXException {
		final Document dom = parseXml(plist);

		if (overwrite) {
			// Cleared only after the XML has parsed, so a SAXException leaves existing entries in
			// place; a dict error thrown later comes after the clear.
			entries.clear();
		}

		// Walks down from the document: entering <plist> restarts the scan over its children, and
		// the first <dict> found becomes the root, e.g. <plist><dict>…</dict></plist> descends
		// twice.
		NodeList t = dom.getChildNodes();
		for (int i = 0; i < t.getLength(); ++i) {
			final Node n = t.item(i);

			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (n.getNodeName().compareTo("plist") == 0) {
					t = n.getChildNodes();
					// Set to -1 so that ++i starts the next pass at index 0.
					i = -1;
					continue;
				} else if (n.getNodeName().compareTo("dict") == 0) {
					t = n.getChildNodes();
					break;
				}
			}

			// Reaching the last node at a level without finding plist or dict loads nothing.
			if (i == t.getLength() - 1) {
				return;
			}
		}

		// Without overwrite, loaded keys replace existing ones and all other entries are kept.
		entries.putAll(parseDict(t));
	}

	public Object putValue(String key, Object data) {
		return entries.put(key, data);
	}
	
	public Plist() {
		entries = new HashMap();
	}

	@Override
	public void clear() {
		entries.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return entries.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return entries.containsValue(value);
	}

	@Override
	public Set entrySet() {
		// The returned views are live; changes through them change this map.
		return entries.entrySet();
	}

	@Override
	public Object get(Object key) {
		return entries.get(key);
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public Set keySet() {
		return entries.keySet();
	}

	@Override
	public Object put(Object key, Object data) {
		// A non-String key throws ClassCastException.
		return putValue((String) key, data);
	}

	@Override
	public void putAll(Map otherMap) {
		entries.putAll(otherMap);
	}

	@Override
	public Object remove(Object key) {
		return entries.remove(key);
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	public Collection values() {
		return entries.values();
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
