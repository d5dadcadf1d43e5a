/*
 * Checks the video listing's ResultTable and VideoSchema.copyOf against three videos: Alien and
 * Casablanca have a running time and no user number, and Brazil has user number 12 but no running
 * time. Tests select rows and read back keys, numbers and barcodes, move the selection by key,
 * save and reload column widths through Settings, and copy a video with its picture.
 */
package com.cynedor.episode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cynedor.util.Settings;

import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of the video window's listing: selection, layout and copies of videos. */
public class VideoListingTest {
    /**
     * Gives each test a new folder, which setUp uses as the data folder for Settings.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A video with a key, a title, a user number and maybe a running time. */
    static class Video extends VideoObject {
        Video(long key, String title, int number, Integer runningTime) {
            setValue("id", Long.valueOf(key));
            setValue("title", title);
            setValue("user_number", Integer.valueOf(number));
            // The barcode is "40" followed by the key, so the video with key 11 gets "4011".
            setValue("barcode", "40" + key);
            if (runningTime != null)
                setRunningTime(runningTime.intValue());
        }
    }

    private Vector videos;

    @Before
    public void setUp() throws Exception {
        // Settings is pointed at the new data folder before it is created, so the layout saved in
        // one test is not read back in another.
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
        // Rows 1 and 2 are Brazil (key 9) and Casablanca (key 11); getSelectedKey gives the first
        // of them.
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
        // Key 11 is Casablanca at row 2; -1 selects row 0, and the unknown key 99 also leaves row
        // 0 selected while findRow reports -1.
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
        // The width is set on column 0 and saved; a new table must show it as that column's
        // preferred width.
        table.getTable().getColumnModel().getColumn(0).setWidth(333);
        table.saveLayout();
        ResultTable reopened = new ResultTable();
        assertEquals(333, reopened.getTable().getColumnModel().getColumn(0).getPreferredWidth());
    }

    @Test
    public void aCopyKeepsTheValuesAndPicturesUnderTheKeyGiven() {
        Video video = (Video) videos.elementAt(0);
        video.setImage1Data(new byte[] { 1, 2, 3 });
        // The copy takes the key it is given, here -1, and keeps the running time and picture
        // bytes; the original keeps key 7.
        VideoObject copy = VideoSchema.copyOf(video, -1);
        assertEquals(-1L, copy.getRowKey());
        assertEquals("Alien", copy.getTitle());
        assertEquals("117", copy.getColumnValue("running_time"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, copy.getImage1Data(true));
        assertEquals(12L, VideoSchema.copyOf(video, 12).getRowKey());
        assertEquals(7L, video.getRowKey());
    }

}
