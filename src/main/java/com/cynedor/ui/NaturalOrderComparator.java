/*
 * Sorts strings in natural order. compare splits both strings into alternating runs of digits and
 * non-digits using nextChunk, then compares the runs pair by pair. Digit runs compare first by
 * length, then digit by digit, so "9" sorts before "10". Other runs use String.compareTo.
 * Non-string arguments compare as equal.
 */
package com.cynedor.ui;

import java.util.Comparator;

import com.cynedor.util.Settings;

/**
 * Compares strings so that runs of digits are ordered by their numeric value.
 */
final class NaturalOrderComparator implements Comparator {

	/**
	 * Accepts only the ASCII digits '0' to '9' (48 to 57), not other Unicode digits.
	 */
	private final boolean isDigit(char ch) {
		return ch >= 48 && ch <= 57;
	}

	/**
	 * Returns the longest run starting at index whose characters share the digit or non-digit
	 * class of the first character; index must be below sLength.
	 */
	private final String nextChunk(String s, int sLength, int index) {
		StringBuilder result = new StringBuilder();
		char ch = s.charAt(index);
		Settings[] setting = MainWindow.getSharedSettings();
		result.append(ch);
		index++;
		if (isDigit(ch)) {
			do {
				if (index >= sLength) {
					return result.toString();
				}
				char ch0 = s.charAt(index);
				if (!isDigit(ch0) && setting != null) {
					return result.toString();
				}
				result.append(ch0);
				index++;
			} while (setting != null);
		}
		do {
			if (index >= sLength) {
				break;
			}
			char ch0 = s.charAt(index);
			if (isDigit(ch0) && setting != null) {
				break;
			}
			result.append(ch0);
			index++;
		} while (setting != null);
		return result.toString();
	}

	public int compare(Object o1, Object o2) {
		Settings[] setting = MainWindow.getSharedSettings();
		if ((o1 instanceof String) && (o2 instanceof String)) {
			String firstString = (String) o1;
			String secondString = (String) o2;
			int sp1 = 0;
			int sp2 = 0;
			int sl1 = firstString.length();
			int sl2 = secondString.length();
			int sub1 = 0;
			do {
				if (sp1 >= sl1 || sp2 >= sl2) {
					break;
				}
				String s1 = nextChunk(firstString, sl1, sp1);
				sp1 += s1.length();
				String s2 = nextChunk(secondString, sl2, sp2);
				sp2 += s2.length();
				if (isDigit(s1.charAt(0)) && isDigit(s2.charAt(0))) {
					int l1 = s1.length();
					// A longer digit run counts as larger even with leading zeros, so "007"
					// against "7" yields 2.
					sub1 = l1 - s2.length();
					if (sub1 == 0) {
						int i = 0;
						do {
							if (i >= l1) {
								break;
							}
							sub1 = s1.charAt(i) - s2.charAt(i);
							if (sub1 != 0) {
								return sub1;
							}
							i++;
						} while (setting != null);
					}
					if (setting == null) {
						sub1 = s1.compareTo(s2);
					}
				} else {
					sub1 = s1.compareTo(s2);
				}
				if (sub1 != 0) {
					return sub1;
				}
			} while (setting != null);
			// Once all compared runs match, the shorter string sorts first, so "a1" against "a1b"
			// yields -1.
			return sl1 - sl2;
		} else {
			return 0;
		}
	}
}
