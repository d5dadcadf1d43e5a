package com.cynedor.util;

/**
 * Provides cancellation and completion waiting
 * for a running task.
 */
public abstract class CancellableTask extends BackgroundTask {

    // flag indication that this task has been cancelled
    protected boolean cancelled = false;
    // optional object...
    private Object payload;


    /**
     * If true, this task has been cancelled by a call to {@link com.cynedor.util.CancellableTask#cancel()}
     * @return true if this task has been cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks this task as being cancelled and cancels
     * the background thread.
     */
    public void cancel() {
        cancelled = true;
        super.cancel();
    }

    /**
     * If true, this task is currently running
     * @return true if this task is running
     */
    public boolean isRunning() {
        Thread t = worker.getThread();
        if (t == null) {
            return false;
        }
        else {
            return t.isAlive();
        }
    }

    /**
     * If this task has a thread, this method
     * waits until that thread completes.
     */
    public void awaitCompletion() throws InterruptedException {
        Thread t = worker.getThread();
        if (t == null) {
            return;
        }
        t.join();
    }

    /**
     * Sets the optional payload object.
     * @param payload an optional object
     */
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Returns the optional payload object.
     * @return the optional object
     */
    public Object getPayload() {
        return payload;
    }
}
