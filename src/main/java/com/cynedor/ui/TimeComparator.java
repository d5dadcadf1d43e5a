package com.cynedor.ui;

import java.util.Comparator;

import com.cynedor.util.Duration;

/**
 * Orders playing times and times of day. Values are Durations, numbers of
 * seconds or text such as "4:05" or "1:02:30"; empty values come first, then
 * times, then other text (ordered as text).
 */
final class TimeComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		Long s1 = toSeconds(o1);
		Long s2 = toSeconds(o2);
		if (s1 != null && s2 != null) return s1.compareTo(s2);
		int r1 = rank(o1, s1);
		int r2 = rank(o2, s2);
		if (r1 != r2) return r1 - r2;
		if (r1 == 0) return 0;
		return o1.toString().compareToIgnoreCase(o2.toString());
	}

	// 0 empty, 1 time, 2 other text
	private static int rank(Object o, Long s) {
		if (s != null) return 1;
		if (o == null || o.toString().trim().length() == 0) return 0;
		return 2;
	}

	// the value in seconds: fields separated by ':' are hours, minutes, seconds
	private static Long toSeconds(Object o) {
		if (o instanceof Duration) return Long.valueOf(((Duration) o).totalSeconds());
		if (o instanceof Number) return Long.valueOf(((Number) o).longValue());
		if (o == null) return null;
		String s = o.toString().trim();
		if (s.length() == 0) return null;
		long total = 0;
		int start = 0;
		while (true) {
			int end = s.indexOf(':', start);
			String field = (end == -1 ? s.substring(start) : s.substring(start, end)).trim();
			if (field.length() == 0) return null;
			for (int i = 0; i < field.length(); i++) {
				if (field.charAt(i) < '0' || field.charAt(i) > '9') return null;
			}
			total = total * 60 + Long.parseLong(field);
			if (end == -1) return Long.valueOf(total);
			start = end + 1;
		}
	}
}
