package com.cynedor.chapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.cynedor.ui2.MediaObject;

/**
 * A book whose values are set from outside the database: the copy of a book
 * that the browse view edits, or the book that an internet lookup fills.
 * Values are kept with the type of their column (numbers, dates, flags,
 * text, picture bytes).
 */
class EditedBook extends BookObject {

    /** @return a copy of a book's values, ready to be changed */
    static EditedBook copyOf(MediaObject book) {
        EditedBook copy = new EditedBook();
        for (int i = 0; i < COLUMNS.length; i++) {
            copy.put(COLUMNS[i][0], book.getColumnValue(COLUMNS[i][0]));
        }
        return copy;
    }

    /**
     * Sets a column's value; text given for a number, date or flag column
     * is turned into that type. Null or unreadable text clears the value.
     */
    void put(String column, Object value) {
        setValue(column, toColumnType(getColumnKind(column), column, value));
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
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            }
            if (kind.equals(FLAG)) {
                return Boolean.valueOf(text);
            }
        } catch (NumberFormatException e) {
            return null;
        } catch (ParseException e) {
            return null;
        }
        return value;
    }
}
