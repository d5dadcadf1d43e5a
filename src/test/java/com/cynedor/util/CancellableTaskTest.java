/*
 * Checks that a CancellableTask hands the value of computeResult to getResult, then calls
 * onFinished on the Swing event thread, after which isRunning is false.
 */
package com.cynedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class CancellableTaskTest {
    @Test
    public void runsTheBodyThenFinishesOnTheEventThread() throws Exception {
        // The latch and the one-element arrays carry values out of onFinished, which runs on
        // another thread; await gives up after five seconds.
        final CountDownLatch finished = new CountDownLatch(1);
        final boolean[] onEventThread = new boolean[1];
        final Object[] seen = new Object[1];
        CancellableTask task = new CancellableTask() {
            public Object computeResult() {
                return Integer.valueOf(42);
            }

            public void onFinished() {
                onEventThread[0] = SwingUtilities.isEventDispatchThread();
                seen[0] = getValue();
                finished.countDown();
            }
        };
        task.start();
        // getResult gives 42 here, but onFinished may still be pending, so the latch is awaited
        // before its values are checked.
        assertEquals(Integer.valueOf(42), task.getResult());
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertTrue(onEventThread[0]);
        assertEquals(Integer.valueOf(42), seen[0]);
        assertFalse(task.isRunning());
    }
}
