/*
 * Renders combo-box list entries as labels that show the entry's text, the list's font and enabled
 * state, and an icon. The icon is looked up in the owning ItemComboBox's item vector, using the
 * entry's own index.
 */
package com.cynedor.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import com.cynedor.util.Settings;

class ListItemRenderer extends JLabel implements ListCellRenderer {
	private Color plainForeground, plainBackground, selectedForeground, selectedBackground;

	final ItemComboBox control;

	public ListItemRenderer(ItemComboBox source) {
		super();
		control = source;
		// A throwaway JList supplies the look-and-feel's default list and selection colours. They
		// are captured once per renderer.
		JList list = new JList();
		plainForeground = list.getForeground();
		plainBackground = list.getBackground();
		selectedForeground = list.getSelectionForeground();
		selectedBackground = list.getSelectionBackground();
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Settings[] shared = MainWindow.getSharedSettings();
		// A null value clears the text and icon and returns immediately, leaving colours and font
		// as they were for the previous cell.
		if (value == null) {
			setText(null);
			setIcon(null);
			return this;
		}
		setText(value.toString());
		if (isSelected) {
			setForeground(selectedForeground);
			setBackground(selectedBackground);
		}
		if (!isSelected || shared == null) {
			setForeground(plainForeground);
			setBackground(plainBackground);
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		try {
			// The value must be a ValueItem; any other type throws an uncaught ClassCastException.
			// Its index selects an entry in the combo's item vector, and that entry's value is
			// cast to an ImageIcon.
			int itemIndex = ((ValueItem)value).getIndex();
			ValueItem item = (ValueItem)ItemComboBox.getItems(control).elementAt(itemIndex);
			ImageIcon icon = (ImageIcon)item.getValue();
			setIcon(icon);
		} catch (ArrayIndexOutOfBoundsException exception) {
			setIcon(null);
		}
		return this;
	}
}
