package com.cynedor.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BookCollectionTest {
    /** An item with a title, an author and a year. */
    static class Item extends MediaObject {
        Item(long key) {
            super(new String[][] { { KEY, NUMBER }, { TITLE, TEXT }, { "author", TEXT }, { RELEASE_YEAR, NUMBER } },
                    "author");
            setValue(KEY, Long.valueOf(key));
        }
    }

    private static BookCollection collection(int items) {
        BookCollection collection = new BookCollection(new String[] { "id", "title", "author", "release_year" });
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
        assertArrayEquals(new int[] { 3, 1 }, collection.getShownColumns("3:80,1:120"));
        // columns the collection lacks, repeats and unreadable entries are skipped
        assertArrayEquals(new int[] { 2, 0 }, collection.getShownColumns("2:50, 9:10,2:70,x:1,0"));
        // no layout: every column in model order
        assertArrayEquals(new int[] { 0, 1, 2, 3 }, collection.getShownColumns(null));
        assertArrayEquals(new int[] { 0, 1, 2, 3 }, collection.getShownColumns(" "));
    }

    @Test
    public void anEditIsKeptInTheColumnTypeAndMarksTheRowUntilNewRowsCome() {
        BookCollection collection = collection(2);
        collection.setValueAt(" 1965 ", 1, 3);
        assertEquals(Integer.valueOf(1965), collection.getItem(1).values.get("release_year"));
        assertEquals("1965", collection.getValueAt(1, 3));
        assertTrue(collection.isRowSelected(1));
        assertFalse(collection.isRowSelected(0));
        // new rows clear the marks; the same value again is no change
        collection.setRows(collection.getItems());
        collection.setValueAt("1965", 1, 3);
        assertFalse(collection.isRowSelected(1));
        // a number that can't be read clears the value
        collection.setValueAt("mid sixties", 1, 3);
        assertNull(collection.getValueAt(1, 3));
        assertTrue(collection.isRowSelected(1));
    }

    @Test
    public void aColumnIsFoundByItsFieldAndARowGivesItsKey() {
        BookCollection collection = collection(2);
        assertEquals(4, collection.getColumnCount());
        assertEquals(2, collection.columnFor("author"));
        assertEquals(-1, collection.columnFor("image1"));
        assertEquals("2", collection.getRowData(1));
        assertNull(collection.getRowData(5));
        assertFalse(collection.isCellEditable(0, 1));
        collection.setColumnEditable(1, true);
        assertTrue(collection.isCellEditable(0, 1));
        assertFalse(collection.isCellEditable(2, 1));
    }
}
