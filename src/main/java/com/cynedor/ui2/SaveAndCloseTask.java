package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;

/**
 * Writes the entries of the name list dialog to the database and closes the
 * dialog (the OK button).
 */
class SaveAndCloseTask extends CancellableTask {
    final EntryListDialog dialog;

    SaveAndCloseTask(EntryListDialog dialog) {
        this.dialog = dialog;
    }

    public Object computeResult() {
        return null;
    }

    public void onFinished() {
        dialog.save(false);
        dialog.setBusy(false);
        dialog.dispose();
    }
}
