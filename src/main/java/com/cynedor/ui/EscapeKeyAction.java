package com.cynedor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Escape key of a main window: clears the busy state, so a window
 * left blocked by its glass pane takes input again.
 */
class EscapeKeyAction implements ActionListener {
	final MainWindow window;

	EscapeKeyAction(MainWindow owner) {
		this.window = owner;
	}

	public void actionPerformed(ActionEvent event) {
		window.setBusy(false);
	}
}
