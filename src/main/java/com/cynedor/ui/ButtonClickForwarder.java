/*
 * Forwards any action event to the tip-of-the-day dialog by programmatically clicking that
 * dialog's close button.
 */
package com.cynedor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonClickForwarder implements ActionListener {
	final TipOfTheDayDialog dialog;

	ButtonClickForwarder(TipOfTheDayDialog owner) {
		dialog = owner;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		dialog.closeButton.doClick();
	}

}
