/*
 * Checks the handling of scanned codes. normalize drops spaces and hyphens and upper-cases x, and
 * check gives the normalized code only when its length and check digit fit, otherwise null.
 * toAlternateForm and toDisplay convert between code forms, and shorten and split build
 * spine-label text.
 */
package com.cynedor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PathUtilsTest {
    @Test
    public void normalizesAndChecksScannedCodes() {
        assertEquals("080442957X", PathUtils.normalize(" 0-8044-2957-x "));
        assertEquals("080442957X", PathUtils.check("0-8044-2957-X"));
        assertEquals("9780306406157", PathUtils.check("978-0-306-40615-7"));
        assertEquals("036000291452", PathUtils.check("036000291452"));
        // Lengths accepted here are 10 (with X as a check digit), 13, 12 and 8 digits.
        assertEquals("96385074", PathUtils.check("9638-5074"));
    }

    @Test
    public void refusesAWrongCheckDigitOrLength() {
        // A wrong last digit (…158 for …157, …153 for …152), five digits, or an X anywhere but
        // last all give null.
        assertNull(PathUtils.check("9780306406158"));
        assertNull(PathUtils.check("0306406153"));
        assertNull(PathUtils.check("12345"));
        assertNull(PathUtils.check("03064X6152"));
    }

    @Test
    public void givesTheOtherFormOfACode() {
        // A 10-digit code gains the 978 prefix and a new check digit, hyphenated after the prefix
        // and before the check digit. A 12-digit code gains a leading zero, and the 13-digit form
        // loses it.
        assertEquals("978-030640615-7", PathUtils.toAlternateForm("0306406152"));
        assertEquals("030640615-2", PathUtils.toAlternateForm("9780306406157"));
        assertEquals("0036000291452", PathUtils.toAlternateForm("036000291452"));
        assertEquals("036000291452", PathUtils.toAlternateForm("0036000291452"));
        // a 979 ISBN has no ISBN-10
        assertEquals("9791234567896", PathUtils.toAlternateForm("9791234567896"));
        assertEquals("979-123456789-6", PathUtils.toDisplay("9791234567896"));
    }

    @Test
    public void buildsSpineLabelText() {
        // With true, shorten cuts Smith to Smi and collapses the double space, and split breaks at
        // spaces and line breaks. With false, line breaks become spaces in shorten, and split
        // breaks only at line breaks and drops the empty line.
        assertEquals("FIC Smi", PathUtils.shorten("FIC  Smith", true));
        assertEquals("FIC Smith", PathUtils.shorten("FIC\nSmith", false));
        assertArrayEquals(new String[] { "FIC", "SMI", "1999" }, PathUtils.split("FIC SMI\n1999", true));
        assertArrayEquals(new String[] { "FIC SMI", "1999" }, PathUtils.split("FIC SMI\r\n\n1999", false));
    }
}
