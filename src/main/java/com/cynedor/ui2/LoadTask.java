/*
 * Runs the owner's index load and stores its result in owner.succeeded.
 */
package com.cynedor.ui2;

class LoadTask implements Runnable {
    @Override
    public void run() {
        owner.succeeded = owner.index.load();
    }

    LoadTask(ScriptBatchLoader owner) {
        this.owner = owner;
    }

    final ScriptBatchLoader owner;
}
