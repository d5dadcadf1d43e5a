package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import com.cynedor.ui.ValidatedComboBox;

/**
 * Option panel of a column with a value typed or picked from the values
 * typed before: that value, or the field chosen from the list.
 */
public class ComboPanel extends OptionPanel {
    protected ValidatedComboBox valueCombo;

    public ComboPanel() {
        super();
        valueCombo = new ValidatedComboBox();
        valueCombo.setEditable(true);
        this.fieldComponent = valueCombo;
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    @Override
    public String getSelectedValue() {
        if (this.noneButton.isSelected()) {
            Object value = valueCombo.getEditor().getItem();
            if (value != null && value.toString().length() > 0 && valueCombo.getSelectedIndex() == -1) {
                // remember what was typed for the next time
                valueCombo.addItem(value.toString());
            }
            return value == null ? null : value.toString();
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
