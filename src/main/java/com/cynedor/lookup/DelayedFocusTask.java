/*
 * Background task that waits half a second in computeResult and then, in onFinished, requests
 * keyboard focus for the owning ConnectionDialog's host field.
 */
package com.cynedor.lookup;

import com.cynedor.util.CancellableTask;

/**
 * DelayedFocusTask: waits briefly, then moves the focus to the host field.
 *
 */
class DelayedFocusTask extends CancellableTask
{
    final ConnectionDialog owner;

    DelayedFocusTask(final ConnectionDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public Object computeResult()
    {
        try
        {
            // If the thread is interrupted, the wait is cut short and the exception is ignored.
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
            // ignore
        }
        return null;
    }

    @Override
    public void onFinished()
    {
        ConnectionDialog.getHostField(owner).requestFocus();
    }
}
