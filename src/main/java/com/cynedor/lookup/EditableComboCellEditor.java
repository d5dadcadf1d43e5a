/*
 * Edits a table cell through an EditableLookupComboBox, whose text can be typed freely. Editing
 * starts by putting the cell string into the combo box and applying the table's custom font. The
 * returned value comes from the combo box after getOrCreateId has been called, either as the id
 * text or as the editor's text.
 */
package com.cynedor.lookup;

import com.cynedor.ui.EnhancedTable;
import com.cynedor.ui.ReaderCellEditor;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;

public class EditableComboCellEditor extends ReaderCellEditor
{
    protected static Settings context;
    private EditableLookupComboBox comboBox;
    private boolean useIndex;

    public EditableComboCellEditor(EditableLookupComboBox comboBox)
    {
        this.comboBox = comboBox;
        init();
    }

    private void init()
    {
        context = Settings.getInstance();
        useIndex = false;
    }
    // implement TableCellEditor
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        owner = (EnhancedTable) table;
        // The cell value must be a String; the cast throws ClassCastException for other types.
        comboBox.setSelectedText((String)value);
        Font customFont = owner.getCustomFont();
        if (customFont != null)
            comboBox.setFont(customFont);
        return comboBox;
    }

    // implement CellEditor
    @Override
    public Object getCellEditorValue()
    {
        // With useIndex set, the value is the id as decimal text; for example, id 42 gives "42".
        if (useIndex)
        {
            return "" + comboBox.getOrCreateId();
        }
        // getOrCreateId is still called here, but its result is discarded; the caller gets the
        // editor's current item, not the id.
        comboBox.getOrCreateId();
        return comboBox.getEditor().getItem();
    }

    @Override
    public JComponent getComponent()
    {
        return comboBox;
    }
}
