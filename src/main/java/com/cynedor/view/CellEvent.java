package com.cynedor.view;

import java.util.EventObject;

/**
 * A click or selection on one cell of a result table.
 */
public class CellEvent extends EventObject {
    private final int row;
    private final int column;
    private final int type;

    public CellEvent(Object source, int row, int column, int type) {
        super(source);
        this.row = row;
        this.column = column;
        this.type = type;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    /** The kind of event (click count or key code, as the table reports it). */
    public int getType() {
        return type;
    }
}
