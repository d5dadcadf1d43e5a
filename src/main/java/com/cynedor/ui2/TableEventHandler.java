package com.cynedor.ui2;

import com.cynedor.ui.SelectableTableModel;

/**
 * The model of the two icon columns beside the catalogue table: column 0
 * flags a row whose values were edited in the table, column 1 an item that
 * is out on loan. It follows the rows (and the sorting) of the table's model.
 */
class TableEventHandler extends LoanIconModel {

    TableEventHandler(BookTablePanel panel, SelectableTableModel source) {
        super(source);
    }

    /** @return the key of the row's item */
    protected Long getRowKey(int row) {
        if (!(source instanceof BookTableModel)) {
            return null;
        }
        MediaObject item = ((BookTableModel) source).getObject(row);
        return item == null ? null : Long.valueOf(item.getRowKey());
    }

    /** @return true if the item is out on loan */
    protected boolean lookUpLoans(ReaderDatabase database, long key) {
        return database.isLoaned(key);
    }
}
