package com.cynedor.episode;

import com.cynedor.ui2.MediaObject;

/**
 * A video of the video catalogue.
 */
public class VideoObject extends MediaObject {
    static final String[][] COLUMNS = {
        { KEY, NUMBER }, { USER_NUMBER, NUMBER }, { TITLE, TEXT }, { "director", TEXT },
        { RELEASE_YEAR, NUMBER }, { BARCODE, TEXT }, { CATEGORY, TEXT }, { COPIES, NUMBER },
        { "running_time", NUMBER }, { "source", TEXT }, { "scraper_input", FLAG }, { SPINE, TEXT },
        { "notes", MEMO }, { "added", DATE }, { "status_id", NUMBER }, { "material_id", NUMBER },
        { "tag_id", NUMBER }, { "format_id", NUMBER }, { "condition_id", NUMBER }, { "location_id", NUMBER },
        { "rating_id", NUMBER },
        { IMAGE_COLUMNS[0], IMAGE }, { IMAGE_COLUMNS[1], IMAGE }, { IMAGE_COLUMNS[2], IMAGE }, { IMAGE_COLUMNS[3], IMAGE },
    };

    public VideoObject() {
        super(COLUMNS, "director");
    }

    public String getDirector() {
        return getText("director");
    }

    /** @param seconds the length of the video */
    public void setRunningTime(int seconds) {
        setValue("running_time", Integer.valueOf(seconds));
    }

    /** @param source the file or address the video was read from */
    public void setSource(String source) {
        setValue("source", source);
    }

    /** @param scraperInput true if the video's data are to be looked up on the internet */
    public void setScraperInput(boolean scraperInput) {
        setValue("scraper_input", Boolean.valueOf(scraperInput));
    }
}
