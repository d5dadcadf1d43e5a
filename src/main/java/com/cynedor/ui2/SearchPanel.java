package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import com.cynedor.ui.ContextTextField;

/**
 * Option panel of a column that is searched rather than shown: only a text
 * to search for, without a field from the list.
 */
public class SearchPanel extends OptionPanel {
    protected ContextTextField valueField;

    public SearchPanel() {
        super();
        valueField = new ContextTextField(20);
        this.fieldComponent = valueField;
        this.gridRow = 0;
        this.addNoneRow();
    }

    @Override
    public String getSelectedValue() {
        return valueField.getText().trim();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        valueField.requestFocus();
    }
}
