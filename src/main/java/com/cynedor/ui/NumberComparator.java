package com.cynedor.ui;

import java.util.Comparator;

/**
 * Orders table values by their numeric value. Values are Numbers or numeric
 * text; empty values come first, then numbers, then text that is no number
 * (ordered as text).
 */
class NumberComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		Double d1 = toValue(o1);
		Double d2 = toValue(o2);
		if (d1 != null && d2 != null) return d1.compareTo(d2);
		int r1 = rank(o1, d1);
		int r2 = rank(o2, d2);
		if (r1 != r2) return r1 - r2;
		if (r1 == 0) return 0;
		return o1.toString().compareToIgnoreCase(o2.toString());
	}

	// 0 empty, 1 number, 2 other text
	private static int rank(Object o, Double d) {
		if (d != null) return 1;
		if (o == null || o.toString().trim().length() == 0) return 0;
		return 2;
	}

	/** @return the value that orders o, null for an empty value or other text */
	Double toValue(Object o) {
		return toNumber(o);
	}

	static Double toNumber(Object o) {
		if (o instanceof Number) return Double.valueOf(((Number) o).doubleValue());
		if (o == null) return null;
		try {
			return Double.valueOf(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
