/*
 * Checks that StrictDateFormat accepts only real calendar dates. 29.02.2024 falls in a leap year
 * and parses to that day. 30.02.2023 must throw ParseException rather than roll over into March as
 * a lenient SimpleDateFormat does.
 */
package com.cynedor.util;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

public class StrictDateFormatTest {
    @Test
    public void readsAValidTypedDate() throws ParseException {
        Date date = new StrictDateFormat("dd.MM.yyyy").parse("29.02.2024");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        assertEquals(2024, cal.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, cal.get(Calendar.MONTH));
        assertEquals(29, cal.get(Calendar.DAY_OF_MONTH));
    }

    @Test(expected = ParseException.class)
    public void refusesADateThatDoesNotExist() throws ParseException {
        new StrictDateFormat("dd.MM.yyyy").parse("30.02.2023");
    }
}
