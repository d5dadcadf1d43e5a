package com.cynedor.util;

import javax.swing.SwingUtilities;

/**
 * The body of a BackgroundTask's thread: computes the result, stores it,
 * releases the thread and then runs the finisher on the event thread.
 */
class TaskWorker implements Runnable {
    final BackgroundTask task;
    final Runnable finisher;

    TaskWorker(BackgroundTask task, Runnable finisher) {
        this.task = task;
        this.finisher = finisher;
    }

    public void run() {
        try {
            BackgroundTask.setValueOf(task, task.computeResult());
        }
        finally {
            // the task no longer has a live thread
            task.worker.clearThread();
        }
        SwingUtilities.invokeLater(finisher);
    }
}
