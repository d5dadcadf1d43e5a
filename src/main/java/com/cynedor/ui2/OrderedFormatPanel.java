package com.cynedor.ui2;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

import com.cynedor.ui.RadioButton;

/**
 * List format that keeps the items in an order: appended at the end (type
 * 1), put at the front (type 2), or checked against the entries already
 * listed first (type 3).
 */
public class OrderedFormatPanel extends OptionPanel {
    private final RadioButton appendButton = new RadioButton("Add at the end", true);
    private final RadioButton frontButton = new RadioButton("Add at the front", false);
    private final RadioButton checkButton = new RadioButton("Add only new entries", false);

    public OrderedFormatPanel() {
        super();
        this.fieldComponent = new JLabel();
        this.gridRow = 0;
        this.addNoneRow();
        ButtonGroup order = new ButtonGroup();
        RadioButton[] buttons = { appendButton, frontButton, checkButton };
        for (int i = 0; i < buttons.length; i++) {
            order.add(buttons[i]);
            this.gridRow++;
            this.constraints.anchor = GridBagConstraints.NORTHWEST;
            this.constraints.gridx = 0;
            this.constraints.gridy = this.gridRow;
            this.constraints.gridwidth = GridBagConstraints.REMAINDER;
            this.constraints.insets = new Insets(0, 15, 0, 0);
            this.layout.setConstraints(buttons[i], this.constraints);
            this.add(buttons[i]);
        }
    }

    /** @return the order: 1 at the end, 2 at the front, 3 new entries only */
    public int getType() {
        if (frontButton.isSelected()) {
            return 2;
        }
        if (checkButton.isSelected()) {
            return 3;
        }
        return 1;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
