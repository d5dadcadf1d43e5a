/*
 * Checks that AppUtils.parsePort reads trimmed decimal text from 1 to 65535 and gives -1 for null,
 * blank, signed, non-digit, zero or too large input.
 */
package com.cynedor.app.lifecycle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The port rule of the server settings and the client service. */
public class AppUtilsTest {

    @Test
    public void readsPortsFromOneTo65535() {
        assertEquals(9001, AppUtils.parsePort("9001"));
        assertEquals(9010, AppUtils.parsePort(" 9010 "));
        assertEquals(1, AppUtils.parsePort("1"));
        assertEquals(65535, AppUtils.parsePort("65535"));
    }

    @Test
    public void refusesWhatIsNoPort() {
        String[] bad = { null, "", "  ", "0", "65536", "-1", "+80", "90a1", "123456", "99999999999" };
        for (int i = 0; i < bad.length; i++) {
            // The bad text is the assertion message, so a failure names the input that was wrongly
            // accepted.
            assertEquals(bad[i], -1, AppUtils.parsePort(bad[i]));
        }
    }
}
