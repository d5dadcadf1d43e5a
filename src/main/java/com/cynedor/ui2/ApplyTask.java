package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;

/**
 * Writes the entries of the name list dialog to the database and reads the
 * list again, leaving the dialog open (the apply button).
 */
class ApplyTask extends CancellableTask {
    final EntryListDialog dialog;

    ApplyTask(EntryListDialog dialog) {
        this.dialog = dialog;
    }

    public Object computeResult() {
        return null;
    }

    public void onFinished() {
        dialog.setBusy(false);
        dialog.save(true);
        EntryListDialog.getDetailsButton(dialog).setEnabled(false);
    }
}
