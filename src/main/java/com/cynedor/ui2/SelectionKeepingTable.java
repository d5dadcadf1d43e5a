/*
 * Table that reselects the previously selected row by its id after a reload, while reloadPlain
 * reloads without restoring any selection.
 */
package com.cynedor.ui2;

import com.cynedor.ui.RowHeaderTable;
import com.cynedor.ui.SortedTableModel;

class SelectionKeepingTable extends RowHeaderTable {

    final ItemListPanel listPanel;

    public SelectionKeepingTable(ItemListPanel listPanel, ItemTableModel _model, SortedTableModel sortedModel) {
        super(_model, sortedModel);
        this.listPanel = listPanel;
    }

    // reload, then restore the previously selected row
    @Override
    public void reload() {
        // The id is read before the reload can change the rows, and -1 means no row was selected,
        // so nothing is reselected then.
        long savedId = -1L;
        if (getSelectedRow() >= 0) {
            savedId = listPanel.getSelectedId();
        }

        super.reload();

        if (savedId != -1L) {
            listPanel.selectById(savedId, true);
        }

    }

    public void reloadPlain() {
        super.reload();
    }
}
