package com.cynedor.episode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cynedor.util.Settings;

import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.Py;

/** The rules of the video window's listing and of its internet lookup. */
public class VideoListingTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A video with a key, a title, a user number and maybe a running time. */
    static class Video extends VideoObject {
        Video(long key, String title, int number, Integer runningTime) {
            setValue("id", Long.valueOf(key));
            setValue("title", title);
            setValue("user_number", Integer.valueOf(number));
            setValue("barcode", "40" + key);
            if (runningTime != null)
                setRunningTime(runningTime.intValue());
        }
    }

    private Vector videos;

    @Before
    public void setUp() throws Exception {
        Settings.applyArgument(temp.newFolder("data").getPath());
        new Settings("test", "test.properties", null);
        videos = new Vector();
        videos.addElement(new Video(7, "Alien", 0, Integer.valueOf(117)));
        videos.addElement(new Video(9, "Brazil", 12, null));
        videos.addElement(new Video(11, "Casablanca", 0, Integer.valueOf(102)));
    }

    @Test
    public void theLookupTakesTheKeysOfTheSelectedVideos() {
        ResultTable table = new ResultTable();
        table.setRows(videos);
        table.getTable().setRowSelectionInterval(1, 2);
        assertEquals("[9, 11]", table.getRecords().toString());
        assertEquals(9L, table.getSelectedKey());
        // a video without user number gives its barcode only when asked to
        assertEquals("[12]", table.getVectorFor(false).toString());
        assertEquals("[12, 4011]", table.getVectorFor(true).toString());
    }

    @Test
    public void aKeySelectsItsRowAndMinusOneTheFirst() {
        ResultTable table = new ResultTable();
        table.setRows(videos);
        table.setSelectedKey(11, false);
        assertEquals(2, table.getSelectedRow());
        table.setSelectedKey(-1, false);
        assertEquals(0, table.getSelectedRow());
        table.setSelectedKey(99, false);
        assertEquals(0, table.getSelectedRow());
        assertEquals(-1, table.findRow(99));
    }

    @Test
    public void columnWidthsComeBackFromTheSettings() {
        ResultTable table = new ResultTable();
        table.getTable().getColumnModel().getColumn(0).setWidth(333);
        table.saveLayout();
        ResultTable reopened = new ResultTable();
        assertEquals(333, reopened.getTable().getColumnModel().getColumn(0).getPreferredWidth());
    }

    @Test
    public void statisticsSkipVideosWithoutRunningTime() {
        assertArrayEquals(new int[] { 117, 102 }, VideoPanel.runningTimes(videos, 0));
        assertArrayEquals(new int[] { 102 }, VideoPanel.runningTimes(videos, 1));
        assertArrayEquals(new int[0], VideoPanel.runningTimes(null, 0));
    }

    @Test
    public void theScriptVariableCountsOnlyWhenItHoldsAVideo() {
        VideoObject video = (VideoObject) videos.elementAt(0);
        assertSame(video, VideoTask.videoOf(Py.java2py(video)));
        assertSame(video, VideoTask.videoOf(video));
        assertNull(VideoTask.videoOf(Py.newString("Alien")));
        assertNull(VideoTask.videoOf(null));
    }
}
