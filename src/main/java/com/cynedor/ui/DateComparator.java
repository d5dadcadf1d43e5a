package com.cynedor.ui;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders table values by time. Values are Dates, Calendars or times in
 * milliseconds; empty values come first, then dates, then other values
 * (ordered as text).
 */
final class DateComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		Long t1 = toTime(o1);
		Long t2 = toTime(o2);
		if (t1 != null && t2 != null) return t1.compareTo(t2);
		int r1 = rank(o1, t1);
		int r2 = rank(o2, t2);
		if (r1 != r2) return r1 - r2;
		if (r1 == 0) return 0;
		return o1.toString().compareToIgnoreCase(o2.toString());
	}

	// 0 empty, 1 date, 2 other
	private static int rank(Object o, Long t) {
		if (t != null) return 1;
		if (o == null || o.toString().trim().length() == 0) return 0;
		return 2;
	}

	private static Long toTime(Object o) {
		if (o instanceof Date) return Long.valueOf(((Date) o).getTime());
		if (o instanceof Calendar) return Long.valueOf(((Calendar) o).getTimeInMillis());
		if (o instanceof Number) return Long.valueOf(((Number) o).longValue());
		return null;
	}
}
