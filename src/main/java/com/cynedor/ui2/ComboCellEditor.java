/*
 * Adapts one search combo box panel as a table cell editor. Editing starts by loading the cell
 * text into the panel and applying the table's custom font; ending first calls the panel's id
 * method and then returns the editor's current item.
 */
package com.cynedor.ui2;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;

import com.cynedor.ui.EnhancedTable;
import com.cynedor.ui.ReaderCellEditor;
import com.cynedor.util.Settings;

/**
 * A table cell editor backed by a combo box.
 */
public class ComboCellEditor extends ReaderCellEditor {
    /**
     * Static and shared by all instances; each constructor stores the Settings instance here
     * again.
     */
    protected static Settings settings;

    /**
     * The panel that implements the combo box.
     */
    private SearchComboBox panel;

    /**
     * Construct a combo box cell editor.
     */
    public ComboCellEditor(SearchComboBox panel) {
        this.panel = panel;
        loadSettings();
    }

    private void loadSettings() {
        settings = Settings.getInstance();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        owner = (EnhancedTable) table;
        panel.setSelectedText((String) value);
        Font font = owner.getCustomFont();
        // Without a custom font, the panel keeps whatever font it already had.
        if (font != null) {
            panel.setFont(font);
        }
        panel.lookupAlternateName();
        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        panel.getOrCreateId();
        return panel.getEditor().getItem();
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }
}
