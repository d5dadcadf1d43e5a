/*
 * Copies the owning dialog's status message and progress value onto its progress bar, and does
 * nothing while that bar is null.
 */
package com.cynedor.util;

class FlushTask implements Runnable {
    final SerialTransferDialog owner;

    FlushTask(final SerialTransferDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.progressBar != null) {
            owner.progressBar.setMessage(owner.statusMessage);
            owner.progressBar.setValue(owner.progress);
        }
    }
}
