package com.cynedor.ui2;

import com.cynedor.lookup.ListEntry;
import com.cynedor.util.CancellableTask;

/**
 * Deletes the entries selected in the name list dialog from its store, then
 * reads the list again.
 */
class DeleteTask extends CancellableTask {
    final EntryListDialog dialog;
    final Object[] selected;

    DeleteTask(EntryListDialog dialog, Object[] selected) {
        this.dialog = dialog;
        this.selected = selected;
    }

    /** @return the number of entries deleted */
    public Object computeResult() {
        int deleted = 0;
        for (int i = 0; selected != null && i < selected.length; i++) {
            if (selected[i] instanceof ListEntry && dialog.store.delete((ListEntry) selected[i])) {
                deleted++;
            }
        }
        return Integer.valueOf(deleted);
    }

    public void onFinished() {
        dialog.setBusy(false);
        if (((Integer) getValue()).intValue() > 0) {
            dialog.store.rotateHistory();
            dialog.listModel = dialog.store.getConnected();
            dialog.selectedTitle = null;
            dialog.reload();
        }
    }
}
