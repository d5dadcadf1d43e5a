/*
 * Waits a quarter second as a cancellable task and, when finished, moves focus to the owning
 * dialog's title.
 */
package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;

class PauseTask extends CancellableTask {
    final ItemEditDialog owner;

    PauseTask(ItemEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public Object computeResult() {
        // wait a quarter second
        try {
            // An interrupt only ends the wait early, and the result is null either way.
            Thread.sleep(250L);
        } catch (InterruptedException ie) {
            // ignored
        }
        return null;
    }

    @Override
    public void onFinished() {
        owner.focusTitle();
    }
}
