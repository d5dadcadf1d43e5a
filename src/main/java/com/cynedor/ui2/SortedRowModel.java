package com.cynedor.ui2;

import com.cynedor.ui.NodeTreeModel;

import java.util.Arrays;
import java.util.Vector;

/**
 * Tree model of a catalogue's items grouped by one column: the subclasses
 * build the groups, this class keeps the items in the order of their sort
 * columns and maps sorted rows to items.
 */
public abstract class SortedRowModel extends NodeTreeModel {
    protected Vector items;                 // the items, MediaObject
    protected int sortColumn;               // the grouping that the subclass sorts by
    protected Row[] rows = new Row[0];      // the sorted order

    /** A row of the sorted order: the item's index in items and its sort values. */
    protected static class Row implements Comparable {
        private final int rowIndex;
        private final String[] keys;

        Row(int rowIndex, String[] keys) {
            this.rowIndex = rowIndex;
            this.keys = keys;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public int compareTo(Object o) {
            Row other = (Row) o;
            for (int i = 0; i < keys.length; i++) {
                int c = keys[i].compareToIgnoreCase(other.keys[i]);
                if (c != 0) {
                    return c;
                }
            }
            return rowIndex - other.rowIndex;
        }
    }

    /** Takes a new list of items and builds the groups again. */
    public abstract void reloadItems(Vector items);

    public abstract Object getItem(int row);

    public abstract MediaObject toMediaObject(Object node);

    public abstract MediaObject getMediaObject(int row);

    public abstract int getCount();

    /** @return the sorted row of the item with the key, -1 if none */
    public abstract int indexOfId(long id);

    /** @return the sorted row of an item given by its key (a number or text) or by itself, -1 if none */
    public int indexOfId(Object id) {
        if (id instanceof Number) {
            return indexOfId(((Number) id).longValue());
        }
        if (id instanceof MediaObject) {
            return indexOfId(((MediaObject) id).getRowKey());
        }
        if (id != null) {
            try {
                return indexOfId(Long.parseLong(id.toString().trim()));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Sorts the items by the values of the columns, in order; a null column is skipped.
     */
    protected void setKeys(String... columns) {
        int count = items == null ? 0 : items.size();
        Vector names = new Vector();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] != null) {
                names.addElement(columns[i]);
            }
        }
        rows = new Row[count];
        for (int i = 0; i < count; i++) {
            MediaObject item = (MediaObject) items.elementAt(i);
            String[] keys = new String[names.size()];
            for (int k = 0; k < keys.length; k++) {
                Object value = item.getColumnValue((String) names.elementAt(k));
                keys[k] = value instanceof String ? (String) value : "";
            }
            rows[i] = new Row(i, keys);
        }
        Arrays.sort(rows);
    }

    /** @return the index in items of the sorted row */
    protected int rowKey(int row) {
        return row < rows.length ? rows[row].getRowIndex() : row;
    }

    /** Groups the items by another column. */
    public void setSortColumn(int column) {
        sortColumn = column;
        reloadItems(items);
    }
}
