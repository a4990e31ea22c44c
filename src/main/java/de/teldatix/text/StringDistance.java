package de.teldatix.text;

import org.apache.commons.lang3.StringUtils;

/**
 * Edit distance between two words.
 */
public final class StringDistance {

	private StringDistance() {
	}

	/** The Levenshtein distance: insertions, deletions and substitutions needed to turn a into b. */
	@SuppressWarnings("deprecation")
	public static int distance(String a, String b) {
		// Null arguments throw. For example, "kitten" to "sitting" is 3: two substitutions and one
		// insertion.
		return StringUtils.getLevenshteinDistance(a, b);
	}
}
