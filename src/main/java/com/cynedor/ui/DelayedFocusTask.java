/*
 * Waits half a second, then returns focus to a table cell editor: computeResult only sleeps and
 * returns null, and onFinished selects the edited row and focuses the editor component held as the
 * task's payload.
 */
package com.cynedor.ui;

import com.cynedor.util.CancellableTask;

class DelayedFocusTask extends CancellableTask {

    final EnhancedTable table;


    DelayedFocusTask(EnhancedTable table) {
        super();
        this.table = table;

    }

    @Override
    public Object computeResult() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException exception) {
        }
        return null;
    }

    @Override
    public void onFinished() {

        int editingRow = this.table.getEditingRow();
        // getEditingRow gives -1 when no cell is being edited, so the row selection is left
        // unchanged in that case.
        if (editingRow != -1)
            this.table.setRowSelectionInterval(editingRow, editingRow);
        ((ReaderCellEditor) getPayload()).getComponent().requestFocus();
    }

}
