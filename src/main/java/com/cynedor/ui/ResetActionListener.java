/*
 * Reacts to an action by first hiding the dialog and then resetting the model reached through that
 * dialog's controller.
 */
package com.cynedor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {

    final ControlledDialog dialog;

    ResetActionListener(ControlledDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        this.dialog.setVisible(false);
        this.dialog.controller.getModel().reset();
    }

}
