package com.cynedor.ui;

import java.util.Comparator;

/**
 * Orders table values by their text, ignoring case; empty values come first.
 */
final class TextComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String s1 = o1 == null ? "" : o1.toString();
		String s2 = o2 == null ? "" : o2.toString();
		return s1.compareToIgnoreCase(s2);
	}
}
