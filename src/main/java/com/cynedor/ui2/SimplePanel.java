package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
 * Option panel of a column that takes no value: the only choice is none.
 */
public class SimplePanel extends OptionPanel {

    public SimplePanel() {
        super();
        this.fieldComponent = new JLabel();
        this.gridRow = 0;
        this.addNoneRow();
    }

    @Override
    public String getSelectedValue() {
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
