package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import com.cynedor.ui.ContextTextField;

/**
 * Option panel of a text column: the text typed, or the field chosen from
 * the list.
 */
public class FieldPanel extends OptionPanel {
    protected ContextTextField valueField;

    public FieldPanel() {
        super();
        valueField = new ContextTextField(20);
        this.fieldComponent = valueField;
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    @Override
    public String getSelectedValue() {
        if (this.noneButton.isSelected()) {
            return valueField.getText();
        }
        return super.getSelectedValue();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean list = e.getSource() == this.listButton;
        this.itemCombo.setEnabled(list);
        this.fieldComponent.setEnabled(!list);
    }
}
