package com.cynedor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Escape key of a button dialog: presses its cancel button.
 */
class EscapeActionListener implements ActionListener {
	final ButtonDialog dialog;

	EscapeActionListener(ButtonDialog owner) {
		dialog = owner;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		dialog.cancelButton.doClick();
	}
}
