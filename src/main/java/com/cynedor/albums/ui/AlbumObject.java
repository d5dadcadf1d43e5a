package com.cynedor.albums.ui;

import com.cynedor.ui2.MediaObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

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

    /** @param key the album's key in the database; -1 for an album not stored */
    public void setRowKey(long key) {
        setValue(KEY, key == -1 ? null : Long.valueOf(key));
    }

    /**
     * Sets a column from the value an editor or a lookup script gives: text for
     * a number, date or flag column is read as that type; blank text, or text
     * that can't be read, clears the value.
     */
    public void put(String column, Object value) {
        setValue(column.toLowerCase(), toColumnType(getColumnKind(column), column, value));
    }

    /** @return the value in the type a column of this kind keeps */
    static Object toColumnType(String kind, String column, Object value) {
        if (!(value instanceof String) || kind == null || kind.equals(TEXT) || kind.equals(MEMO)) {
            return value;
        }
        String text = ((String) value).trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            if (kind.equals(NUMBER)) {
                // keys are kept as long numbers, other numbers as int
                if (column.equals(KEY) || column.endsWith("_id")) {
                    return Long.valueOf(text);
                }
                return Integer.valueOf(text);
            }
            if (kind.equals(DATE)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setLenient(false);
                return format.parse(text);
            }
            if (kind.equals(FLAG)) {
                return Boolean.valueOf(text);
            }
        }
        catch (NumberFormatException e) {
            return null;
        }
        catch (ParseException e) {
            return null;
        }
        return value;
    }
}
