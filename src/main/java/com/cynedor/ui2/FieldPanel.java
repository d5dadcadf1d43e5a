package com.cynedor.ui2;

import com.cynedor.ui.ContextTextField;

/**
 * Option panel of a text column: the text typed, or the field chosen from
 * the list.
 */
public class FieldPanel extends ValueOptionPanel {
    protected ContextTextField valueField;

    public FieldPanel() {
        super();
        valueField = new ContextTextField(20);
        addRows(valueField);
    }

    @Override
    protected String getEnteredValue() {
        return valueField.getText();
    }
}
