package com.cynedor.ui2;

import com.cynedor.ui.ResultEvent;

/**
 * Shows a step of the import on the progress bar of the build wizard; runs on
 * the event thread.
 */
class ResultDisplay implements Runnable {
    final ActionPanel panel;
    final ResultEvent event;

    ResultDisplay(ActionPanel panel, ResultEvent event) {
        this.panel = panel;
        this.event = event;
    }

    public void run() {
        if (panel.owner.progressBar == null) {
            return;
        }
        if (event.getMessage() != null) {
            panel.owner.progressBar.setMessage(event.getMessage());
        }
        panel.owner.progressBar.setMaximum(event.getIndex());
        panel.owner.progressBar.setValue(event.getCode());
    }
}
