package com.cynedor.ui2;

import com.cynedor.http.HTTPConnection;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ConfirmDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.MainFrame;
import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.help.HelpManager;

import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.table.TableCellEditor;

import org.python.util.PythonInterpreter;

public abstract class ResultsWindow extends MainFrame implements ActionListener, ListSelectionListener {
	protected AppContext owner;
	protected JMenu fileMenu2;
	protected JMenuItem viewItem;
	protected JMenuItem printItem3;
	protected JMenuItem saveItem;
	protected JMenu editMenu3;
	protected JMenuItem selectAllItem2;
	protected JMenuItem reloadItem;
	protected JMenuItem copyItem3;
	protected ActionButton openAction;
	protected ActionButton deleteAction;
	protected ActionButton exportAction;
	protected ActionButton copyAction;
	protected ActionButton stopAction;
	protected ActionButton cancelAction;
	public ConfirmDialog statusBar;
	protected FontEditorTable resultTable;
	protected BookCollection renderer;
	protected TableCellEditor[] cellEditors;
	protected JComboBox[] comboBoxes;
	protected int column;
	public JScrollPane scrollPane = null;
	public int rowCount;
	protected CancellableTask currentTask;
	protected LinkSourceList items;
	public JComboBox filterBox;
	public HTTPConnection connection;
	public URL baseUrl;
	public PythonInterpreter interpreter = null;
	private static final String[] STRINGS;

