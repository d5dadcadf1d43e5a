package com.cynedor.ui2;

/**
 * Told when the search criteria of a form change and the search should run.
 */
public interface BookEditListener {

    void onStateChanged(StateEvent event);
}
