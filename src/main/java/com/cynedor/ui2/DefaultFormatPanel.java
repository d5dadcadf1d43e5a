package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
 * List format that titles each entry the default way (the item's own
 * title), or by a field chosen from the list.
 */
public class DefaultFormatPanel extends OptionPanel {

    public DefaultFormatPanel() {
        super();
        this.fieldComponent = new JLabel();
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.itemCombo.setEnabled(e.getSource() == this.listButton);
    }
}
