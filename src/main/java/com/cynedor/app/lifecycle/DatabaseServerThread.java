/*
 * Configures and runs an embedded HSQLDB server on its own thread. The constructor reads the port
 * and up to three optional databases from the application properties, and run starts the server.
 * stopServer and shutdown close connections and stop it. The state field links these: run sets it
 * only after a successful start, and stopServer acts only in that case.
 */
package com.cynedor.app.lifecycle;

import com.cynedor.util.AppLog;
import com.cynedor.util.StringUtil;

import java.util.Vector;

import org.hsqldb.Server;

class DatabaseServerThread extends Thread {

    final ReaderApp settings;

    /**
     * Property keys, database names and log text, decoded once by the static initializer below.
     */
    private static final String[] messages;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[23];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int position = -1;
        int key = 87;
        boolean lastPart = false;
        // Each chunk is XORed with key ^ mask, with mask cycling through seven constants by index
        // modulo 7. The character after a chunk sets the next chunk length, and a second packed
        // part with its own key follows the first.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 32;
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
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 28;
            position = -1;
            key = 76;
        }
        messages = decoded;
    }

    /**
     * -1 means not started or already stopped, and 1 means server.start returned without throwing.
     */
    private int state;

    private Server server;

    public DatabaseServerThread(ReaderApp application) {
        this.settings = application;
        String startupMode = AppUtils.getMarker();
        // Non-null startup marker suppresses some of the debug lines below and can end
        // configuration early.
        state = -1;
        String serverProps = startupMode;
        int serverPropCount = 0;
        Vector pathList = new Vector(12);
        Object argv = null;
        server = new Server();
        // The port falls back to 9001 when the property is absent. It is stored on the application
        // so other code can read the same value.
        ReaderApp.setPollCount(settings, SettingsManager.getInt(settings.properties, messages[17], 9001));
        server.setPort(ReaderApp.getPollCount(settings));
        // Databases get consecutive slots from serverPropCount, so skipped ones leave no gap. For
        // example, with the first disabled and the second and third enabled, the second takes slot
        // 0 and the third slot 1.
        boolean firstEnabled = SettingsManager.getBoolean(settings.properties, messages[7], false);
        if (firstEnabled) {
            String firstPath = settings.properties.getProperty(messages[5]);
            if (!StringUtil.isBlank(firstPath)) {
                AppLog.rootLog.debug(messages[8] + firstPath);
                // A path ending with the table suffix loses its last five characters before it is
                // handed to HSQLDB.
                if (firstPath.toLowerCase().endsWith(messages[18])) {
                    firstPath = firstPath.substring(0, firstPath.length() - 5);
                }
                server.setDatabasePath(serverPropCount, firstPath);
                server.setDatabaseName(serverPropCount, messages[13]);
                serverPropCount++;
                if (serverProps == null) AppLog.rootLog.debug(messages[22]);
            } else {
                AppLog.rootLog.debug(messages[22]);
            }
        } else AppLog.rootLog.debug(messages[1]);
        boolean secondEnabled = SettingsManager.getBoolean(settings.properties, messages[3], false);
        if (secondEnabled) {
            String secondPath = settings.properties.getProperty(messages[12]);
            if (!StringUtil.isBlank(secondPath)) {
                AppLog.rootLog.debug(messages[15] + secondPath);
                if (secondPath.toLowerCase().endsWith(messages[0])) {
                    secondPath = secondPath.substring(0, secondPath.length() - 5);
                }
                server.setDatabasePath(serverPropCount, secondPath);
                server.setDatabaseName(serverPropCount, messages[20]);
                serverPropCount++;
                if (serverProps == null) AppLog.rootLog.debug(messages[6]);
                if (serverProps == null) AppLog.rootLog.debug(messages[21]);
            } else {
                AppLog.rootLog.debug(messages[6]);
                if (serverProps == null) AppLog.rootLog.debug(messages[21]);
            }
        } else AppLog.rootLog.debug(messages[21]);
        boolean thirdEnabled = SettingsManager.getBoolean(settings.properties, messages[14], false);
        if (thirdEnabled) {
            String thirdPath = settings.properties.getProperty(messages[9]);
            if (!StringUtil.isBlank(thirdPath)) {
                AppLog.rootLog.debug(messages[4] + thirdPath);
                if (thirdPath.toLowerCase().endsWith(messages[0])) {
                    thirdPath = thirdPath.substring(0, thirdPath.length() - 5);
                }
                server.setDatabasePath(serverPropCount, thirdPath);
                server.setDatabaseName(serverPropCount, messages[11]);
                serverPropCount++;
                // With a startup marker set, configuration ends here and the closing debug line is
                // skipped. It is logged when the third database is disabled or the marker is null.
                if (serverProps != null) return;
            }
            AppLog.rootLog.debug(messages[2]);
            if (serverProps != null) return;
        }
        AppLog.rootLog.debug(messages[19]);
    }

    public void stopServer() {
        // Resetting state first makes a second call do nothing.
        if (state != -1) {
            state = -1;
            server.signalCloseAllServerConnections();
            server.stop();
            server.shutdown();
        }
    }

    /** @return the setting of the HSQLDB server's port */
    static String getPortKey() {
        return messages[17];
    }

    public void shutdown() {
        // Clears HSQLDB's no-system-exit flag before stopping the server.
        server.setNoSystemExit(false);
        stopServer();
    }

    @Override
    public void run() {
        try {
            AppLog.rootLog.debug(messages[16]);
            server.start();
            // Set only after start returns, so a failed start leaves stopServer with nothing to
            // do.
            state = 1;
        } catch (Exception e) {
            AppLog.rootLog.debug(messages[10]);
            AppLog.rootLog.debug(e, e);
        }
    }
}
