package com.cynedor.ui2;

import com.cynedor.ui.SortableRow;

/**
 * A row of the borrower list's sorted model: rows are ordered by the sort
 * columns, and rows with equal values keep their order in the list, so that
 * the row numbers of the list stay in order within equal values.
 */
class RowRenderer extends SortableRow {

    RowRenderer(BookmarkTable model, int index) {
        super(model, index);
    }

    @Override
    public int compareTo(Object obj) {
        int order = super.compareTo(obj);
        if (order != 0) {
            return order;
        }
        return getIndex() - ((SortableRow) obj).getIndex();
    }
}
