package com.cynedor.ui2;

/**
 * A result view with rows that can be selected.
 */
public interface ResultSelection extends SearchHost {

    boolean hasSelection();

    int[] getSelectedRows();

    MediaObject getItem(int row);
}
