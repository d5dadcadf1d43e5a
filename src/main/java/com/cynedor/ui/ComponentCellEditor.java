package com.cynedor.ui;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;

import com.cynedor.util.Duration;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * A customized cell editor for a table.
 * The editor styles vary based on the type of column being edited.
 *
 * @see ReaderCellEditor
 */
class ComponentCellEditor extends ReaderCellEditor {
	protected ContextTextField textLabel;
	protected ValidatedComboBox comboBox;
	protected NumberSpinner longSpinner;
	protected NumberSpinner objectSpinner;
	protected NumberSpinner decimalSpinner;
	protected DateField dateField;
	protected DateField yearField;
	protected DateField timeField;
	protected long flags;
	final EnhancedTable table;
	private static final String labelse[];

	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0004';
		int index = -1;
		while (true)
		{
			index++;
			char chars[] = packed.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 43;
						break;

					case 1:
						key = 39;
						break;

					case 2:
						key = 22;
						break;

					case 3:
						key = 42;
						break;

					case 4:
						key = 54;
						break;

					case 5:
						key = 24;
						break;

					default:
						key = 12;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (108 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = (new String(chars)).intern();
			if ((index += partLength) < packedLength)
			{
				partLength = packed.charAt(index);
				continue;
			}
			break;
		}
		labelse = decoded;
	}

	/**
	 * Constructs the editor for a given table.
	 *
	 * @param table the table
	 */
	public ComponentCellEditor(EnhancedTable table) {
		this.table = table;
		textLabel = new ContextTextField();
		textLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		comboBox = new ValidatedComboBox(EnhancedTable.getColumnTitles(table));
		longSpinner = new NumberSpinner();
		objectSpinner = new NumberSpinner(new NumberSpinnerModel());
		objectSpinner.setCustomModel(true);
		decimalSpinner = new NumberSpinner(new StepSpinnerModel());
		decimalSpinner.setCustomModel(true);
		dateField = new DateField(true);
		yearField = new DateField(true);
		yearField.useYearFormat();
		timeField = new DateField(true);
		timeField.useTimeFormat();
		setKind(1);
	}

	/**
	 * Gets the component used to edit the cell property
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row,
												 int column) {
		Settings[] setting = MainWindow.getSharedSettings();
		owner = (EnhancedTable) table;
		Settings[] s = setting;
		flags = ((EnhancedTable) table).getColumnValue(column);
		if ((flags & 2L) != 0L) {
			if (this.table.customFont != null) {
				comboBox.setFont(this.table.customFont);
			}
			if (value.equals("") || value.equals(labelse[1])) {
				comboBox.setSelectedIndex(0);
				if (s == null) {
					comboBox.setSelectedIndex(1);
				}
			} else {
				comboBox.setSelectedIndex(1);
			}
			return comboBox;
		}
		if ((flags & 256L) != 0L) {
			if (this.table.customFont != null) {
				longSpinner.setFont(this.table.customFont);
			}
			longSpinner.setValue(new Long((String) value));
			((SpinnerNumberModel) longSpinner.getModel()).setMinimum(new Long(0L));
			longSpinner.setBorder(null);
			longSpinner.prepareEditor();
			return longSpinner;
		}
		if ((flags & 16L) != 0L) {
			if (this.table.customFont != null) {
				decimalSpinner.setFont(this.table.customFont);
			}
			decimalSpinner.setValue(new Duration((String) value));
			decimalSpinner.setBorder(null);
			decimalSpinner.prepareEditor();
			return decimalSpinner;
		}
		if ((flags & 8L) != 0L) {
			if (this.table.customFont != null) {
				objectSpinner.setFont(this.table.customFont);
			}
			objectSpinner.setValue(value);
			objectSpinner.setBorder(null);
			objectSpinner.prepareEditor();
			return objectSpinner;
		}
		if ((flags & 32L) != 0L) {
			if (this.table.customFont != null) {
				dateField.setFont(this.table.customFont);
			}
			dateField.setDate(StringUtil.parseDate((String) value));
			return dateField;
		}
		if ((flags & 512L) != 0L) {
			if (this.table.customFont != null) {
				yearField.setFont(this.table.customFont);
			}
			yearField.setDate(StringUtil.parseDate((String) value));
			return yearField;
		}
		if ((flags & 1024L) != 0L) {
			if (this.table.customFont != null) {
				timeField.setFont(this.table.customFont);
			}
			timeField.setDate(StringUtil.parseDate((String) value));
			return timeField;
		}
		textLabel.setMaxLength(((EnhancedTable) table).getColumnWidth(column));
		textLabel.setHorizontalAlignment(2);
		textLabel.setInputMode(-1);
		if (StringUtil.isEmptyValue(value)) {
			textLabel.setText("");
			if (s == null) {
				textLabel.setText(value.toString());
			}
		} else {
			textLabel.setText(value.toString());
		}
		if ((flags & 1L) != 0L) {
			textLabel.setInputMode(1);
			textLabel.setHorizontalAlignment(4);
		}
		if ((flags & 64L) != 0L) {
			textLabel.setInputMode(1);
		}
		if ((flags & 8L) != 0L) {
			textLabel.setInputMode(2);
			textLabel.setHorizontalAlignment(4);
		}
		if (this.table.customFont != null) {
			textLabel.setFont(this.table.customFont);
		}
		return textLabel;
	}

	/**
	 * Gets the cell value being edited
	 */
	public Object getCellEditorValue() {
		if ((flags & 2L) != 0L) {
			if (comboBox.getSelectedIndex() == 0) {
				return labelse[0];
			}
			return labelse[2];
		}
		if ((flags & 256L) != 0L) {
			return "" + ((SpinnerNumberModel) longSpinner.getModel()).getNumber().longValue();
		}
		if ((flags & 16L) != 0L) {
			return "" + ((StepSpinnerModel) decimalSpinner.getModel()).getValue();
		}
		if ((flags & 8L) != 0L) {
			return "" + ((NumberSpinnerModel) objectSpinner.getModel()).getValue();
		}
		if ((flags & 32L) != 0L) {
			return dateField.getDateText();
		}
		if ((flags & 512L) != 0L) {
			return yearField.getDateText();
		}
		if ((flags & 1024L) != 0L) {
			return timeField.getDateText();
		} else {
			return textLabel.getText();
		}
	}

	/**
	 * Returns the editing component.
	 *
	 * @return the editing component
	 */
	@Override
	public JComponent getComponent() {
		if ((flags & 2L) != 0L) {
			return comboBox;
		} else if ((flags & 256L) != 0L) {
			return longSpinner;
		} else if ((flags & 16L) != 0L) {
			return decimalSpinner;
		} else if ((flags & 8L) != 0L) {
			return objectSpinner;
		} else {
			return textLabel;
		}
	}

	/**
	 * Try to stop cell editing and warn the user if the editor value is illegal.
	 */
	public boolean stopCellEditing() {
		if ((flags & 256L) != 0L) {
			try {
				longSpinner.commitEdit();
			} catch (ParseException e) {
				Toolkit.getDefaultToolkit().beep();
				longSpinner.requestFocus();
				return false;
			}
		} else if ((flags & 16L) != 0L) {
			try {
				decimalSpinner.commitEdit();
			} catch (Exception e) {
				Toolkit.getDefaultToolkit().beep();
				decimalSpinner.requestFocus();
				return false;
			}
		} else if ((flags & 8L) != 0L) {
			try {
				objectSpinner.commitEdit();
			} catch (ParseException e) {
				Toolkit.getDefaultToolkit().beep();
				objectSpinner.requestFocus();
				return false;
			}
		}
		return super.stopCellEditing();
	}

}
