/*
 * Callback that receives a ChangeEvent2 when a selection changes.
 */
package com.cynedor.lookup;

import java.util.EventListener;

public interface SelectionListener extends EventListener
{
    void selectionChanged(ChangeEvent2 e);
}
