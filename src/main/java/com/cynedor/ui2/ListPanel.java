package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
 * Option panel of a column whose value can only come from another field:
 * either nothing, or the field chosen from the list.
 */
public class ListPanel extends OptionPanel
{
    public ListPanel() {
        super();
        this.fieldComponent = new JLabel();
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // the list is usable only while its button is selected
        this.itemCombo.setEnabled(e.getSource() == this.listButton);
        if (e.getSource() == this.listButton) {
            this.itemCombo.requestFocus();
        }
    }
}
