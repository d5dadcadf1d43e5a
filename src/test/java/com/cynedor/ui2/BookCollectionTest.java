/*
 * Builds a BookCollection over seven columns of test items and checks how it maps between the grid
 * and the items. A layout string picks which columns show and in what order. Edits are converted
 * to the column's kind, stored in the item's values and mark the row until setRows brings new
 * rows. Unset cells give editors text they can take, and typed dates and decimals are stored.
 * Columns are found by field name and rows give their key.
 */
package com.cynedor.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;

public class BookCollectionTest {
    /** An item with a title, an author and a year. */
    static class Item extends MediaObject {
        /**
         * The key is set to the given number, so row i holds key i+1.
         */
        Item(long key) {
            // The field order matches the names in collection(): index 3 is release_year, 4 added,
            // 5 price and 6 signed.
            super(new String[][] { { KEY, NUMBER }, { TITLE, TEXT }, { "author", TEXT }, { RELEASE_YEAR, NUMBER },
                    { "added", DATE }, { "price", DECIMAL }, { "signed", FLAG } }, "author");
            setValue(KEY, Long.valueOf(key));
        }
    }

    private static BookCollection collection(int items) {
        BookCollection collection = new BookCollection(
                new String[] { "id", "title", "author", "release_year", "added", "price", "signed" });
        Vector rows = new Vector();
        for (int i = 0; i < items; i++) {
            rows.addElement(new Item(i + 1));
        }
        collection.setRows(rows);
        return collection;
    }

    @Test
    public void aLayoutShowsItsColumnsInItsOrderAndHidesTheOthers() {
        BookCollection collection = collection(0);
        // Each entry is a column index, a colon and a number; only the indexes decide which
        // columns show and in what order.
        assertArrayEquals(new int[] { 3, 1 }, collection.getShownColumns("3:80,1:120"));
        // columns the collection lacks, repeats and unreadable entries are skipped
        assertArrayEquals(new int[] { 2, 0 }, collection.getShownColumns("2:50, 9:10,2:70,x:1,0"));
        // no layout: every column in model order
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6 }, collection.getShownColumns(null));
        // A blank layout behaves like no layout.
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6 }, collection.getShownColumns(" "));
    }

    @Test
    public void anEditIsKeptInTheColumnTypeAndMarksTheRowUntilNewRowsCome() {
        BookCollection collection = collection(2);
        // Surrounding spaces are dropped and the year is stored as an Integer, while getValueAt
        // gives it back as text.
        collection.setValueAt(" 1965 ", 1, 3);
        assertEquals(Integer.valueOf(1965), collection.getItem(1).values.get("release_year"));
        assertEquals("1965", collection.getValueAt(1, 3));
        // Only the edited row is marked.
        assertTrue(collection.isRowSelected(1));
        assertFalse(collection.isRowSelected(0));
        // new rows clear the marks; the same value again is no change
        collection.setRows(collection.getItems());
        // After setRows cleared the marks, the value already held does not mark the row again.
        collection.setValueAt("1965", 1, 3);
        assertFalse(collection.isRowSelected(1));
        // a number that can't be read clears the value
        collection.setValueAt("mid sixties", 1, 3);
        assertNull(collection.getItem(1).values.get("release_year"));
        // Clearing the value is still a change and marks the row.
        assertTrue(collection.isRowSelected(1));
    }

    @Test
    public void theGridsEditorsGetTextForUnsetCellsAndTheirDatesAndDecimalsAreStored() {
        BookCollection collection = collection(1);
        // unset: the number spinner takes digits, the flag box and the decimal spinner a blank
        assertEquals("0", collection.getValueAt(0, 3));
        // An unset decimal and an unset flag both give an empty string, while an unset date gives
        // null.
        assertEquals("", collection.getValueAt(0, 5));
        assertEquals("", collection.getValueAt(0, 6));
        assertNull(collection.getValueAt(0, 4));
        // the date editor gives the local medium form
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.DECEMBER, 17);
        // The date is typed in the default locale's medium form and read back as yyyy-MM-dd.
        collection.setValueAt(DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime()), 0, 4);
        assertEquals("2026-12-17", collection.getValueAt(0, 4));
        // The yyyy-MM-dd form is read as well, including the leap day.
        collection.setValueAt("2024-02-29", 0, 4);
        assertEquals("2024-02-29", collection.getValueAt(0, 4));
        collection.setValueAt("12.50", 0, 5);
        // BigDecimal.equals also compares scale, so the stored value keeps two decimals.
        assertEquals(new BigDecimal("12.50"), collection.getItem(0).values.get("price"));
        // a cleared or unreadable decimal is no value
        collection.setValueAt(" ", 0, 5);
        assertNull(collection.getItem(0).values.get("price"));
        // Text that is not a decimal stores no value rather than a partial one.
        collection.setValueAt("12,5x", 0, 5);
        assertNull(collection.getItem(0).values.get("price"));
    }

    @Test
    public void aColumnIsFoundByItsFieldAndARowGivesItsKey() {
        BookCollection collection = collection(2);
        assertEquals(7, collection.getColumnCount());
        assertEquals(2, collection.columnFor("author"));
        assertEquals(-1, collection.columnFor("image1"));
        // Row 1 holds key 2, returned as text; row 5 does not exist in two rows and gives null.
        assertEquals("2", collection.getRowData(1));
        assertNull(collection.getRowData(5));
        // Columns start read-only until setColumnEditable, and a row past the end is never
        // editable.
        assertFalse(collection.isCellEditable(0, 1));
        collection.setColumnEditable(1, true);
        assertTrue(collection.isCellEditable(0, 1));
        assertFalse(collection.isCellEditable(2, 1));
    }
}
