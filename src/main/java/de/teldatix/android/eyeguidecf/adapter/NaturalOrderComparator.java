package de.teldatix.android.eyeguidecf.adapter;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * Orders stand names; both strings must be non-null, since a null one reaches compareTo.
 */
final class NaturalOrderComparator implements Comparator {

	private boolean isDigit(char charAt) {
		return (charAt > '/') && (charAt < ':');
	}

	/**
	 * Compares two stand names. Names with the same part before the first
	 * dot are ordered by the part after it; otherwise leading numbers are
	 * compared numerically, and names with a leading number sort after names
	 * without one.
	 * 
	 * @param sObj1
	 *            - Objekt 1
	 * @param sObj2
	 *            - Objekt 2
	 * @return natural Compare-Decision
	 */
	public int compareNatural(String sObj1, String sObj2) {
		int result = 0;

		if (!TextUtils.isEmpty(sObj1) && !TextUtils.isEmpty(sObj2)) {

			String[] stand1 = sObj1.split("\\.");
			String[] stand2 = sObj2.split("\\.");

			if (stand1[0].equals(stand2[0])) {

				if ((stand1.length > 1) && (stand2.length > 1)) {
					result = stand1[1].compareTo(stand2[1]);
				}
				// a name without a part after the dot, or the same part, is ordered as text
				if (result == 0) {
					result = sObj1.compareTo(sObj2);
				}
			} else {

				int digCount1 = 0;

				for (int i = 0; i < sObj1.length(); i++) {
					if (isDigit(sObj1.charAt(i))) {
						digCount1++;
					} else {
						break;
					}
				}

				int digCount2 = 0;

				for (int i = 0; i < sObj2.length(); i++) {
					if (isDigit(sObj2.charAt(i))) {
						digCount2++;
					} else {
						break;
					}
				}

				String sStand1 = sObj1.substring(0, digCount1);
				String sStand2 = sObj2.substring(0, digCount2);

				if (!TextUtils.isEmpty(sStand1)
						&& !TextUtils.isEmpty(sStand2)) {
					// Long leading digit runs beyond int range throw NumberFormatException.
					int alphaCompare1 = Integer.valueOf(sStand1);
					int alphaCompare2 = Integer.valueOf(sStand2);

					if (alphaCompare1 == alphaCompare2) {
						result = sObj1.compareTo(sObj2);
					} else {
						// Subtraction can overflow only for values near the int limits.
						result = alphaCompare1 - alphaCompare2;
					}
				}

				else if (!TextUtils.isEmpty(sStand1)) {
					result = 1;
				}

				else if (!TextUtils.isEmpty(sStand2)) {
					result = -1;
				}

				else {
					result = sObj1.compareTo(sObj2);
				}
			}
		}

		else {
			result = sObj1.compareTo(sObj2);
		}

		return result;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareNatural((String) obj1, (String) obj2);
	}

}
