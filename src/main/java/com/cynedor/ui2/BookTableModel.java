package com.cynedor.ui2;

import com.cynedor.ui.SortedTableModel;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The sorted view of a BookCollection that a list table shows: rows are
 * given in the table's sort order and mapped to the collection's rows. When
 * the collection gets new rows the order is built again with the current
 * sort columns.
 */
public class BookTableModel extends SortedTableModel implements TableModelListener {

    private final BookCollection collection;

    public BookTableModel(BookCollection collection) {
        super(collection);
        this.collection = collection;
        collection.addTableModelListener(this);
    }

    /** @return the item shown at a table row, null outside the rows */
    public MediaObject getObject(int row) {
        if (row < 0 || row >= getRowCount()) {
            return null;
        }
        return collection.getItem(toSourceRow(row));
    }

    /** @return the table row of the item with the key, -1 if the list lacks it */
    public int indexOfId(long key) {
        int count = collection.getRowCount();
        for (int i = 0; i < count; i++) {
            MediaObject item = collection.getItem(i);
            if (item != null && item.getRowKey() == key) {
                return toViewRow(i);
            }
        }
        return -1;
    }

    /** @return the items of the collection, in the collection's order (null for none) */
    public Vector getItems() {
        return collection.getItems();
    }

    /** @return the field name of a model column */
    public String getColumnField(int column) {
        return collection.getColumnField(column);
    }

    /**
     * Follows the collection: new rows get a new order (sorted by the current
     * sort columns); an edited cell is passed on at its table row.
     */
    public void tableChanged(TableModelEvent e) {
        int first = e.getFirstRow();
        if (e.getType() == TableModelEvent.UPDATE && first == e.getLastRow() && first >= 0
                && first < sortedRows.length) {
            int row = toViewRow(first);
            fireTableChanged(new TableModelEvent(this, row, row, e.getColumn()));
            return;
        }
        rebuildSortedRows();
        if (columns != null && columns.size() > 0) {
            Arrays.sort(sortedRows);
        }
        fireTableDataChanged();
    }
}
