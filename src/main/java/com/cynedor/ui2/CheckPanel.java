package com.cynedor.ui2;

import com.cynedor.ui.LocalizedCheckBox;

/**
 * Option panel of a yes/no column: "true" or "false" after the check box,
 * or the field chosen from the list.
 */
public class CheckPanel extends ValueOptionPanel {
    protected LocalizedCheckBox valueCheck;

    public CheckPanel() {
        super();
        valueCheck = new LocalizedCheckBox("Yes");
        addRows(valueCheck);
    }

    @Override
    protected String getEnteredValue() {
        return String.valueOf(valueCheck.isSelected());
    }
}
