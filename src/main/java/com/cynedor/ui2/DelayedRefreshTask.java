package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;

/**
 * Waits briefly in the background, then lets the owning dialog update.
 */
class DelayedRefreshTask  extends CancellableTask {
    final DueDateDialog panel;

    /**
     * Create a delayed refresh task
     * 
     * @param panel the owning dialog
     */
    DelayedRefreshTask(DueDateDialog panel) {
        this.panel= panel;
        }
    
    @Override
    public Object computeResult() {
        // wait a short time interval
        try {
            Thread.sleep(250);
            }
        catch (InterruptedException ex) {
            // ignore
            }
        return null;
        } // computeResult
    
    @Override
    public void onFinished() {
      panel.focusEndDate();
      } // onFinished
    } // DelayedRefreshTask
