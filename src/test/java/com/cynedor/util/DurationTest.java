/*
 * Checks that Duration shows m:ss and how its counters carry and wrap.
 */
package com.cynedor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationTest {
    @Test
    public void showsMinutesAndTwoDigitSeconds() {
        assertEquals("2:05", new Duration(125).toString());
        assertEquals(125, new Duration(125).totalSeconds());
    }

    @Test
    public void carriesSecondsIntoMinutesAndWrapsTheCounters() {
        Duration d = new Duration(50);
        // 50 + 75 = 125 seconds, shown as 2:05. The test then expects adding -30 to leave it
        // unchanged.
        d.addSeconds(75);
        assertEquals("2:05", d.toString());
        d.addSeconds(-30);
        assertEquals("2:05", d.toString());

        Duration w = new Duration(59);
        // 59 seconds plus one wraps to 0:00 without carrying into minutes, and one less wraps back
        // to 0:59. Decrementing minutes at 0 leaves 0.
        w.incrementSeconds();
        assertEquals("0:00", w.toString());
        w.decrementSeconds();
        assertEquals("0:59", w.toString());
        w.decrementMinutes();
        assertEquals(0, w.getMinutes());
    }
}
