package com.cynedor.ui;

import java.text.DecimalFormatSymbols;
import java.util.Comparator;

/**
 * Orders money amounts by value. Values are Numbers or text such as
 * "$1,234.50" or "(12.00)" (negative) in the default locale's format;
 * empty values come first, then amounts, then other text (ordered as text).
 */
final class AmountComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		Double d1 = toAmount(o1);
		Double d2 = toAmount(o2);
		if (d1 != null && d2 != null) return d1.compareTo(d2);
		int r1 = rank(o1, d1);
		int r2 = rank(o2, d2);
		if (r1 != r2) return r1 - r2;
		if (r1 == 0) return 0;
		return o1.toString().compareToIgnoreCase(o2.toString());
	}

	// 0 empty, 1 amount, 2 other text
	private static int rank(Object o, Double d) {
		if (d != null) return 1;
		if (o == null || o.toString().trim().length() == 0) return 0;
		return 2;
	}

	static Double toAmount(Object o) {
		if (o instanceof Number) return Double.valueOf(((Number) o).doubleValue());
		if (o == null) return null;
		String s = o.toString().trim();
		char decimal = DecimalFormatSymbols.getInstance().getMonetaryDecimalSeparator();
		boolean negative = s.startsWith("(") && s.endsWith(")");
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') digits.append(c);
			else if (c == decimal) digits.append('.');
			else if (c == '-' && digits.length() == 0) negative = !negative;
		}
		if (digits.length() == 0) return null;
		try {
			double value = Double.parseDouble(digits.toString());
			return Double.valueOf(negative ? -value : value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
