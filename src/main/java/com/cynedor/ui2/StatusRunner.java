package com.cynedor.ui2;

import com.cynedor.ui.StatusBar;

/**
 * Shows on the status bar the file the database is removing; runs on the
 * event thread.
 */
class StatusRunner implements Runnable {
    final ReaderDatabase database;
    final StatusBar statusBar;

    StatusRunner(ReaderDatabase database, StatusBar statusBar) {
        this.database = database;
        this.statusBar = statusBar;
    }

    public void run() {
        statusBar.setStatus(ReaderDatabase.getStatusText(database));
    }
}
