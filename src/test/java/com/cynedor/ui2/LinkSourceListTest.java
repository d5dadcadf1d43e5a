/*
 * Checks that LinkSourceList reads its source names from a comma-separated setting and resolves a
 * link through a pattern stored under the list key, the source name and a number. The chosen
 * source with a pattern puts the link in place of {0}. A source without a pattern, or a name not
 * in the list, leaves the link as it is. When no list is set there is one source, and it opens the
 * link unchanged.
 */
package com.cynedor.ui2;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cynedor.util.Settings;

public class LinkSourceListTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Settings settings;

    @Before
    public void setUp() throws Exception {
        Settings.applyArgument(temp.newFolder("data").getPath());
        settings = new Settings("test", "test.properties", null);
        settings.setString("links", "films, archive");
        // A pattern exists only for the source archive and number 2; films has none.
        settings.setString("links.archive.2", "file:///archive/{0}");
    }

    @Test
    public void theChosenSourceTurnsTheLinkIntoItsAddress() {
        LinkSourceList sources = new LinkSourceList("links");
        // "films, archive" gives two names, with the space after the comma dropped.
        assertEquals(2, sources.size());
        // moveFirst() rewinds before next() walks the names in listed order.
        sources.moveFirst();
        assertEquals("films", sources.next());
        assertEquals("archive", sources.next());
        sources.setValue("archive");
        assertEquals("file:///archive/v42", sources.resolve(2, "v42"));
    }

    @Test
    public void withoutASourceOrPatternTheLinkItselfIsOpened() {
        LinkSourceList sources = new LinkSourceList("links");
        sources.setValue("films");
        assertEquals("v42", sources.resolve(2, "v42"));
        sources.setValue("elsewhere");
        assertEquals("v42", sources.resolve(2, "v42"));
        // with no source listed, one source opens the link itself
        LinkSourceList unlisted = new LinkSourceList("none");
        // The key "none" has no list, yet one source is offered.
        assertEquals(1, unlisted.size());
        unlisted.setValue(unlisted.next());
        assertEquals("v42", unlisted.resolve(2, "v42"));
    }
}
