package com.cynedor.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the main window (saving the settings) when the user closes it.
 */
class WindowCloseHandler extends WindowAdapter {
	final MainWindow window;

	WindowCloseHandler(MainWindow owner) {
		window = owner;
	}

	public void windowClosing(WindowEvent windowEvent) {
		window.closeWindow();
	}
}
