package com.cynedor.event;

/**
 * Listens for row changes in a table and may veto them.
 */
public interface RowChangeListener {

    void rowChanging(VetoEvent event);
}
