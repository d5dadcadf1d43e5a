/*
 * Checks Settings in a new temporary folder that the static applyArgument call sets before each
 * test. The tests cover values that survive save and reload, text lookup with defaults and
 * formatting, refusal of a made-up registration code, and trial expiry. They also cover lists
 * whose items hold commas, table column order and widths, and refusal of an archive entry that
 * would land outside its target. The @Before step must run before any Settings is built.
 */
package com.cynedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ListResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Settings in a data folder of their own for each test. */
public class SettingsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File folder;

    /** The program's texts, as a program hands them in. */
    public static class Texts extends ListResourceBundle {
        /**
         * title is plain text, and found takes two arguments, {0} and {1}.
         */
        protected Object[][] getContents() {
            return new Object[][] {
                {"title", "Catalogue"},
                {"found", "{0} books found in {1}"},
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        folder = temp.newFolder("data");
        Settings.applyArgument(folder.getPath());
    }

    /**
     * Each call builds a new Settings on the same file name, so a later call reads what an earlier
     * save wrote.
     */
    private Settings open() {
        return new Settings("test", "test.properties", null);
    }

    @Test
    public void keepsValueAcrossSaveAndLoad() {
        Settings settings = open();
        settings.setString("library.name", "Home");
        settings.setInt("window.count", 3);
        settings.save();

        // A new instance must read these values from the saved file.
        Settings reloaded = open();
        assertEquals("Home", reloaded.getString("library.name"));
        assertEquals(3, reloaded.getInt("window.count", 0));
    }

    @Test
    public void argumentSetsDataFolder() {
        // The data directory is the folder's absolute path with a trailing separator, and
        // currentMode gives 1 after applyArgument.
        assertEquals(folder.getAbsolutePath() + File.separator, Settings.getDataDirectory());
        assertEquals(1, Settings.currentMode());
        open().save();
        assertTrue(new File(folder, "test.properties").isFile());
    }

    @Test
    public void looksUpTextsWithDefaultAndFormatsArguments() {
        Settings settings = open();
        settings.setResources(new Texts());
        assertEquals("Catalogue", settings.getString("title", "none"));
        // A key found nowhere gives the default passed in, or the key itself when no default is
        // passed. formatMessage fills {0} with 12 and {1} with Home.
        assertEquals("none", settings.getString("no.such.key", "none"));
        assertEquals("no.such.key", settings.getString("no.such.key"));
        assertEquals("12 books found in Home", settings.formatMessage("found", Integer.valueOf(12), "Home"));

        // a stored value wins over the bundle's text
        settings.setString("title", "Mine");
        assertEquals("Mine", settings.getString("title", "none"));
    }

    @Test
    public void refusesRegistrationCode() {
        Settings settings = open();
        // A code that isValidKey refuses is also refused by setRegistration, leaving the copy
        // unregistered with null registration info.
        assertFalse(settings.isValidKey("Ann Reader", "ABCD-1234-EFGH-5678", false));
        assertFalse(settings.setRegistration("Ann Reader", "ABCD-1234-EFGH-5678", true));
        assertFalse(settings.isRegistered());
        assertNull(settings.getRegistrationInfo());
    }

    @Test
    public void unregisteredCopyExpiresAfterTrial() {
        // a system property of the key's name does not move the trial
        System.setProperty(Settings.FIRST_USE_KEY, "0");
        Settings settings;
        try {
            settings = open();
        } finally {
            // Clearing the property in finally keeps it from reaching later tests, even if open
            // throws.
            System.clearProperty(Settings.FIRST_USE_KEY);
        }
        assertFalse(settings.isExpired());

        // One day is 86,400,000 ms. Because day is a long, (TRIAL_DAYS + 1) * day is computed in
        // long arithmetic.
        long day = 24L * 60 * 60 * 1000;
        settings.setString(Settings.FIRST_USE_KEY, String.valueOf(System.currentTimeMillis() - (Settings.TRIAL_DAYS + 1) * day));
        assertTrue(settings.isExpired());
        // An expired copy also reports the server as disabled.
        assertFalse(settings.isServerEnabled());

        // a first-use date that can't be read counts as expired
        settings.setString(Settings.FIRST_USE_KEY, "garbled");
        assertTrue(settings.isExpired());

        // nor does moving the first use into the future restart the trial
        settings.setString(Settings.FIRST_USE_KEY, String.valueOf(System.currentTimeMillis() + 10 * day));
        assertTrue(settings.isExpired());
    }

    @Test
    public void listKeepsItemsWithCommas() {
        Settings settings = open();
        // The items hold a comma and a backslash, and both must come back unchanged from a reload
        // and from getStringArray.
        Vector items = new Vector();
        items.addElement("Smith, John");
        items.addElement("a\\b");
        settings.setList("authors", items);
        settings.save();
        assertEquals(items, open().getList("authors"));
        String[] array = settings.getStringArray("authors");
        assertEquals(2, array.length);
        assertEquals("Smith, John", array[0]);
        assertEquals("a\\b", array[1]);
    }

    @Test
    public void restoresTableColumnOrderAndWidths() {
        Settings settings = open();
        JTable table = new JTable(2, 3);
        // moveColumn(2, 0) puts model column 2 first, so the view order becomes 2, 0, 1. That
        // first column is then set to 120 wide before registerTable.
        table.getColumnModel().moveColumn(2, 0);
        table.getColumnModel().getColumn(0).setWidth(120);
        settings.registerTable("table.books", table);

        JTable fresh = new JTable(2, 3);
        // unregisterTable must apply the recorded order and width to a fresh table, returning the
        // width as its preferred width.
        settings.unregisterTable("table.books", fresh);
        assertEquals(2, fresh.getColumnModel().getColumn(0).getModelIndex());
        assertEquals(0, fresh.getColumnModel().getColumn(1).getModelIndex());
        assertEquals(120, fresh.getColumnModel().getColumn(0).getPreferredWidth());
    }

    @Test
    public void refusesArchiveEntryOutsideFolder() throws Exception {
        File archive = new File(folder, "update.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // ../escape.txt resolves one level above the target folder, so extractArchive must
            // return false and write nothing there.
            zip.putNextEntry(new ZipEntry("../escape.txt"));
            zip.write(1);
            zip.closeEntry();
        }
        File target = temp.newFolder("target");
        assertFalse(open().extractArchive(archive.getPath(), target.getPath()));
        assertFalse(new File(target.getParentFile(), "escape.txt").exists());
    }
}
