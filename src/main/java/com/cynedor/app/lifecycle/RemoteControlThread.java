package com.cynedor.app.lifecycle;

import com.cynedor.util.AppLog;
import com.cynedor.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class RemoteControlThread extends Thread {

    private ServerSocket serverSocket = null;
    private Socket clientSocket = null;
    final com.cynedor.app.lifecycle.ReaderApp owner;
    private static final String[] TEXTS;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[33];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 124;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                TEXTS = decoded;
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '!';
            position = -1;
            key = 71;
            secondPart = true;
        }
    }

    /** @return the setting of the control port */
    static String getPortKey() {
        return TEXTS[14];
    }

    RemoteControlThread(com.cynedor.app.lifecycle.ReaderApp owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final String STRINGS = com.cynedor.app.lifecycle.AppUtils.getMarker();

        try {
            owner.setSessionId(SettingsManager.getInt(owner.properties, TEXTS[14], 9010));

            AppLog.rootLog.debug(TEXTS[8] + owner.getSessionId());
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), owner.getSessionId()));
            AppLog.rootLog.debug(TEXTS[9] + owner.getSessionId());

            // One command is read per accepted connection.
            while (true) {
                clientSocket = serverSocket.accept();
                AppLog.rootLog.debug(TEXTS[19]);
                String line = readLine();
                AppLog.rootLog.debug(TEXTS[3] + line);

                if (owner.ready) {
                    if (!line.equals(TEXTS[22]) && !line.equals(TEXTS[0])) {
                        writeLine(TEXTS[24]);
                        clientSocket.close();
                        if (STRINGS != null) continue;
                    }
                    owner.ready = false;
                }

                if (StringUtil.isPlaceholder(line) && STRINGS != null) {
                    continue;
                }

                command: {
                    if (line.equals(TEXTS[1])) {
                        writeLine(TEXTS[29]);
                        if (STRINGS != null) break command;
                    }

                    if (line.equals(TEXTS[25])) {
                        writeLine(owner.properties.getProperty(TEXTS[18], TEXTS[13]));
                        if (STRINGS != null) break command;
                    }

                    if (line.startsWith(TEXTS[20])) {
                        String name = line.substring(TEXTS[5].length());
                        writeLine(owner.properties.getProperty(name + TEXTS[15], ""));
                        if (STRINGS != null) break command;
                    }

                    if (line.startsWith(TEXTS[30])) {
                        String name = line.substring(TEXTS[21].length());
                        writeLine(owner.properties.getProperty(name + TEXTS[4], ""));
                        if (STRINGS != null) break command;
                    }

                    if (line.startsWith(TEXTS[26])) {
                        String name = line.substring(TEXTS[6].length());
                        writeLine(owner.properties.getProperty(name + TEXTS[2], ""));
                        if (STRINGS != null) break command;
                    }

                    if (line.equals(TEXTS[10])) {
                        writeLine(TEXTS[12]);
                        owner.stop();
                        owner.initialize();
                        if (STRINGS != null) break command;
                    }

                    if (line.equals(TEXTS[7])) {
                        owner.setReady(true);
                        writeLine(TEXTS[12]);
                        if (STRINGS != null) break command;
                    }

                    if (line.equals(TEXTS[27])) {
                        owner.setReady(false);
                        writeLine(TEXTS[12]);
                        if (STRINGS != null) break command;
                    }

                    if (line.equals(TEXTS[17])) {
                        AppLog.rootLog.debug(TEXTS[16]);
                        owner.getWorker().shutdown();
                        if (STRINGS != null) return;
                    }
                }

                clientSocket.close();
                if (STRINGS == null) return;
            }
        }
        catch (BindException e) {
            AppLog.rootLog.debug(TEXTS[31] + owner.getSessionId());
            AppLog.rootLog.debug(e, e);
        }
        catch (SocketException e) {
            AppLog.rootLog.debug(TEXTS[11] + owner.getSessionId());
        }
        catch (IOException e) {
            AppLog.rootLog.debug(TEXTS[32] + owner.getSessionId());
            AppLog.rootLog.debug(e, e);
        }
    }

    public void closeServer() {
        try {
            this.serverSocket.close();
        }
        catch (IOException e) {
            AppLog.rootLog.debug(e, e);
        }
    }

    public String readLine() {
        String out = "";
        try {
            InputStream is = this.clientSocket.getInputStream();
            byte[] input = new byte[256];
            int length = 0;
            int x;
            while ((x = is.read()) != 10 && x != -1) {
                if (length < input.length) {
                    input[length] = (byte)x;
                    length++;
                }
            }
            out = new String(input, 0, length);
        }
        catch (IOException e) {
            AppLog.rootLog.debug(e, e);
        }
        AppLog.rootLog.debug(TEXTS[28] + out);
        return out;
    }

    public void writeLine(String text) {
        try {
            AppLog.rootLog.debug(TEXTS[23] + text);
            this.clientSocket.getOutputStream().write((text + "\n").getBytes());
        }
        catch (IOException e) {
            AppLog.rootLog.debug(e, e);
        }
    }
}
