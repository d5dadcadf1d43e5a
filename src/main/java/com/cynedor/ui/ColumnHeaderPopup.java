/*
 * Replaces a table's column header with one that shows per-column tooltips and a right-click menu
 * for the column under the mouse. The tooltip lookup caches header text from the model in a map
 * owned by the table. The popup has three entries: a text field that searches the clicked column,
 * a remove-column item, and an add submenu of model columns not currently shown. Menu selections
 * return through actionPerformed, which reads the clicked column from the table's rowLimit field.
 * That field must therefore be set by processMouseEvent before any command arrives.
 */
package com.cynedor.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

class ColumnHeaderPopup extends JTableHeader implements ActionListener {
	private JPopupMenu popupMenu;

	private JTextField inputField;

	final EnhancedTable columnTable;

	public ColumnHeaderPopup(EnhancedTable table, TableColumnModel cm) {
		super(cm);
		columnTable = table;
	}

	/**
	 * The tip is retrieved from the model using the model index.
	 *
	 * @param event the mouse event representing the current hover position
	 * @return the current tooltip text
	 */
	public String getToolTipText(MouseEvent event) {
		// The view column under the pointer is converted to a model index, so the cache key stays
		// stable when columns are reordered or hidden.
		int index = columnAtPoint(event.getPoint());
		int realIndex = table.convertColumnIndexToModel(index);
		Map tips = EnhancedTable.getHeaderCache(columnTable);
		String tip = (String)tips.get(new Integer(realIndex));
		// On a cache miss, the text is fetched from the model only when the model is a
		// SelectableTableModel. Non-null results are stored, so each column is queried at most
		// once while it returns text.
		if (tip == null && table.getModel() instanceof SelectableTableModel) {
			SelectableTableModel model = (SelectableTableModel)table.getModel();
			tip = model.getColumnHeader(realIndex);
			if (tip != null) {
				tips.put(new Integer(realIndex), tip);
			}
		}
		return tip;
	}

