package com.cynedor.ui2;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Editor and renderer of a file path column: the cell shows and edits its path
 * in a file path panel (a text field with a browse button).
 */
public class CellRenderer extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
    private final FilePathPanel panel;

    public CellRenderer(FilePathPanel panel) {
        this.panel = panel;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        panel.setText(value == null ? "" : value.toString());
        panel.setBackground(table.getSelectionBackground());
        return panel;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        panel.setText(value == null ? "" : value.toString());
        panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return panel;
    }

    public Object getCellEditorValue() {
        return panel.getText();
    }
}
