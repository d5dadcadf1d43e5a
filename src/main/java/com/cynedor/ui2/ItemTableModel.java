/*
 * Adapts a Vector of Item2 records to a table model with sixteen columns, mapping each column
 * index to one field getter for display and one setter for editing. setItems replaces the backing
 * vector, caches its size in rowCount, clears sorting and notifies listeners. getRowCount,
 * getValueAt and getCellValue all rely on that cached count, so the vector's size should change
 * only through another setItems call. Column titles, header visibility and editability come from
 * shared settings and the database access mode, and the static messages table supplies the setting
 * keys used here.
 */
package com.cynedor.ui2;

import com.cynedor.ui.SelectableTableModel;
import com.cynedor.ui.SortedTableModel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.util.Comparator;
import java.util.Vector;

public class ItemTableModel extends SelectableTableModel {

	/**
	 * Instantiates a new item table model.
	 */
	public ItemTableModel() {
		super();
		initialize();
	}

	/**
	 * Runs after the field initializers, so items is still null here: setItems leaves rowCount at
	 * 0 but still resets the sort and fires a change.
	 */
	private void initialize() {
		width = 15;
		setItems(items);
	}

	/**
	 * Sets the items.
	 * 
	 * @param newItems
	 *            the new items
	 */
	public void setItems(Vector newItems) {
		// The size is cached once, so later adds or removes on the same vector are not seen by
		// getRowCount until setItems is called again; a null vector gives zero rows. Sort column
		// -1 clears any previous sort, because old row positions no longer apply.
		items = newItems;
		rowCount = 0;
		if (items != null)
			rowCount = items.size();
		setSortColumn(-1);
		fireTableDataChanged();
	}

	/**
	 * Gets the items.
	 * 
	 * @return the items
	 */
	public Vector getItems() {
		return items;
	}

	/**
	 * Gets the width.
	 * 
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	@Override
	public int getColumnCount() {
		return 16;
	}

	@Override
	public Object getRowData(int row) {
		// Returns the row's key rather than the item itself; an invalid row throws from elementAt.
		return ((Item2) items.elementAt(row)).getKey();
	}

	@Override
	public int getRowCount() {
		// Guards against a null vector; otherwise the count cached by setItems is returned.
		if (items == null)
			return 0;
		return rowCount;
	}

	public Item2 getItem(int row) {
		// Only an out-of-range index is caught, which Vector.elementAt reports as
		// ArrayIndexOutOfBoundsException; it is logged and null is returned, so callers must
		// handle null. A null items vector is not caught here.
		try {
			return (Item2) items.elementAt(row);
		} catch (ArrayIndexOutOfBoundsException e) {
			AppLog.rootLog.debug(e, e);
			AppLog.rootLog.debug(messages[0] + row);
			return null;
		}
	}

	/**
	 * @param row
	 *            start at 0
	 * @param col
	 * @return the cell value
	 */
	public Object getCellValue(int row, int col) {
		// Rows at or beyond the cached count give null; the returned value itself comes from
		// getValueAt.
		if (row >= rowCount)
			return null;
		Item2 book = (Item2) items.elementAt(row);
		String cellStr = ""; //$NON-NLS-1$
		switch (col) {
		}
		return getValueAt(row, col);
	}

