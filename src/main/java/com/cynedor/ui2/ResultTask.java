package com.cynedor.ui2;

import com.cynedor.ui.ResultEvent;

/**
 * Shows a step of the title lookup: the progress bar moves on and the entry
 * looked up comes into view; runs on the event thread.
 */
class ResultTask implements Runnable {
    final FileListPanel panel;
    final ResultEvent event;

    ResultTask(FileListPanel panel, ResultEvent event) {
        this.panel = panel;
        this.event = event;
    }

    public void run() {
        StatisticsDialog dialog = panel.owner;
        dialog.progressBar.setMaximum(event.getIndex());
        dialog.progressBar.setValue(event.getCode());
        if (event.getMessage() != null) {
            dialog.progressBar.setMessage(event.getMessage());
        }
        int row = event.getCode() - 1;
        if (row >= 0 && row < dialog.handler.getModel().getSize()) {
            dialog.handler.ensureIndexIsVisible(row);
        }
        dialog.handler.repaint();
    }
}
