/*
 * Runnable that copies the owner's status message and progress value into the owner's progress
 * bar, and does nothing when that bar is null.
 */
package com.cynedor.util;

class RefreshTask implements Runnable {

    final SerialTransferDialog owner;

    RefreshTask(SerialTransferDialog _this) {
        this.owner = _this;
    }

    public void run() {
        if (owner.progressBar != null) {
            owner.progressBar.setMessage(owner.statusMessage);
            owner.progressBar.setValue(owner.progress);
        }

    }

}
