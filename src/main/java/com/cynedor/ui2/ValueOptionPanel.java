package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Option panel whose first choice is a value entered in the panel's own
 * component and whose second is a field chosen from the list; the component
 * is usable while the first choice is selected, the list while the second is.
 */
public abstract class ValueOptionPanel extends OptionPanel {

    /** Lays out the value component under the first choice, then the list. */
    protected void addRows(JComponent valueComponent) {
        this.fieldComponent = valueComponent;
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    /** @return the value entered in the panel's component */
    protected abstract String getEnteredValue();

    /** @return the value entered, or the field chosen from the list */
    @Override
    public String getSelectedValue() {
        if (this.noneButton.isSelected()) {
            return getEnteredValue();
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
