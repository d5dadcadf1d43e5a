/*
 * Background task that sleeps half a second in computeResult, returns nothing, and then in
 * onFinished asks the owning DatabaseConnectionDialog's host field for keyboard focus.
 */
package com.cynedor.lookup;

import com.cynedor.util.CancellableTask;

/**
 * DelayedFocusRequest: waits briefly, then moves the focus to the host field.
 *
 */
class DelayedFocusRequest extends CancellableTask
{
    final DatabaseConnectionDialog owner;

    DelayedFocusRequest(final DatabaseConnectionDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public Object computeResult()
    {
        try
        {
            // An interrupt ends the sleep early, but it is swallowed and computeResult still
            // returns normally.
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
        DatabaseConnectionDialog.getHostField(owner).requestFocus();
    }
}
