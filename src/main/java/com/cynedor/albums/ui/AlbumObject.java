package com.cynedor.albums.ui;

import com.cynedor.ui2.MediaObject;

/**
 * An album of the music catalogue.
 */
public class AlbumObject extends MediaObject {
    static final String[][] COLUMNS = {
        { KEY, NUMBER }, { USER_NUMBER, NUMBER }, { TITLE, TEXT }, { "artist", TEXT },
        { RELEASE_YEAR, NUMBER }, { BARCODE, TEXT }, { CATEGORY, TEXT }, { COPIES, NUMBER },
        { "running_time", NUMBER }, { "status", TEXT }, { SPINE, TEXT }, { "notes", MEMO },
        { "added", DATE }, { "grade_id", NUMBER }, { "rating_id", NUMBER },
        { IMAGE_COLUMNS[0], IMAGE }, { IMAGE_COLUMNS[1], IMAGE }, { IMAGE_COLUMNS[2], IMAGE }, { IMAGE_COLUMNS[3], IMAGE },
    };

    public AlbumObject() {
        super(COLUMNS, "artist");
    }

    public String getArtist() {
        return getText("artist");
    }

    /** @return the album's status (owned, wanted, lent ...), empty if unset */
    public String getStatus() {
        String status = getText("status");
        return status == null ? "" : status;
    }

    /** @param seconds the length of all tracks */
    public void setRunningTime(int seconds) {
        setValue("running_time", Integer.valueOf(seconds));
    }
}
