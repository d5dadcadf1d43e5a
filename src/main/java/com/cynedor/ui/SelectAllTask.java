/*
 * Runnable that, when run, selects the whole current text of the text field it was given.
 */
package com.cynedor.ui;

import javax.swing.JTextField;

class SelectAllTask implements Runnable {
	final JTextField textField;
	final NumberSpinner owner;
	SelectAllTask(NumberSpinner o, JTextField jtf) {
		super();
		owner = o;
		textField = jtf;
	}
	public void run() {
		textField.selectAll();
	}
}