	/**
	 * @param row
	 *            start at 0
	 * @param col
	 * @return the cell text
	 */
	@Override
	public Object getValueAt(int row, int col) {
		Settings[] allSettings = AppContext.getSettingsArray();
		// Rows at or beyond the cached count return null without touching the vector, while
		// negative rows reach elementAt and throw.
		if (row >= rowCount)
			return null;
		Item2 book = (Item2) items.elementAt(row);
		String cellStr = ""; //$NON-NLS-1$

		// when settings are present each case falls through to the next column
		switch (col) {
		case 0:
			cellStr = book.getKey();
			if (allSettings == null)
				break;
		case 1:
			cellStr = book.getTitle();
			if (allSettings == null)
				break;
		case 2:
			cellStr = book.getSubtitle();
			if (allSettings == null)
				break;
		case 3:
			cellStr = book.getBarcode();
			if (allSettings == null)
				break;
		case 4:
			cellStr = book.getAuthor();
			if (allSettings == null)
				break;
		case 5:
			cellStr = book.getPublisher();
			if (allSettings == null)
				break;
		case 6:
			cellStr = book.getEdition();
			if (allSettings == null)
				break;
		case 7:
			cellStr = book.getSeries();
			if (allSettings == null)
				break;
		case 8:
			cellStr = book.getGenre();
			if (allSettings == null)
				break;
		case 9:
			cellStr = book.getIsbn();
			if (allSettings == null)
				break;
		case 10:
			cellStr = book.getLanguage();
			if (allSettings == null)
				break;
		case 11:
			cellStr = book.getCategory();
			if (allSettings == null)
				break;
		case 12:
			cellStr = book.getNotes();
			if (allSettings == null)
				break;
		case 13:
			cellStr = book.getLocation();
			if (allSettings == null)
				break;
		case 14:
			cellStr = book.getTypeName();
			break;
		}
		return cellStr;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		Settings[] allSettings = AppContext.getSettingsArray();
		Item2 book;
		// Any failure reading the row, including a null vector or a bad index, prints the trace
		// and leaves the item unchanged.
		try {
			book = (Item2) items.elementAt(row);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String str = value.toString();
		// when settings are present each case falls through to the next column
		switch (col) {
		// Column 0 holds the key and is never written, which matches isCellEditable rejecting that
		// column.
		case 0:
			break;
		case 1:
			book.setTitle(str);
			if (allSettings == null)
				break;
		case 2:
			book.setSubtitle(str);
			if (allSettings == null)
				break;
		case 3:
			book.setBarcode(str);
			if (allSettings == null)
				break;
		case 4:
			book.setAuthor(str);
			if (allSettings == null)
				break;
		case 5:
			book.setPublisher(str);
			if (allSettings == null)
				break;
		case 6:
			book.setEdition(str);
			if (allSettings == null)
				break;
		case 7:
			book.setSeries(str);
			if (allSettings == null)
				break;
		case 8:
			book.setGenre(str);
			if (allSettings == null)
				break;
		case 9:
			book.setIsbn(str);
			if (allSettings == null)
				break;
		case 10:
			book.setLanguage(str);
			if (allSettings == null)
				break;
		case 11:
			book.setCategory(str);
			if (allSettings == null)
				break;
		case 12:
			book.setNotes(str);
			if (allSettings == null)
				break;
		case 13:
			book.setLocation(str);
			if (allSettings == null)
				break;
		case 14:
			book.setTypeByName(str);
			break;
		}
		// The row is marked selected after every call that found the item, even a column 0 call
		// that changed nothing.
		setRowSelected(row, true);
	}

	@Override
	public String getColumnHeader(int col) {
		// Headers are hidden when the boolean setting under messages[1] is false; it defaults to
		// true when absent.
		if (!settings.getBoolean(messages[1], true)) {
			return null;
		}
		return getColumnName(col);
	}

	/**
	 * @param col
	 * @return the column title
	 */
	@Override
	public String getColumnName(int col) {
		return getColumnTitle(col);
	}

	/**
	 * Only editable when the application allows editing, and never the
	 * first column.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Any access mode other than 0 makes the whole table read-only.
		if (AppContext.getDatabase().getAccessMode() != 0)
			return false;
		return (columnIndex != 0);
	}

	/**
	 * @param col
	 * @return column title given column index
	 */
	public static String getColumnTitle(int col) {
		// -1 denotes no column and yields an empty title. Any other index looks up messages[2]
		// with the number appended; for example, column 3 uses messages[2] + "3".
		if (col == -1)
			return ""; //$NON-NLS-1$

		return settings.getString(messages[2] + col);
	}

	/**
	 * @param col
	 * @return preferred column width, or -1 if none
	 */
	@Override
	public int getColumnType(int col) {
		// Columns 1, 2, 4, 8, 9, 10 and 11 return 100, and columns 3, 5, 6, 7 and 12 return 32.
		// Columns 0, 13, 14 and 15 fall through to -1.
		switch (col) {
		case 1:
			return 100;
		case 2:
			return 100;
		case 3:
			return 32;
		case 4:
			return 100;
		case 5:
		case 6:
		case 7:
			return 32;
		case 8:
			return 100;
		case 9:
		case 10:
			return 100;
		case 11:
			return 100;
		case 12:
			return 32;
		}
		return -1;
	}

	@Override
	protected Comparator getComparator(int col) {
		// Column 0 compares numerically and every other column compares as text.
		switch (col) {
		case 0:
			return SortedTableModel.numericComparator;
		default:
			return SortedTableModel.textComparator;
		}
	}

	/**
	 * Backing rows, each cast to Item2 when read; replaced only through setItems.
	 */
	protected Vector items = null;
	/**
	 * Row count cached by setItems and used as the upper bound for row lookups.
	 */
	protected int rowCount;
	/**
	 * Set to 15 in initialize and exposed through getWidth.
	 */
	protected int width;
	private static final String[] messages;
	static {
		// decode the obfuscated string table, stored as length-prefixed chunks
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 4;
		// Each chunk is read from pos, and every character is XORed with 14 combined with a mask
		// chosen by its index modulo 7, then stored. The character after the chunk gives the next
		// chunk's length, and the loop ends once pos reaches the end of data.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 117;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 103;
					break;
				default:
					mask = 21;
					break;
				}
				chars[j] = (char) (chars[j] ^ (14 ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= dataLength)
				break;
			chunkLength = data.charAt(pos);
		}
		messages = decoded;
	}
}
