/*
 * Sorts small mixed arrays with each comparator of SortedTableModel and checks the order that
 * results. Numbers are compared by value whether held as Integer, Long or text. Dates and
 * Calendars are compared by time, text ignoring case, and currency text including the bracketed
 * negative form. Booleans are compared as Boolean or text, and times in minutes:seconds or
 * hours:minutes:seconds.
 */
package com.cynedor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * The comparators of SortedTableModel order values as their names say;
 * empty values come first, values of the wrong kind last.
 */
public class TableComparatorsTest {

    /**
     * Sorts a copy so the caller's array keeps its order. Arrays.sort on objects is stable, so
     * elements that compare equal stay in input order.
     */
    private static List sorted(Comparator comparator, Object[] values) {
        Object[] copy = (Object[]) values.clone();
        Arrays.sort(copy, comparator);
        return Arrays.asList(copy);
    }

    @Test
    public void numbersSortByValueNotByText() {
        Object[] values = { "10", null, "abc", Integer.valueOf(9), "2.5", "-3" };
        // "10" follows Integer 9 although it would come before "9" as text, so strings are
        // compared as numbers.
        assertEquals(Arrays.asList(new Object[] { null, "-3", "2.5", Integer.valueOf(9), "10", "abc" }),
                sorted(new NumberComparator(), values));
        // Blank text sorts first, and the Long compares with the digit string "9".
        assertEquals(Arrays.asList(new Object[] { "", "9", Long.valueOf(10), "x" }),
                sorted(new IntComparator(), new Object[] { "x", Long.valueOf(10), "", "9" }));
    }

    @Test
    public void datesSortByTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(5000L);
        Date later = new Date(9000L);
        Date earlier = new Date(1000L);
        // The Calendar at 5000 ms falls between the Dates at 1000 and 9000 ms.
        assertEquals(Arrays.asList(new Object[] { null, earlier, calendar, later }),
                sorted(new DateComparator(), new Object[] { later, calendar, null, earlier }));
    }

    @Test
    public void textIgnoresCase() {
        assertEquals(Arrays.asList(new Object[] { null, "apple", "Banana", "cherry" }),
                sorted(new TextComparator(), new Object[] { "cherry", "Banana", null, "apple" }));
        // Strings that differ only in case compare equal.
        assertEquals(0, new TextComparator().compare("ABC", "abc"));
    }

    @Test
    public void amountsReadCurrencyText() {
        Locale saved = Locale.getDefault();
        // The US locale supplies the dollar sign and comma grouping; finally restores the old
        // locale even when the assertion fails.
        Locale.setDefault(Locale.US);
        try {
            // "(5.00)" sorts below the dollar amounts as a negative, and "$1,234.50" above
            // "$99.00" because grouping is read. Text that is no amount sorts last.
            assertEquals(Arrays.asList(new Object[] { "", "(5.00)", "$99.00", "$1,234.50", "n/a", "Vol 2" }),
                    sorted(new AmountComparator(), new Object[] { "$1,234.50", "Vol 2", "n/a", "$99.00", "", "(5.00)" }));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void booleansAndTimes() {
        // "true" compares equal to Boolean.TRUE. The stable sort keeps it ahead of TRUE because it
        // came first in the input.
        assertEquals(Arrays.asList(new Object[] { null, Boolean.FALSE, "true", Boolean.TRUE }),
                sorted(new BooleanComparator(), new Object[] { "true", null, Boolean.FALSE, Boolean.TRUE }));
        // "1:02:30" is 3750 seconds, so it follows "59:00" at 3540; "live" cannot be read and goes
        // last.
        assertEquals(Arrays.asList(new Object[] { "4:05", "10:00", "59:00", "1:02:30", "live" }),
                sorted(new TimeComparator(), new Object[] { "1:02:30", "live", "10:00", "59:00", "4:05" }));
        assertTrue(new TimeComparator().compare(new com.cynedor.util.Duration(65), "1:04") > 0);
    }
}
