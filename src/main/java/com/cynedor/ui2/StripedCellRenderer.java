/*
 * Renders a table cell by reusing one FilePathPanel. The panel shows the cell value as text, takes
 * the table's custom font when one is set, and gets a background chosen by selection, table lock
 * state and row. When a locked EnhancedTable draws unselected even rows (0, 2, 4 and so on), they
 * get ThemeMetrics.backgroundColor.
 */
package com.cynedor.ui2;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.cynedor.ui.EnhancedTable;
import com.cynedor.util.Settings;

/**
 * cell renderer that paints even rows in the theme background colour when the
 * table asks for it
 */
public class StripedCellRenderer implements TableCellRenderer {
	private FilePathPanel label;
	/**
	 * Static, so every renderer shares one reference, and each new renderer assigns it again.
	 */
	protected static Settings settings;

	public StripedCellRenderer(FilePathPanel label) {
		this.label = label;
		loadSettings();
	}

	private void loadSettings() {
		settings = Settings.getInstance();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// One label serves every cell, so text and background are set again on each call. Without
		// that, values from the previous cell would carry over.
		label.setText((String) value);
		// The cast means this renderer may only be installed on an EnhancedTable. Any other JTable
		// throws ClassCastException here.
		Font currentFont = ((EnhancedTable) table).getCustomFont();
		if (currentFont != null) {
			label.setFont(currentFont);
		}
		if (isSelected) {
			label.setBackground(table.getSelectionBackground());
			return label;
		} else {
			// Starts from the table background, which odd rows and unlocked tables keep. Locked
			// even rows override it below.
			label.setBackground(table.getBackground());
			if (((EnhancedTable) table).isLocked()) {
				if (row == 0) {
					label.setBackground(ThemeMetrics.backgroundColor);
				} else if ((row % 2) == 0) {
					label.setBackground(ThemeMetrics.backgroundColor);
				}
			}
			return label;
		}
	}
}
