package com.cynedor.ui2;

import com.cynedor.history.HistoryEntry;

/**
 * The panel that shows the records of the current view: it goes to a
 * history entry and tells how many records it holds. (No getSize(): the
 * panels are components, whose getSize() is their dimension.)
 */
public interface Controller {

    /** Shows the records that the history entry points to. */
    void navigate(HistoryEntry entry);

    /** @return the number of records shown */
    int getCount();

    /**
     * @return the number of records a controller shows; one that is also the
     *         selection host (the book window's list) answers its selected rows
     *         in getCount, the printers' count, and those it lists in getRowCount
     */
    static int countShown(Controller controller) {
        return controller instanceof SearchHost ? ((SearchHost) controller).getRowCount() : controller.getCount();
    }
}
