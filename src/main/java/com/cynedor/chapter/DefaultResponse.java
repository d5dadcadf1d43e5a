package com.cynedor.chapter;

import java.util.Vector;

import com.cynedor.ui2.BookCollection;
import com.cynedor.util.Settings;

/**
 * The books of a result set as the lists, the preference pages and the
 * printers see them: the book catalogue's columns (every column of a book
 * but its pictures), each with its field name and its heading. The rows
 * are the BookObjects the collection holds.
 */
public class DefaultResponse extends BookCollection {

    /** The field names of the columns, in the order the lists show them. */
    static final String[] FIELDS = bookFields();

    /** A collection without rows, for the pages that only need the columns. */
    public DefaultResponse() {
        this(null);
    }

    /** @param rows the books of the collection (null for none) */
    public DefaultResponse(Vector rows) {
        super();
        setRows(rows);
    }

    // the columns of a book, without its pictures
    private static String[] bookFields() {
        Vector fields = new Vector();
        for (int i = 0; i < BookObject.COLUMNS.length; i++) {
            if (!"image".equals(BookObject.COLUMNS[i][1])) {
                fields.addElement(BookObject.COLUMNS[i][0]);
            }
        }
        return (String[]) fields.toArray(new String[fields.size()]);
    }

    /** @return the headings of the columns */
    public String[] getColumnNames() {
        String[] names = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            names[i] = getColumnName(i);
        }
        return names;
    }

    /** @return the heading of a column: the text of the key "column." + field name */
    public String getColumnName(int column) {
        String key = "column." + FIELDS[column];
        Settings settings = Settings.getInstance();
        return settings == null ? FIELDS[column] : settings.getString(key, FIELDS[column]);
    }

    /** @return the field name (the book table's column) of a column */
    public String getColumnField(int column) {
        return FIELDS[column];
    }

    /** @return the column with this heading or field name, or -1 */
    public int columnFor(String name) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i].equals(name) || getColumnName(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
