package com.cynedor.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

import com.cynedor.view.BookView;
import com.cynedor.view.CellEvent;

/**
 * Passes the cell clicked in a result table to its view as a CellEvent
 * (the event type is the click count).
 */
public class CellChangeListener extends MouseAdapter {
    private final BookView view;

    public CellChangeListener(BookView view) {
        this.view = view;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!(e.getSource() instanceof JTable)) {
            return;
        }
        JTable table = (JTable) e.getSource();
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        if (row < 0 || column < 0) {
            return;
        }
        view.onCellSelected(new CellEvent(table, row, table.convertColumnIndexToModel(column), e.getClickCount()));
    }
}
