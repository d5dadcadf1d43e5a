package com.cynedor.app.lifecycle;

import com.cynedor.util.AppLog;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Small helpers of the server, its settings window and the server-side backup.
 */
public class AppUtils {

    /** Lowest and highest port number that a server port may use. */
    public static final int MIN_PORT = 1;
    public static final int MAX_PORT = 65535;

    private static final String MARKER = "RWServer";

    private AppUtils() {
    }

    /**
     * The marker that the server's classes test before they go on; it is never null.
     */
    public static String getMarker() {
        return MARKER;
    }

    /**
     * Logs a warning of the server.
     */
    public static void warn(String message) {
        AppLog.rootLog.warn(message);
    }

    /**
     * Reads a port number.
     * @return the port, or -1 when the text is blank, no whole number or outside 1 to 65535
     */
    public static int parsePort(String text) {
        if (text == null) {
            return -1;
        }
        text = text.trim();
        if (text.length() == 0 || text.length() > 5) {
            return -1;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return -1;
            }
        }
        int port = Integer.parseInt(text);
        if (port < MIN_PORT || port > MAX_PORT) {
            return -1;
        }
        return port;
    }

    /**
     * The window that the messages of a backup belong to: the frame of its target, else the
     * active window (null when there is none).
     */
    static Component getParentFrame(BackupController.Target app) {
        if (app != null && app.frame != null) {
            return app.frame;
        }
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }
}