	// Decodes the string table used by this window
	static {
		String[] decoded = new String[110];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0013';
		int offset = -1;
		outer: while (true) {
			int key = 45;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int currentKey = key;
				int checkLimit;
				if (charCount <= 1) {
					checkLimit = 0;
				} else {
					checkLimit = 1;
				}
				while (true) {
					if (checkLimit != 0) {
						if (limit <= index) {
							String value = new String(buffer).intern();
							switch (currentPass) {
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u000f';
								offset = -1;
								break;
							}
							key = 67;
							offset++;
							chunk = encoded.substring(offset, offset + chunkLength);
							pass = 0;
							break;
						}
						checkLimit = 0;
						continue;
					}
					int mixKey = currentKey;
					char[] target = buffer;
					int position = index;
					while (true) {
						char original = target[position];
						int salt;
						switch (index % 7) {
						case 0:
							salt = 86;
							break;
						case 1:
							salt = 19;
							break;
						case 2:
							salt = 49;
							break;
						case 3:
							salt = 89;
							break;
						case 4:
							salt = 88;
							break;
						case 5:
							salt = 57;
							break;
						default:
							salt = 22;
							break;
						}
						target[position] = (char) (original ^ (mixKey ^ salt));
						index++;
						if (currentKey != 0) {
							checkLimit = 1;
							break;
						}
						mixKey = currentKey;
						target = buffer;
						position = currentKey;
					}
				}
			}
		}
	}

	public ResultsWindow(AppContext context, String title) {
		super(title);
		owner = context;
		restoreBounds(STRINGS[27]);
		printItem = createMenuItemWithIcon(STRINGS[90],
				STRINGS[87], STRINGS[63], this);
		printItem.setMnemonic('B');
		fileMenu.add(printItem);
		closeItem = createMenuItemWithCommand(STRINGS[40],
				STRINGS[59], this);
		closeItem.setMnemonic('l');
		closeItem.setAccelerator(KeyStroke.getKeyStroke(76, 3, true));
		fileMenu.add(closeItem);
		fileMenu.addMenuListener(this);
		fileMenu2 = new JMenu(settings.getString(STRINGS[106]));
		if (settings.getMode() != 3)
			fileMenu2.setMnemonic('W');
		viewItem = createMenuItemWithIcon(STRINGS[49], STRINGS[98],
				STRINGS[103], this);
		viewItem.setMnemonic('P');
		fileMenu2.add(viewItem);
		printItem3 = createMenuItemWithIcon(STRINGS[19], STRINGS[108], STRINGS[109], this);
		printItem3.setMnemonic('O');
		fileMenu2.add(printItem3);
		saveItem = createMenuItemWithIcon(STRINGS[105], STRINGS[74], STRINGS[21], this);
		saveItem.setMnemonic('S');
		fileMenu2.add(saveItem);
		fileMenu2.addMenuListener(this);
		menuBar.add(fileMenu2);
		editMenu3 = new JMenu(settings.getString(STRINGS[60]));
		if (settings.getMode() != 3)
			editMenu3.setMnemonic('V');
		selectAllItem2 = createMenuItemWithIcon(STRINGS[88], STRINGS[13], STRINGS[8],
				this);
		selectAllItem2.setMnemonic('H');
		selectAllItem2.setAccelerator(KeyStroke.getKeyStroke(72, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | 8));
		editMenu3.add(selectAllItem2);
		reloadItem = createMenuItemWithIcon(STRINGS[32], STRINGS[9], STRINGS[75], this);
		reloadItem.setMnemonic('R');
		reloadItem.setAccelerator(KeyStroke.getKeyStroke(82, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | 8));
		editMenu3.add(reloadItem);
		editMenu3.addSeparator();
		copyItem3 = createMenuItemWithIcon(STRINGS[96], STRINGS[64],
				STRINGS[70], this);
		copyItem3.setAccelerator(KeyStroke.getKeyStroke(86, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | 8));
		copyItem3.setMnemonic('D');
		editMenu3.add(copyItem3);
		editMenu3.addMenuListener(this);
		menuBar.add(editMenu3);
		toolMenu.removeAll();
		JMenuItem toolItem = this.createMenuItemWithIcon(STRINGS[45], STRINGS[53], STRINGS[2], this);
		toolMenu.add(toolItem);
		menuBar.add(toolMenu);
		openAction = toolBar.addButton(STRINGS[97], STRINGS[33], STRINGS[4],
				STRINGS[81], this);
		deleteAction = toolBar.addButton(STRINGS[5], STRINGS[6], STRINGS[79],
				STRINGS[16], this);
		exportAction = toolBar.addButton(STRINGS[11], STRINGS[35], STRINGS[36], STRINGS[107],
				this);
		copyAction = toolBar.addButton(STRINGS[80], STRINGS[71], STRINGS[3],
				STRINGS[56], this);
		toolBar.addSeparator();
		stopAction = toolBar.addButton(STRINGS[65], STRINGS[47], STRINGS[72], STRINGS[73], this);
		cancelAction = toolBar.addButton(STRINGS[41], STRINGS[18], STRINGS[99],
				STRINGS[37], this);
		cancelAction.setEnabled(false);
		statusBar = new ConfirmDialog(settings.getString(STRINGS[62]), settings.getString(STRINGS[55]));
		toolBar.addAlignedComponent(statusBar);
		items = new LinkSourceList(STRINGS[22]);
		scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, STRINGS[101]);
		scrollPane.getViewport().setScrollMode(1);
	}

	public ResultsWindow self() {
		return this;
	}

	public void reset() {
		items.clear();
		cellEditors = null;
		comboBoxes = null;
	}

	public void applyLabels() {
		toolBar.styleButton(openAction, STRINGS[17], STRINGS[7], STRINGS[28]);
		toolBar.styleButton(deleteAction, STRINGS[102], STRINGS[100], STRINGS[76]);
		toolBar.styleButton(exportAction, STRINGS[104], STRINGS[24], STRINGS[89]);
		toolBar.styleButton(copyAction, STRINGS[77], STRINGS[82], STRINGS[10]);
		toolBar.styleButton(stopAction, STRINGS[15], STRINGS[68], STRINGS[23]);
		toolBar.styleButton(cancelAction, STRINGS[78], STRINGS[69], STRINGS[83]);
	}

	public void focusTable() {
		requestFocus();
		resultTable.requestFocus();
		setBusy(false);
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		if (event.getValueIsAdjusting())
			return;
		boolean enabled = true;
		if (resultTable.getSelectedRowCount() == 0)
			enabled = false;
		openAction.setEnabled(enabled);
		deleteAction.setEnabled(enabled);
		exportAction.setEnabled(enabled);
		copyAction.setEnabled(enabled);
	}

	@Override
	public void menuSelected(MenuEvent event) {
		selectAllItem.setEnabled(false);
		printItem.setEnabled(false);
		cutItem.setEnabled(false);
		copyItem.setEnabled(false);
		pasteItem.setEnabled(false);
		deleteItem.setEnabled(false);
		viewItem.setEnabled(false);
		printItem3.setEnabled(false);
		selectAllItem2.setEnabled(false);
		copyItem3.setEnabled(false);
		if (resultTable.getRowCount() > 0) {
			selectAllItem.setEnabled(true);
			if (resultTable.getSelectedRowCount() > 0) {
				printItem.setEnabled(true);
				deleteItem.setEnabled(true);
				viewItem.setEnabled(true);
				printItem3.setEnabled(true);
				selectAllItem2.setEnabled(true);
				copyItem3.setEnabled(true);
			}
		}
	}

	@Override
	public void closeWindow() {
		setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Settings[] flags = AppContext.getSettingsArray();
		String actionCommand = event.getActionCommand();
		if (actionCommand.equals(STRINGS[44])) {
			printTable();
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[42])) {
			closeWindow();
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[54])) {
			archiveSelected();
			showDialog();
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[12])) {
			resultTable.selectAll();
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[16])) {
			fetchSelected();
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[107])) {
			removeSelected();
			showDialog();
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[37])) {
			currentTask.cancel();
			getMainPanel().setStatus(settings.getString(STRINGS[86]));
			setActionState(false);
			statusBar.setActive(false);
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[81])) {
			if (rowCount <= 0)
				return;
			resultTable.setRowSelectionInterval(0, 0);
			scrollPane.getViewport().setViewPosition(new Point(0, 0));
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[73])) {
			showDialog();
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[66])) {
			String keyColumn = STRINGS[94];
			String rowKey = ((BookTableModel) resultTable.getModel()).getObject(resultTable.getSelectedRow()).getRowKeyStr();
			Vector vector = AppContext.getDatabase().findByField(keyColumn, rowKey);
			if (vector != null)
				owner.openObject((MediaObject) vector.elementAt(0));
			if (flags == null)
				return;
		}
		if (actionCommand.equals(STRINGS[29]))
			HelpManager.launchTopic(this, STRINGS[14]);
	}

	public void showDialog() {
		getMainPanel().setStatus(STRINGS[91]);
		ResultLoader resultloader = new ResultLoader(this);
		resultloader.start();
	}

	public void fetchSelected() {
		if (items.size() == 0) {
			Dialogs
					.reportError(this, null, settings.getString(STRINGS[58]),
							settings.getString(STRINGS[84]));
			showCount();
			return;
		}
		int[] selectedRows = resultTable.getSelectedRows();
		if (selectedRows.length == 0)
			return;
		statusBar.setActive(true);
		setActionState(true);
		if (connection == null) {
			connection = new HTTPConnection();
			connection.setFollowRedirects(true);
		}
		currentTask = new FetchTask(this, selectedRows);
		int viewColumn = resultTable.convertColumnIndexToView(column);
		if (viewColumn == -1)
			resultTable.insertColumn(-1, column);
		currentTask.start();
	}

	public void removeSelected() {
		Settings[] flags = AppContext.getSettingsArray();
		if (items.size() == 0) {
			Dialogs.reportError(this, null, settings.getString(STRINGS[31]),
					settings.getString(STRINGS[25]));
			showCount();
			return;
		}
		int selectedRows[] = resultTable.getSelectedRows();
		if (selectedRows.length == 0)
			return;
		ReaderDatabase database = AppContext.getDatabase();
		Statement statement = null;
		try {
			statement = database.createStatement();
		} catch (SQLException sqlexception) {
			AppLog.rootLog.debug(sqlexception, sqlexception);
			return;
		}
		for (int i = 0; i < selectedRows.length; i++) {
			MediaObject object = ((BookTableModel) resultTable.getModel()).getObject(selectedRows[i]);
			String userKey = object.getUserKey();
			if (!StringUtil.isBlank(userKey)) {
				items.setValue(((SelectableTableModel) resultTable.getModel()).getValueAt(selectedRows[i], column));
				String directory = items.resolve(2, userKey);
				try {
					BrowserLauncher.openLocation(directory);
				} catch (IOException ioexception) {
					AppLog.rootLog.debug(ioexception, ioexception);
					Dialogs.reportError(null, null, settings.getString(STRINGS[61]), settings
							.getString(STRINGS[25]));
				}
			}
			try {
				String sql = STRINGS[30]
						+ database.getTableName()
						+ STRINGS[52]
						+ STRINGS[92]
						+ STRINGS[67] + 3 + STRINGS[85] + STRINGS[26] + STRINGS[95]
						+ ReaderDatabase.formatDate(new Date()) + STRINGS[1] + STRINGS[20] + STRINGS[95] + object.getRowKeyStr();
				database.executeUpdate2(statement, sql);
			} catch (SQLException sqlexception) {
				AppLog.rootLog.debug(sqlexception, sqlexception);
			}
			if (flags != null)
				break;
		}
		try {
			statement.close();
		} catch (SQLException sqlexception1) {
			AppLog.rootLog.debug(sqlexception1, sqlexception1);
		}
	}

	public void archiveSelected() {
		Settings[] flags = AppContext.getSettingsArray();
		int selectedRows[] = resultTable.getSelectedRows();
		if (selectedRows.length == 0)
			return;
		ReaderDatabase database = AppContext.getDatabase();
		Statement statement = null;
		try {
			statement = database.createStatement();
		} catch (SQLException sqlexception) {
			AppLog.rootLog.debug(sqlexception, sqlexception);
			return;
		}
		for (int i = 0; i < selectedRows.length; i++) {
			String rowKey = (String) ((SelectableTableModel) resultTable.getModel()).getRowData(selectedRows[i]);
			try {
				String sql = STRINGS[57]
						+ database.getTableName()
						+ STRINGS[51]
						+ STRINGS[34]
						+ STRINGS[95]
						+ 1
						+ STRINGS[43]
						+ STRINGS[93]
						+ STRINGS[95]
						+ ReaderDatabase.formatDate(new Date())
						+ STRINGS[48]
						+ STRINGS[94]
						+ STRINGS[95]
						+ rowKey;
				database.executeUpdate2(statement, sql);
				owner.getDocumentState().setModified(true);
			} catch (SQLException sqlexception1) {
				AppLog.rootLog.debug(sqlexception1, sqlexception1);
			}
			if (flags != null)
				break;
		}
		try {
			statement.close();
		} catch (SQLException sqlexception2) {
			AppLog.rootLog.debug(sqlexception2, sqlexception2);
		}
	}

	public void printTable() {
		getMainPanel().setStatus(STRINGS[50]);
		try {
			resultTable.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(settings.getString(STRINGS[46])), null);
		} catch (PrinterException printerexception) {
			AppLog.rootLog.debug(printerexception, printerexception);
		}
	}

	public void showCount() {
		Settings[] flags = AppContext.getSettingsArray();
		if (rowCount == 0) {
			getMainPanel().setStatus(STRINGS[39]);
			if (flags == null)
				return;
		}
		Object args[] = { new Integer(rowCount) };
		getMainPanel().showFormatted(STRINGS[38], args);
	}

	public void setActionState(boolean flag) {
		Settings[] flags = AppContext.getSettingsArray();
		if (flag) {
			cancelAction.setEnabled(true);
			deleteAction.setEnabled(false);
			exportAction.setEnabled(false);
			copyAction.setEnabled(false);
			stopAction.setEnabled(false);
			viewItem.setEnabled(false);
			printItem3.setEnabled(false);
			saveItem.setEnabled(true);
			printItem.setEnabled(false);
			if (flags == null)
				return;
		}
		cancelAction.setEnabled(false);
		saveItem.setEnabled(false);
		stopAction.setEnabled(true);
		if (rowCount > 0) {
			printItem.setEnabled(true);
			if (resultTable.getSelectedRowCount() > 0) {
				deleteAction.setEnabled(true);
				viewItem.setEnabled(true);
				exportAction.setEnabled(true);
				printItem3.setEnabled(true);
				copyAction.setEnabled(true);
				if (flags == null)
					return;
			}
			deleteAction.setEnabled(false);
			viewItem.setEnabled(false);
			exportAction.setEnabled(false);
			printItem3.setEnabled(false);
			copyAction.setEnabled(false);
			if (flags == null)
				return;
		}
		printItem.setEnabled(false);
		deleteAction.setEnabled(false);
		viewItem.setEnabled(false);
		exportAction.setEnabled(false);
		printItem3.setEnabled(false);
		copyAction.setEnabled(false);
	}

	public void setLoading(boolean flag) {
		super.saveBounds(STRINGS[0], flag);
		int row = resultTable.getEditingRow();
		int col = resultTable.getEditingColumn();
		if (row != -1 && col != -1) {
			AbstractCellEditor cellEditor = (AbstractCellEditor) resultTable.getCellEditor(row, col);
			if (cellEditor != null)
				cellEditor.stopCellEditing();
		}
		resultTable.reload();
	}

	protected abstract PythonInterpreter createItem(PythonInterpreter builder, String tag, String name);

	protected abstract MediaObject createObject();

	protected void fillComboBox(int i) {
		Settings[] flags = AppContext.getSettingsArray();
		items.load();
		items.moveFirst();
		Object values[] = new Object[items.size()];
		for (int j = 0; items.hasNext(); j++) {
			values[j] = items.next();
			if (flags != null)
				break;
		}
		JComboBox combo = new JComboBox(values);
		Font font = resultTable.getFont();
		combo.setFont(font);
		if (values.length > 0)
			combo.setSelectedIndex(0);
		comboBoxes[i] = combo;
		cellEditors[i] = new DefaultCellEditor(combo);
	}
}
