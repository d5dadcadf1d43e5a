/*
 * Checks two things on a MediaObject subclass with title, year and date columns. A loan is overdue
 * only from the day after its due date. Template expansion fills {name} from the column values and
 * matches names regardless of case. Unknown names become empty, and a null template gives an empty
 * string.
 */
package com.cynedor.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class MediaObjectTest {
    /** An item with a title, a year and a date. */
    static class Item extends MediaObject {
        Item() {
            super(new String[][] { { TITLE, TEXT }, { RELEASE_YEAR, NUMBER }, { "added", DATE } }, "author");
        }

        void set(String column, Object value) {
            setValue(column, value);
        }
    }

    /**
     * The month is given from 1 and stored from 0. clear() zeroes minutes, seconds and
     * milliseconds, and the time zone is the default one.
     */
    private static Date day(int year, int month, int dayOfMonth, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth, hour, 0);
        return calendar.getTime();
    }

    @Test
    public void aLoanIsOverdueAfterItsDueDayAndNotBefore() {
        Item item = new Item();
        // Due at midnight on 10 May: 23:00 that day is not overdue but midnight on 11 May is, so
        // whole days are compared, not instants.
        item.setLoanDueDate(day(2024, 5, 10, 0));
        assertFalse(item.isOverdue(day(2024, 5, 9, 12)));
        assertFalse(item.isOverdue(day(2024, 5, 10, 23)));
        assertTrue(item.isOverdue(day(2024, 5, 11, 0)));
    }

    @Test
    public void anItemWithoutLoanIsNeverOverdue() {
        // No due date was set, so even a far later day is not overdue.
        assertFalse(new Item().isOverdue(day(2030, 1, 1, 0)));
    }

    @Test
    public void aTemplateIsFilledFromTheColumnValues() {
        Item item = new Item();
        item.set("title", "Dune");
        item.set("release_year", Integer.valueOf(1965));
        assertEquals("Dune (1965)", item.expandTemplate("{title} ({release_year})"));
        // {notes} names no column and becomes empty, while {TITLE} still finds the title column.
        assertEquals("- Dune", item.expandTemplate("{notes}- {TITLE}"));
        assertEquals("", item.expandTemplate(null));
    }
}
