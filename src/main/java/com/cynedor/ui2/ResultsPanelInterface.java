package com.cynedor.ui2;

/**
 * A panel of search results, whose selection the frame's commands act on.
 */
public interface ResultsPanelInterface extends Controller {

    /** @return the selection, or null when nothing is shown */
    ResultSelection getSelection();
}
