package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import com.cynedor.ui.LocalizedCheckBox;

/**
 * Option panel of a yes/no column: "true" or "false" after the check box,
 * or the field chosen from the list.
 */
public class CheckPanel extends OptionPanel {
    protected LocalizedCheckBox valueCheck;

    public CheckPanel() {
        super();
        valueCheck = new LocalizedCheckBox("Yes");
        this.fieldComponent = valueCheck;
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    @Override
    public String getSelectedValue() {
        if (this.noneButton.isSelected()) {
            return String.valueOf(valueCheck.isSelected());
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
