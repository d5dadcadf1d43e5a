/*
 * Checks that DateField reads typed text strictly in the format it currently uses, under the US
 * locale. Text in another form gives no date until the field is switched to that form, and
 * switching re-reads the same text. Impossible dates and trailing text are invalid, and a blank
 * field passes only isValid(false). The default locale is set before each test and restored after.
 */
package com.cynedor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A DateField reads typed dates strictly in its current format (US locale here):
 * compact M/d/yy, default MMM d, y, extended MMMM d, y.
 */
public class DateFieldTest {

    private Locale saved;

    @Before
    public void useUsLocale() {
        // Locale.setDefault changes the whole JVM, so the old locale is kept for restoring.
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /**
     * Compares only year, month and day in the default time zone. Calendar.MONTH counts from 0,
     * hence the month constants.
     */
    private static void assertDay(Date date, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        assertEquals(year, c.get(Calendar.YEAR));
        assertEquals(month, c.get(Calendar.MONTH));
        assertEquals(day, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void readsAValidDateInEachFormat() {
        DateField field = new DateField(true);

        field.setCompactFormat();
        field.setText("2/28/24");
        assertTrue(field.isValid(true));
        assertDay(field.getDate(), 2024, Calendar.FEBRUARY, 28);

        field.setText("Feb 28, 2024");
        assertNull("a text in another format is no date", field.getDate());

        // The text "Feb 28, 2024" is already in the default form, so after the switch the same
        // text gives a date.
        field.setDefaultFormat();
        assertDay(field.getDate(), 2024, Calendar.FEBRUARY, 28);

        field.setExtendedFormat();
        // After the switch to the extended form, the date is given back as the full month name.
        assertEquals("February 28, 2024", field.getDateText());
        assertDay(field.getDate(), 2024, Calendar.FEBRUARY, 28);
    }

    @Test
    public void refusesAnImpossibleDateAndTrailingText() {
        DateField field = new DateField(true);
        field.setCompactFormat();

        // Strict reading refuses 30 February rather than rolling it over into March.
        field.setText("2/30/24");
        assertFalse(field.isValid(true));
        assertNull(field.getDate());

        field.setText("2/28/24 x");
        assertFalse(field.isValid(false));
    }

    @Test
    public void aBlankFieldIsValidOnlyWhenNoDateIsRequired() {
        DateField field = new DateField(true);
        // Text of only spaces counts as blank.
        field.setText("  ");
        assertTrue(field.isValid(false));
        assertFalse(field.isValid(true));
        assertNull(field.getDate());
    }
}
