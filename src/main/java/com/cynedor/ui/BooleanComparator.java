package com.cynedor.ui;

import java.util.Comparator;

/**
 * Orders check-box values: empty first, then false, then true. Text values
 * count as true when they read "true".
 */
final class BooleanComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return rank(o1) - rank(o2);
	}

	// 0 empty, 1 false, 2 true
	private static int rank(Object o) {
		if (o == null) return 0;
		if (o instanceof Boolean) return ((Boolean) o).booleanValue() ? 2 : 1;
		String s = o.toString().trim();
		if (s.length() == 0) return 0;
		return Boolean.valueOf(s).booleanValue() ? 2 : 1;
	}
}
