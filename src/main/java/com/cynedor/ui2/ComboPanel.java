package com.cynedor.ui2;

import com.cynedor.ui.ValidatedComboBox;

/**
 * Option panel of a column with a value typed or picked from the values
 * typed before: that value, or the field chosen from the list.
 */
public class ComboPanel extends ValueOptionPanel {
    protected ValidatedComboBox valueCombo;

    public ComboPanel() {
        super();
        valueCombo = new ValidatedComboBox();
        valueCombo.setEditable(true);
        addRows(valueCombo);
    }

    @Override
    protected String getEnteredValue() {
        Object value = valueCombo.getEditor().getItem();
        if (value != null && value.toString().length() > 0 && valueCombo.getSelectedIndex() == -1) {
            // remember what was typed for the next time
            valueCombo.addItem(value.toString());
        }
        return value == null ? null : value.toString();
    }
}
