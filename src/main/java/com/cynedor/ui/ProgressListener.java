package com.cynedor.ui;

import java.awt.Component;

/**
 * Receives the progress and the failures of a long-running task (backup,
 * import, export, printing, downloads). The task calls it from its own
 * thread; implementations hand the event on to the event dispatch thread.
 */
public interface ProgressListener {

    /**
     * Progress of the task: getCode() steps of getIndex() are done; the task
     * is over when the two are equal, or when isCancelled() is true.
     */
    void onProgress(ResultEvent event);

    /**
     * The task failed or stopped: getMessage() says why, getError() holds the
     * exception, if any.
     */
    void fail(ResultEvent event);

    /**
     * @return the component over which the listener's dialogs are shown
     */
    Component getComponent();
}
