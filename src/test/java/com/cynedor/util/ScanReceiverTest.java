/*
 * Checks that a ScanReceiver listening on loopback passes each connection's text to its
 * DialogListener on the event thread. The text arrives as a DialogEvent with status 0 that holds
 * exactly the bytes written, line breaks included. Two connections in turn must give one event
 * each, and close must end the receiver's thread.
 */
package com.cynedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.cynedor.event.DialogEvent;
import com.cynedor.event.DialogListener;

/** A scanner's records sent over the network reach the listening dialog. */
public class ScanReceiverTest {

    @Test
    public void handsEachConnectionsTextToTheListenerOnTheEventThread() throws Exception {
        // Off the event thread, a marker string is queued instead of the event, so the instanceof
        // check fails with that text as its message rather than waiting.
        final BlockingQueue events = new ArrayBlockingQueue(2);
        DialogListener listener = new DialogListener() {
            public void textReceived(DialogEvent event) {
                events.add(SwingUtilities.isEventDispatchThread() ? event : "off the event thread");
            }
            public void listeningStarted() {
            }
            public void listeningStopped() {
            }
        };
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 is passed and the sockets connect to getPort(), so the receiver must report the
        // port it actually bound.
        ScanReceiver receiver = new ScanReceiver(listener, loopback, 0);
        receiver.start();
        try {
            for (int i = 1; i <= 2; i++) {
                // try-with-resources closes the socket, ending the connection. The final digit i
                // makes each connection's text distinct.
                try (Socket scanner = new Socket(loopback, receiver.getPort())) {
                    OutputStream out = scanner.getOutputStream();
                    out.write(("978014044926" + i + "\r\n9780140449136\r\n").getBytes("US-ASCII"));
                }
                // poll gives null after ten seconds without an event, which fails the check below.
                Object received = events.poll(10, TimeUnit.SECONDS);
                assertTrue(String.valueOf(received), received instanceof DialogEvent);
                assertEquals(0, ((DialogEvent) received).getStatus());
                assertEquals("978014044926" + i + "\r\n9780140449136\r\n", ((DialogEvent) received).getData());
            }
        } finally {
            receiver.close();
        }
        // join waits up to ten seconds for the thread to end after close.
        receiver.join(10000);
        assertTrue(!receiver.isAlive());
    }
}
