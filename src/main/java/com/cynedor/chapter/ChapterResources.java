package com.cynedor.chapter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the book catalogue's own windows and pages: the bundle that
 * the main window hands to the settings. It is read from the file
 * com/cynedor/chapter/books.properties that ships with the program.
 */
public final class ChapterResources {
    /** The base name of the bundle file. */
    static final String BUNDLE_NAME = "com.cynedor.chapter.books";

    /** The book catalogue's texts; null only when the file is missing from the build. */
    public static final ResourceBundle bundle = load();

    private ChapterResources() {
    }

    private static ResourceBundle load() {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
