package com.cynedor.ui2;

import com.cynedor.lookup.LookupTable;
import com.cynedor.ui.RowHeaderTable;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table of the book table panel: the rows of a BookCollection in the
 * order of a BookTableModel, with the columns that the user may edit, and a
 * column layout (order, widths, hidden columns) kept under the table name.
 */
public class BookTable extends RowHeaderTable {

    private final BookCollection collection;

    public BookTable(BookTablePanel panel, BookCollection collection, BookTableModel model) {
        super(collection, model);
        this.collection = collection;
    }

    /** Lets the user edit the cells of a model column. */
    public void setColumnEditable(int column) {
        collection.setColumnEditable(column, true);
    }

    /** The cells of a model column hold ids of the list's entries (BookCollection.setColumnList). */
    public void setColumnList(int column, LookupTable list) {
        collection.setColumnList(column, list);
    }

    /**
     * Shows the columns of the layout kept under the table name, in its order
     * and widths; columns it leaves out are hidden. Without a kept layout the
     * columns stay as they are.
     */
    @Override
    public void restoreLayout() {
        String key = getSessionKey();
        String layout = key == null ? null : helper.getString(key, null);
        if (layout == null || layout.trim().length() == 0) {
            return;
        }
        boolean keep = isPersistent();
        setPersistent(false);
        int[] shown = collection.getShownColumns(layout);
        TableColumnModel columns = getColumnModel();
        for (int i = columns.getColumnCount() - 1; i >= 0; i--) {
            TableColumn column = columns.getColumn(i);
            boolean wanted = false;
            for (int j = 0; j < shown.length && !wanted; j++) {
                wanted = shown[j] == column.getModelIndex();
            }
            if (!wanted) {
                columns.removeColumn(column);
            }
        }
        for (int i = 0; i < shown.length; i++) {
            if (convertColumnIndexToView(shown[i]) == -1) {
                insertColumn(-1, shown[i]);
            }
        }
        // order and widths
        super.restoreLayout();
        setPersistent(keep);
    }
}
