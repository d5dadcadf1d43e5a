package com.cynedor.ui2;

import com.cynedor.ui.ResultEvent;

/**
 * Shows a step of the backup on the progress bar of the backup wizard; runs
 * on the event thread.
 */
class ResultRunner implements Runnable {
    final TaskProgressDialog panel;
    final ResultEvent event;

    ResultRunner(TaskProgressDialog panel, ResultEvent event) {
        this.panel = panel;
        this.event = event;
    }

    public void run() {
        if (panel.owner.tabPane == null) {
            return;
        }
        if (event.getMessage() != null) {
            panel.owner.tabPane.setMessage(event.getMessage());
        }
        panel.owner.tabPane.setMaximum(event.getIndex());
        panel.owner.tabPane.setValue(event.getCode());
    }
}
