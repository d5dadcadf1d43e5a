/*
 * Checks two static helpers used by the video window: ResultTable.runningTimes collects the
 * running times of listed videos, and VideoTask.videoOf takes a video out of a script value, from
 * a Jython wrapper or as a plain object.
 */
package com.cynedor.episode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;
import org.python.core.Py;

/** The running-time statistics of the listed videos and the internet lookup's script result. */
public class VideoWindowTest {
    private static Vector videos() {
        Vector videos = new Vector();
        videos.addElement(new VideoListingTest.Video(7, "Alien", 0, Integer.valueOf(117)));
        videos.addElement(new VideoListingTest.Video(9, "Brazil", 12, null));
        videos.addElement(new VideoListingTest.Video(11, "Casablanca", 0, Integer.valueOf(102)));
        return videos;
    }

    @Test
    public void statisticsSkipVideosWithoutRunningTime() {
        // Brazil has no running time and is skipped, which gives 117 and 102; a start of 1 leaves
        // out Alien, and a null list gives an empty array.
        assertArrayEquals(new int[] { 117, 102 }, ResultTable.runningTimes(videos(), 0));
        assertArrayEquals(new int[] { 102 }, ResultTable.runningTimes(videos(), 1));
        assertArrayEquals(new int[0], ResultTable.runningTimes(null, 0));
    }

    @Test
    public void theScriptVariableCountsOnlyWhenItHoldsAVideo() {
        VideoObject video = (VideoObject) videos().elementAt(0);
        // Py.java2py wraps the video, and videoOf must give back the same object; a plain video
        // passes through, while a Python string or null gives null.
        assertSame(video, VideoTask.videoOf(Py.java2py(video)));
        assertSame(video, VideoTask.videoOf(video));
        assertNull(VideoTask.videoOf(Py.newString("Alien")));
        assertNull(VideoTask.videoOf(null));
    }
}
