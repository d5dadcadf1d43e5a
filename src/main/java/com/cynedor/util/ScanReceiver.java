package com.cynedor.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

import com.cynedor.event.DialogEvent;
import com.cynedor.event.DialogListener;

/**
 * Receives the scans that a scanner sends over the network while the
 * transfer dialog listens: the text of each connection is handed to the
 * listener as one DialogEvent, on the event thread.
 */
public class ScanReceiver extends Thread {
    private final DialogListener listener;
    private final ServerSocket server;

    /**
     * @param address the address to listen on, null for all of this machine's
     * @param port    the port, 0 for any free one
     */
    public ScanReceiver(DialogListener listener, InetAddress address, int port) throws IOException {
        super("ScanReceiver");
        this.listener = listener;
        server = new ServerSocket(port, 5, address);
        setDaemon(true);
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket client = server.accept(); Reader in = new InputStreamReader(client.getInputStream())) {
                StringBuilder text = new StringBuilder();
                for (int c = in.read(); c != -1; c = in.read())
                    text.append((char) c);
                final DialogEvent event = new DialogEvent(this, 0, text.toString());
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        listener.textReceived(event);
                    }
                });
            } catch (IOException e) {
                // closed: listening stopped; else the next scan is awaited
            }
        }
    }

    /** @return the port the receiver listens on */
    public int getPort() {
        return server.getLocalPort();
    }

    /** Stops listening. */
    public void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
