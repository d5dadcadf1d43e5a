package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import javax.swing.SpinnerNumberModel;

import com.cynedor.ui.NumberSpinner;

/**
 * Option panel of a number column: the number set (whole numbers for kind 1,
 * decimals for kind 2), or the field chosen from the list.
 */
public class NumberPanel extends OptionPanel {
    protected NumberSpinner valueSpinner;
    protected final int kind;

    public NumberPanel(int kind) {
        super();
        this.kind = kind;
        if (kind == 2) {
            valueSpinner = new NumberSpinner(new SpinnerNumberModel(0.0, -1.0E9, 1.0E9, 0.1));
        } else {
            valueSpinner = new NumberSpinner(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
        }
        this.fieldComponent = valueSpinner;
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    @Override
    public String getSelectedValue() {
        if (this.noneButton.isSelected()) {
            return String.valueOf(valueSpinner.getValue());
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
