/*
 * Closes the progress dialog through its own close method when the window close request arrives.
 */
package com.cynedor.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
	final ProgressDialog dialog;

	WindowCloseAdapter(ProgressDialog owner) {
		dialog = owner;
	}

	public void windowClosing(WindowEvent windowEvent) {
		dialog.close();
	}

}
