package com.cynedor.ui2;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.cynedor.util.Settings;

// Action listener for the registration dialog: clicks the cancel button while the
// code panel is shown, otherwise the exit button.

class DialogButtonListener implements ActionListener {

	final RegistrationDialog dialog;

	DialogButtonListener(RegistrationDialog dialog) {
		// hold the parent dialog
		this.dialog = dialog;
	}

	// ActionListener Interface

	@Override
	public void actionPerformed(ActionEvent evt) { 

		Settings[] showCode = AppContext.getSettingsArray();

		// is the code panel part of the current content pane?

		Container codePane = dialog.getContentPane();
		if (codePane.isAncestorOf(RegistrationDialog.getCodePanel(dialog))) {
			dialog.cancelButton.doClick();
			if (showCode == null) return;
		}
		dialog.exitButton.doClick();
	}
}
