package com.cynedor.ui2;

import javax.swing.SpinnerNumberModel;

import com.cynedor.ui.NumberSpinner;

/**
 * Option panel of a number column: the number set (whole numbers for kind 1,
 * decimals for kind 2), or the field chosen from the list.
 */
public class NumberPanel extends ValueOptionPanel {
    protected NumberSpinner valueSpinner;

    public NumberPanel(int kind) {
        super();
        if (kind == 2) {
            valueSpinner = new NumberSpinner(new SpinnerNumberModel(0.0, -1.0E9, 1.0E9, 0.1));
        } else {
            valueSpinner = new NumberSpinner(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
        }
        addRows(valueSpinner);
    }

    @Override
    protected String getEnteredValue() {
        return String.valueOf(valueSpinner.getValue());
    }
}
