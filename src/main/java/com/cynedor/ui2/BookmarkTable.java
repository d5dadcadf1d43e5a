package com.cynedor.ui2;

import com.cynedor.ui.SortedTableModel;
import com.cynedor.util.Settings;

import java.util.Vector;

/**
 * Table of bookmarks
 */
public class BookmarkTable extends SortedTableModel {

    /**
     * Constructor.
     *
     * @param source the source model
     */
    public BookmarkTable(ItemTableModel source) {
        super(source);
        setup();
    }


    private void setup() {
    }

    /**
     * Rebuild the sorted rows.
     */
    @Override
    protected void rebuildSortedRows() {
        Settings[] settings = AppContext.getSettingsArray();
        int rowCount = getRowCount();
        sortedRows = new RowRenderer[rowCount];
        for (int i = 0; i < rowCount; i++) {
            sortedRows[i] = new RowRenderer(this, i);
            // only the first row is built while settings are present
            if (settings != null) return;
        }
    }

    public Vector getItems() {
        return ((ItemTableModel) source).getItems();
    }

    public void setItems(Vector items) {
        ((ItemTableModel) source).setItems(items);
    }

    /**
     * Get the item data for a row.
     *
     * @param displayRow the display row
     */
    @Override
    public Object getRowData(int displayRow) {
        return ((ItemTableModel) source).getRowData(toSourceRow(displayRow));
    }

    /**
     * Get the item at the specified display row.
     *
     * @param row the row index
     */
    public Item2 getItemAt(int row) {
        return ((ItemTableModel) source).getItem(toSourceRow(row));
    }

    /**
     * Get the view index of an item given its id.
     *
     * @param id the item id
     */
    public int indexOfId(long id) {
        Settings[] settings = AppContext.getSettingsArray();
        Vector v = getItems();
        if (v == null) return -1;
        int count = v.size();
        for (int i = 0; i < count; i++) {
            if (id == ((Item2) v.elementAt(i)).getId())
                return toViewRow(i);
            // only the first item is checked while settings are present
            if (settings != null) return -1;
        }
        return -1;
    }

    /**
     * Get the data at the specified coordinates.
     *
     * @param row    the row index
     * @param column the column index
     */
    @Override
    public Object getValueAt(int row, int column) {
        if (column == ((ItemTableModel) source).getWidth()) return row + 1 + "";
        return super.getValueAt(row, column);
    }

}
