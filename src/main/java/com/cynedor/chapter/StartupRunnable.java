package com.cynedor.chapter;

import com.cynedor.util.Settings;

/**
 * Moves the loan client's start-up progress on, on the event thread, while
 * the start-up task opens the database.
 */
class StartupRunnable implements Runnable {
    final StartupTask owner;

    StartupRunnable(StartupTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MainWindow.getProgressBar(owner.owner).setProgress(80, Settings.getInstance().getString("startup.loading"));
    }
}
