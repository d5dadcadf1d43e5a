package com.cynedor.ui2;

import com.cynedor.ui.ResultEvent;

/**
 * Shows a step of the restore on the progress bar of the restore wizard;
 * runs on the event thread.
 */
class ResultRunnable implements Runnable {
    final ProgressPage page;
    final ResultEvent event;

    ResultRunnable(ProgressPage page, ResultEvent event) {
        this.page = page;
        this.event = event;
    }

    public void run() {
        if (page.owner.statusBar == null) {
            return;
        }
        if (event.getMessage() != null) {
            page.owner.statusBar.setMessage(event.getMessage());
        }
        page.owner.statusBar.setMaximum(event.getIndex());
        page.owner.statusBar.setValue(event.getCode());
    }
}
