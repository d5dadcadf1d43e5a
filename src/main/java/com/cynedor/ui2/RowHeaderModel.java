package com.cynedor.ui2;

import com.cynedor.ui.SelectableTableModel;

import java.util.Vector;

/**
 * The model of the two icon columns beside the borrower list: column 0 flags
 * a row whose values were edited in the list, column 1 a borrower who has
 * items on loan. It follows the rows (and the sorting) of the list's model.
 */
class RowHeaderModel extends LoanIconModel {

    private final ItemListPanel panel;

    RowHeaderModel(ItemListPanel panel, SelectableTableModel source) {
        super(source);
        this.panel = panel;
    }

    /** @return the id of the row's borrower */
    protected Long getRowKey(int row) {
        Item2 borrower = panel.getItem(row);
        return borrower == null ? null : Long.valueOf(borrower.getId());
    }

    /** @return true if the borrower has items on loan */
    protected boolean lookUpLoans(ReaderDatabase database, long key) {
        Vector items = database.loadKeysFor(key);
        return items != null && items.size() > 0;
    }
}
