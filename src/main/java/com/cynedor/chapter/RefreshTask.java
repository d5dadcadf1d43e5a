package com.cynedor.chapter;

/**
 * Reads the values of the database information window again, once the
 * window has been shown.
 */
class RefreshTask implements Runnable {
    final MainFrame owner;

    RefreshTask(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        InfoDialog info = MainFrame.getInfoDialog(owner);
        if (info != null) {
            info.refresh();
        }
    }
}
