package com.cynedor.app;

import com.cynedor.app.lifecycle.AppUtils;
import com.cynedor.ui2.OptionSource;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.util.AppLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Hands the server's clients the per-catalogue databases of an OptionSource. It listens on the
 * loopback address only. A client sends one line, the id of a catalogue (an empty line asks for
 * the default one), and gets one line back: the name of that catalogue's database, or an empty
 * line when the catalogue is not served. Stopping closes the port and lets the source reset the
 * databases' export state.
 */
public class OptionController implements Runnable {

    private ServerSocket serverSocket;
    private Thread thread;
    private OptionSource source;

    /**
     * Opens the port and starts answering. A blank or invalid port leaves the service off.
     * @param port the port, as stored in the settings
     * @param source the databases to hand out
     */
    public synchronized void start(String port, OptionSource source) {
        if (serverSocket != null) {
            return;
        }
        int number = AppUtils.parsePort(port);
        if (number == -1) {
            return;
        }
        this.source = source;
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), number));
        } catch (IOException e) {
            AppLog.rootLog.debug("No client service on port " + number, e);
            close(socket);
            return;
        }
        serverSocket = socket;
        thread = new Thread(this, "OptionController");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Closes the port, waits for the answering thread and resets the source.
     */
    public void stop() {
        Thread running;
        synchronized (this) {
            if (serverSocket == null) {
                return;
            }
            close(serverSocket);
            serverSocket = null;
            running = thread;
            thread = null;
        }
        try {
            running.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // the answering thread is over: no request runs while the source resets
        source.apply();
    }

    @Override
    public void run() {
        ServerSocket socket;
        synchronized (this) {
            socket = serverSocket;
        }
        while (socket != null && !socket.isClosed()) {
            Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                // closed by stop()
                return;
            }
            try {
                answer(client);
            } catch (Exception e) {
                AppLog.rootLog.debug(e, e);
            } finally {
                close(client);
            }
        }
    }

    // reads the request line and writes the reply line
    private void answer(Socket client) throws IOException {
        client.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        String id = in.readLine();
        String reply = "";
        if (id != null) {
            id = id.trim();
            ReaderDatabase db = id.length() == 0 ? source.getDefault() : source.get(id);
            if (db != null) {
                reply = db.getDatabaseName();
            }
        }
        OutputStream out = client.getOutputStream();
        out.write(((reply == null ? "" : reply) + "\n").getBytes("UTF-8"));
        out.flush();
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
