package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import com.cynedor.ui.ContextTextField;

/**
 * List format with a title pattern typed by the user, or a field chosen from
 * the list.
 */
public class CustomFormatPanel extends OptionPanel {
    protected ContextTextField patternField;

    public CustomFormatPanel() {
        super();
        patternField = new ContextTextField(20);
        this.fieldComponent = patternField;
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    /** @return the pattern typed, or the field chosen from the list */
    @Override
    public String getSelectedValue() {
        if (this.noneButton.isSelected()) {
            return patternField.getText();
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