	protected void processMouseEvent(MouseEvent event) {
		Settings[] shared = MainWindow.getSharedSettings();
		if (event.isPopupTrigger()) {
			AppLog.rootLog.debug(strings[22]);
			columnTable.modified = true;
			// The clicked view column is stored on the table, so later menu commands know which
			// column they act on.
			columnTable.rowLimit = columnAtPoint(event.getPoint());
			String name = columnTable.getColumnName(columnTable.rowLimit);
			// Columns with a blank name get no popup and also skip the default mouse handling
			// below.
			if (name.trim().equals("")) {
				AppLog.rootLog.debug(strings[10]);
				return;
			}
			AppLog.rootLog.debug(strings[2]);
			popupMenu = new JPopupMenu();
			JMenuItem textItem = MainWindow.createMenuItemWithIcon(EnhancedTable.helper.getString(strings[14]), strings[15], strings[3], this);
			textItem.setLayout(new FlowLayout(2, 2, 0));
			// The search field is embedded inside a menu item and shares its action command.
			// Pressing Enter in the field and choosing the item both go through actionPerformed.
			inputField = new JTextField(5);
			inputField.setActionCommand(strings[3]);
			inputField.addActionListener(this);
			textItem.add(inputField);
			popupMenu.add(textItem);
			JMenuItem deleteMenuItem = MainWindow.createMenuItemWithIcon(EnhancedTable.helper.getString(strings[11]) + strings[1] + name + "", strings[7], strings[9], this);
			// Removing is disabled when only one visible column remains, so the table can never be
			// emptied through this menu.
			if (columnTable.getColumnCount() <= 1) {
				deleteMenuItem.setEnabled(false);
			}
			popupMenu.add(deleteMenuItem);
			// The add list starts with every model column, each tagged with its model index. Then,
			// for each visible column, the element equal to a ValueItem built from that column's
			// name is removed.
			int columnCount = columnTable.getModel().getColumnCount();
			Vector items = new Vector(columnCount);
			for (int i = 0; i < columnCount; i++) {
				items.addElement(new ValueItem(columnTable.getModel().getColumnName(i), i));
				if (shared == null) {
					break;
				}
			}
			columnCount = columnTable.getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				items.removeElement(new ValueItem(columnTable.getColumnName(i)));
				if (shared == null) {
					break;
				}
			}
			Collections.sort(items);
			int itemcount = items.size();
			// The submenu uses one grid column per 32 entries, rounded up. For example, 70 entries
			// give 70/32 = 2 plus 1 for the remainder, so 3 columns. Zero entries would give 0,
			// which is raised to 1 because GridLayout rejects zero rows and zero columns together.
			int columns = itemcount / 32;
			columns += itemcount % 32 == 0 ? 0 : 1;
			columns = columns == 0 ? 1 : columns;
			JMenu addMenu = new JMenu(EnhancedTable.helper.getString(strings[0]));
			addMenu.setLayout(new GridLayout(0, 4));
			addMenu.getPopupMenu().setLayout(new GridLayout(0, columns));
			addMenu.setIcon(EnhancedTable.helper.getIcon(strings[8]));
			popupMenu.add(addMenu);
			for (int i = 0; i < itemcount; i++) {
				ValueItem item = (ValueItem)items.elementAt(i);
				String itemName = (String)item.getValue();
				if (!StringUtil.isBlank(itemName)) {
					if (!itemName.trim().equals(strings[12]) || shared == null) {
						// Each add entry carries the model index appended to a command prefix, so
						// actionPerformed can recover which column to insert.
						JMenuItem menuItem = MainWindow.createMenuItemWithCommand(itemName, strings[5] + item.getIndex(), this);
						addMenu.add(menuItem);
					}
				}
				if (shared == null) {
					break;
				}
			}
			AppLog.rootLog.debug(strings[20]);
			showMenu(event.getPoint());
			// In helper mode 3, a popup-trigger event is not passed on to the header's default
			// mouse handling.
			if (EnhancedTable.helper.getMode() == 3) {
				return;
			}
		}
		super.processMouseEvent(event);
	}

	/**
	 * The three command checks are independent ifs, so a command is tested against all of them.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		String command = actionEvent.getActionCommand();
		if (command.equals(strings[19])) {
			// The popup is hidden before the search runs, so the selection change is not covered
			// by the open menu.
			popupMenu.setVisible(false);
			String search = inputField.getText();
			AppLog.rootLog.debug(strings[21] + search + strings[13] + columnTable.rowLimit);
			columnTable.selectMatchingRow(columnTable.rowLimit, search);
		}
		if (command.equals(strings[16])) {
			columnTable.removeColumnAt(columnTable.rowLimit);
		}
		if (command.startsWith(strings[4])) {
			// The text after the first five characters is parsed as the model column index and
			// inserted at the clicked position. A non-numeric remainder throws
			// NumberFormatException.
			columnTable.insertColumn(columnTable.rowLimit, new Integer(command.substring(5)).intValue());
		}
	}

	/**
	 * The popup position is pulled back so the whole menu fits on screen. For example, with a
	 * screen height of 1000, a click at screen y 900 and a menu height of 200, the point moves up
	 * by 900 + 200 - 1000 + 10 = 110. The passed point is modified in place.
	 */
	private void showMenu(Point point) {
		AppLog.rootLog.debug(strings[18]);
		requestFocus();
		Point screenPos = new Point(point);
		SwingUtilities.convertPointToScreen(screenPos, this);
		Dimension dim = popupMenu.getPreferredSize();
		if (screenPos.y + dim.height > EnhancedTable.getScreenSize().height) {
			point.y -= screenPos.y + dim.height - EnhancedTable.getScreenSize().height + 10;
		}
		if (screenPos.x + dim.width > EnhancedTable.getScreenSize().width) {
			point.x -= screenPos.x + dim.width - EnhancedTable.getScreenSize().width + 10;
		}
		AppLog.rootLog.debug(strings[6] + point);
		popupMenu.show(this, point.x, point.y);
		AppLog.rootLog.debug(strings[17]);
		// Focus goes to the search field after the menu is shown, so the user can type a search
		// immediately.
		inputField.requestFocus();
	}

	/**
	 * Built once by the static initializer below. Its entries supply the menu labels, icon keys,
	 * action commands and debug messages used above.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[23];
		int count = 0;
		// two encoded blocks, each a run of length-prefixed segments
		String[] blocks = { "", "" };
		int[] firstLengths = { 16, 15 };
		int[] keys = { 45, 113 };
		int[] masks = { 53, 65, 29, 115, 38, 44, 27 };
		// Each block is a run of segments. The first segment's length comes from firstLengths, and
		// every later segment is preceded by one char holding its length. Decoded segments are
		// appended to the shared array in order.
		for (int block = 0; block < blocks.length; block++) {
			String encoded = blocks[block];
			int length = firstLengths[block];
			int pos = 0;
			while (true) {
				char[] chars = encoded.substring(pos, pos + length).toCharArray();
				int j = 0;
				do {
					// Each char is XORed with the block key combined with a mask chosen by
					// position modulo 7.
					chars[j] = (char)(chars[j] ^ (keys[block] ^ masks[j % 7]));
					j++;
				} while (j < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += length;
				if (pos >= encoded.length()) {
					break;
				}
				length = encoded.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}

}
