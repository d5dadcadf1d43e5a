package com.cynedor.ui;

import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

/**
 * Hides the drop-down list of a ListComboBox when a window or panel around
 * it moves or changes size, since the list would no longer sit under it.
 */
class ListComboBoxBoundsListener extends HierarchyBoundsAdapter {
	final ListComboBox comboBox;

	ListComboBoxBoundsListener(ListComboBox owner) {
		comboBox = owner;
	}

	public void ancestorMoved(HierarchyEvent e) {
		hidePopup();
	}

	public void ancestorResized(HierarchyEvent e) {
		hidePopup();
	}

	private void hidePopup() {
		if (comboBox.isPopupVisible()) {
			comboBox.setPopupVisible(false);
		}
	}
}
