package com.cynedor.app.lifecycle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts and defaults of the database server program: the bundle that
 * ReaderApp hands to the settings when the server starts. It is read from the
 * file com/cynedor/app/lifecycle/server.properties that ships with the program.
 */
final class SettingsHook {
    /** The base name of the bundle file. */
    static final String BUNDLE_NAME = "com.cynedor.app.lifecycle.server";

    /** The server's bundle; null only when the file is missing from the build. */
    static final ResourceBundle INSTANCE = load();

    private SettingsHook() {
    }

    private static ResourceBundle load() {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
