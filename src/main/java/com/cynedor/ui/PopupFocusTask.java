package com.cynedor.ui;

/**
 * Runs once the drop-down list of a ListComboBox is shown: gives the list
 * the focus, and from then on hides the list when it loses the focus.
 */
class PopupFocusTask implements Runnable {
	final ListComboBox comboBox;

	PopupFocusTask(ListComboBox owner) {
		comboBox = owner;
	}

	public void run() {
		ListComboBox.getList(comboBox).requestFocus();
		ListComboBox.setHideOnFocusLost(comboBox, true);
	}
}
