package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;

/**
 * Gives the OK button of the date range dialog the focus once the dialog is
 * shown.
 */
class DialogShower extends CancellableTask {
    final DateRangeDialog dialog;

    DialogShower(DateRangeDialog dialog) {
        this.dialog = dialog;
    }

    public Object computeResult() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {}
        return null;
    }

    public void onFinished() {
        dialog.focusOkButton();
    }
}
