package com.cynedor.ui;

/**
 * One column of a table's sort order: the model column and its direction.
 */
public class SortColumn {

    /** Direction: ascending. */
    private static final int ASCENDING = 1;
    /** Direction: descending. */
    private static final int DESCENDING = 2;

    private final int columnIndex;
    private int direction;

    /** A column sorted ascending. */
    public SortColumn(int columnIndex) {
        this.columnIndex = columnIndex;
        this.direction = ASCENDING;
    }

    /** The model index of the column. */
    public int getColumnIndex() {
        return columnIndex;
    }

    /** 1 ascending, 2 descending. */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction == DESCENDING ? DESCENDING : ASCENDING;
    }
}
