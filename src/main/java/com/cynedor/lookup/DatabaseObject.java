package com.cynedor.lookup;

import com.cynedor.util.Settings;

/**
 *  Base of the records that are stored in a table of the database.
 *  Field values are cut to the length of their column when they are set,
 *  and the names that a record keeps as ids are read from their lookup list.
 */
public abstract class DatabaseObject {
    /** the program's settings */
    protected static Settings _prefs = Settings.getInstance();
    /** true when person names are kept "first last" rather than "last, first" */
    protected static boolean _nameFirstLast = _prefs == null || _prefs.getBoolean("names.firstLast", true);

    protected String url;                               // web page of the record

    protected DatabaseObject() {
        if (_prefs == null && Settings.getInstance() != null) {
            _prefs = Settings.getInstance();
            _nameFirstLast = _prefs.getBoolean("names.firstLast", true);
        }
    }

    /**
     *  Fits a value to its column.
     *  @param value the value, or null
     *  @param maxLength the column length
     *  @return the trimmed value, cut to maxLength; null for null
     */
    protected String setValue(String value, int maxLength) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (maxLength > 0 && value.length() > maxLength) {
            value = value.substring(0, maxLength).trim();
        }
        return value;
    }

    /**
     *  Reads a value that the record keeps as an id of a lookup list.
     *  @return the label of the id, or null if the list has no such id
     */
    protected String setValue(long id, LookupTable table) {
        if (id == -1 || table == null) {
            return null;
        }
        ListEntry entry = table.longToString(id);
        return entry == null ? null : entry.getLabel();
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = setValue(url, 255);
    }
}
