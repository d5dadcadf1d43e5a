package com.cynedor.app.lifecycle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The bundle that ReaderApp hands to the settings when the database server
 * starts, read from the file com/cynedor/app/lifecycle/server.properties. That
 * file holds two comment lines and no key: the server's texts are hidden, and
 * its ports are kept under the keys that the server's classes read.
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
