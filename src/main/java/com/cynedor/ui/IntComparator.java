package com.cynedor.ui;

import java.util.Comparator;

/**
 * Orders table values as whole numbers (counts, years, ids). Values are
 * Numbers or digit text; empty values come first, then numbers, then text
 * that is no number (ordered as text).
 */
final class IntComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		Long l1 = toLong(o1);
		Long l2 = toLong(o2);
		if (l1 != null && l2 != null) return l1.compareTo(l2);
		int r1 = rank(o1, l1);
		int r2 = rank(o2, l2);
		if (r1 != r2) return r1 - r2;
		if (r1 == 0) return 0;
		return o1.toString().compareToIgnoreCase(o2.toString());
	}

	// 0 empty, 1 number, 2 other text
	private static int rank(Object o, Long l) {
		if (l != null) return 1;
		if (o == null || o.toString().trim().length() == 0) return 0;
		return 2;
	}

	private static Long toLong(Object o) {
		if (o instanceof Number) return Long.valueOf(((Number) o).longValue());
		if (o == null) return null;
		try {
			return Long.valueOf(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
