package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;

/**
 * Gives the default button of the message dialog the focus once the dialog
 * is shown.
 */
class DialogFocusTask extends CancellableTask {
    final MessageDialog dialog;

    DialogFocusTask(MessageDialog dialog) {
        this.dialog = dialog;
    }

    public Object computeResult() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {}
        return null;
    }

    public void onFinished() {
        dialog.focusDefault();
    }
}
