package com.cynedor.ui;

import java.text.DecimalFormatSymbols;

/**
 * Orders money amounts by value. Values are Numbers or text such as
 * "$1,234.50" or "(12.00)" (negative) in the default locale's format;
 * empty values come first, then amounts, then other text (ordered as text).
 */
final class AmountComparator extends NumberComparator {

	@Override
	Double toValue(Object o) {
		return toAmount(o);
	}

	static Double toAmount(Object o) {
		if (o instanceof Number) return Double.valueOf(((Number) o).doubleValue());
		if (o == null) return null;
		String s = o.toString().trim();
		char decimal = DecimalFormatSymbols.getInstance().getMonetaryDecimalSeparator();
		boolean negative = s.startsWith("(") && s.endsWith(")");
		s = s.replace(DecimalFormatSymbols.getInstance().getCurrencySymbol(), "");
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') digits.append(c);
			else if (c == decimal) digits.append('.');
			else if (c == '-' && digits.length() == 0) negative = !negative;
			else if (Character.isLetter(c)) return null;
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
