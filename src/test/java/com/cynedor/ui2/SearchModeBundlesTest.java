package com.cynedor.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cynedor.albums.ui.AlbumApp;
import com.cynedor.chapter.ChapterResources;
import com.cynedor.episode.VideoDefaults;
import com.cynedor.util.Settings;

/**
 * The search modes that the book, video and music programs' bundles offer, read as
 * the search form reads them (ui2.SearchForm.loadModes): each is a field code
 * that the program's form handles in setMode (its own, and 38, 42, 43 of
 * ui2.SearchForm), and each has a text; the option search (38) has the three
 * choices that the forms' criteria take.
 */
public class SearchModeBundlesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Settings open(ResourceBundle bundle) throws Exception {
        Settings.applyArgument(temp.newFolder().getPath());
        Settings settings = new Settings("test", "test.properties", null);
        settings.setResources(bundle);
        return settings;
    }

    private void assertModes(ResourceBundle bundle, int[] handled) throws Exception {
        Settings settings = open(bundle);
        Vector codes = settings.getList("search.modes");
        TreeSet offered = new TreeSet();
        for (int i = 0; i < codes.size(); i++) {
            offered.add(Integer.valueOf((String) codes.elementAt(i)));
            assertNotNull(settings.getString("search.mode." + codes.elementAt(i), null));
        }
        assertEquals(3, settings.getList("search.options").size());
        TreeSet expected = new TreeSet();
        for (int i = 0; i < handled.length; i++) {
            expected.add(Integer.valueOf(handled[i]));
        }
        assertEquals(expected, offered);
    }

    @Test
    public void formsOfferTheFieldsTheyHandle() throws Exception {
        // chapter/SearchFormImpl.setMode, for the book window and the loan desk (43, by number)
        assertModes(ChapterResources.bundle, new int[] { 0, 51, 63, 52, 40, 47, 53, 54, 55, 56, 57, 58, 59, 60, 61,
                62, 38, 42, 43 });
        // episode/ResourceStrings.setMode; the video window starts on 52
        assertModes(VideoDefaults.VALUES, new int[] { 0, 51, 73, 52, 65, 53, 54, 55, 56, 57, 58, 71, 59, 40, 47,
                60, 72, 61, 62, 63, 64, 66, 67, 68, 69, 70, 38, 42 });
        // albums/ui/SearchCriteriaPanel.setMode; the music window starts on 51
        assertModes(AlbumApp.PROFILE, new int[] { 0, 40, 47, 51, 63, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62,
                64, 65, 38, 42 });
    }
}
