/*
 * Checks that getBounds gives an empty Rectangle when nothing is stored under the key, and that a
 * rectangle stored with setBounds comes back equal. applyArgument first points Settings at a new
 * temporary data folder.
 */
package com.cynedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The window bounds that a window restores on its first start and after. */
public class SettingsBoundsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void answersEmptyBoundsWhenNoneAreStored() throws Exception {
        Settings.applyArgument(temp.newFolder("data").getPath());
        Settings settings = new Settings("test", "test.properties", null);
        assertTrue(settings.getBounds("window.bounds").isEmpty());

        settings.setBounds("window.bounds", new Rectangle(10, 20, 640, 480));
        assertEquals(new Rectangle(10, 20, 640, 480), settings.getBounds("window.bounds"));
    }
}
