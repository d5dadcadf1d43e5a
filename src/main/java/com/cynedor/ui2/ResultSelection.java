package com.cynedor.ui2;

/**
 * The rows selected in a result view.
 */
public interface ResultSelection {

    boolean hasSelection();

    /** @return the first selected row, or -1 */
    int getSelectedRow();

    int[] getSelectedRows();

    MediaObject getItem(int row);
}
