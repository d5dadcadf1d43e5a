/*
 * Runs OptionController on a free loopback port and talks to it over sockets, one line per
 * connection. The stub source records each call in order and returns null for every database. The
 * tests check which source method each request line reaches, and that stop calls apply once and
 * closes the port. A port that isn't a number leaves the service off, so stop calls nothing.
 */
package com.cynedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynedor.ui2.OptionSource;
import com.cynedor.ui2.ReaderDatabase;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The client service of the server on a free loopback port, with a source that serves no catalogue. */
public class OptionControllerTest {
    /**
     * Filled in call order by the stub source, and compared as text against the expected sequence.
     */
    private final List<String> calls = new ArrayList<String>();
    private final OptionSource source = new OptionSource() {
        public ReaderDatabase get(String db) {
            calls.add("get " + db);
            return null;
        }
        public ReaderDatabase getDefault() {
            calls.add("default");
            return null;
        }
        public void apply() {
            calls.add("apply");
        }
    };
    private OptionController controller;
    private int port;

    @Before
    public void start() throws IOException {
        // Binding port 0 lets the system choose a free port; the probe is closed so the controller
        // can bind it, with the port passed as text.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        port = probe.getLocalPort();
        probe.close();
        controller = new OptionController();
        controller.start("" + port, source);
    }

    @After
    public void stop() {
        controller.stop();
    }

    /**
     * Opens a new connection for each request and sends one UTF-8 line ending in a newline. It
     * returns the first reply line, and the socket is closed in the finally block even if reading
     * fails.
     */
    private String ask(String line) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        try {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } finally {
            socket.close();
        }
    }

    @Test
    public void answersEachRequestFromTheSource() throws IOException {
        // "books" reaches get, while a blank line falls back to getDefault; since both return
        // null, each reply is an empty line.
        assertEquals("", ask("books"));
        assertEquals("", ask("  "));
        assertEquals("[get books, default]", calls.toString());
    }

    @Test
    public void stopResetsTheSourceAndClosesThePort() throws IOException {
        controller.stop();
        assertEquals("[apply]", calls.toString());
        try {
            new Socket(InetAddress.getLoopbackAddress(), port).close();
            fail("the port is still open");
        } catch (ConnectException expected) {
            // closed
        }
        // A second stop must not call apply again.
        controller.stop();
        assertEquals("[apply]", calls.toString());
    }

    @Test
    public void anInvalidPortLeavesTheServiceOff() {
        controller.stop();
        // The list is cleared after stopping the controller from start, so its apply doesn't count
        // here.
        calls.clear();
        controller = new OptionController();
        controller.start("not a port", source);
        controller.stop();
        assertTrue(calls.isEmpty());
    }
}
