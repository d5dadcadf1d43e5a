package com.cynedor.view;

/**
 * A view that follows the cells selected in its result table.
 */
public interface BookView {

    void onCellSelected(CellEvent event);
}
