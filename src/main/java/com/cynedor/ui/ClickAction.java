/*
 * Handles an action event by calling setBusy(false) on its owner FormDialog and then
 * programmatically clicking the owner's OK button.
 */
package com.cynedor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClickAction implements ActionListener {
    final FormDialog owner;

    ClickAction(FormDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.setBusy(false);
        this.owner.okButton.doClick();
    }
}
