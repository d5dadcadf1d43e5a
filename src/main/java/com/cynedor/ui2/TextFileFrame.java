/*
 * Shows the text files of one settings subfolder of the data directory in a Swing window: a combo
 * box lists them and a read-only text area previews the chosen one. The window is its own listener
 * for menus, toolbar, combo box and file filter, so all user actions come back through
 * actionPerformed, itemStateChanged and menuSelected. refreshFileList fills the combo box, and
 * accept records the listed folder in listFolder for getSelectedFile. refreshPreview loads the
 * selected file and enables or disables the edit actions. Import, delete and export each end by
 * refreshing the list or preview, and subclasses supply setEditMode.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.AppToolBar;
import com.cynedor.ui.MarginToggleButton;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.TextArea;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.AppLog;
import com.cynedor.util.FileUtils;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public abstract class TextFileFrame extends MainWindow implements ActionListener, FilenameFilter, ItemListener, MenuListener {

	protected AppContext app;
	protected JMenuBar menuBar;
	protected JMenu fileMenu;
	protected JMenuItem editItem;
	protected JMenuItem saveItem;
	protected JMenuItem newItem;
	protected JMenuItem importItem;
	protected JMenuItem exportItem;
	protected JMenu editMenu;
	protected JMenuItem copyItem;
	protected JMenuItem selectAllItem;
	protected AppToolBar toolBar;
	protected ActionButton editButton;
	protected ActionButton deleteButton;
	protected MarginToggleButton helpButton;
	private JPanel contentPanel;
	protected JPanel toolPanel;
	protected JLabel label;
	protected ValidatedComboBox fileList;
	// the folder of the listed files, as the file list last read it
	protected File listFolder;
	protected JScrollPane scrollPane;
	protected TextArea textArea;
	/**
	 * Filled once by the static block and then read only by fixed index, for setting keys, action
	 * commands and layout constraints, so the indices used below must stay matched to the table.
	 */
	private static final String[] strings;

	// Decodes the string table: the first block with base 110, the second with base 109.
	static {
	  // 73 slots cover indices 0 to 72, the highest index read below; more decoded chunks than
	  // slots would throw ArrayIndexOutOfBoundsException.
	  String[] table = new String[73];
	  int tableIndex = 0;
	  String encoded = "";
	  int encodedLength = encoded.length();
	  char key = 16;
	  int pos = -1;
	  int base = 110;
	  int mode = -1;
	  while (true) {
	    // The first chunk takes the initial length of 16 starting at position 0. After it, pos
	    // lands on a char whose value is the next chunk's length, and ++pos steps past that length
	    // char, so each later chunk is preceded by its own length.
	    String chunk = encoded.substring(++pos, pos + key);
	    char[] chars = chunk.toCharArray();
	    int count = chars.length;
	    int i = 0;
	    do {
	      int codeOffset;
	      // The offset cycles with the char's position in its chunk, so position 8 reuses the
	      // offset of position 1.
	      switch (i % 7) {
	        case 0:
	          codeOffset = 122;
	          break;
	        case 1:
	          codeOffset = 104;
	          break;
	        case 2:
	          codeOffset = 114;
	          break;
	        case 3:
	          codeOffset = 90;
	          break;
	        case 4:
	          codeOffset = 58;
	          break;
	        case 5:
	          codeOffset = 32;
	          break;
	        default:
	          codeOffset = 7;
	          break;
	      }
	      // Each char is XORed with a mask built from the block's base and the position offset;
	      // applying the same XOR again restores it.
	      chars[i] = (char) (chars[i] ^ (base ^ codeOffset));
	      i++;
	    } while (count > i);
	    String str = new String(chars).intern();
	    table[tableIndex++] = str;
	    pos += key;
	    if (pos < encodedLength) {
	      key = encoded.charAt(pos);
	      continue;
	    }
	    // mode is -1 while the first block is read and 0 for the second, so the loop ends after
	    // exactly two blocks.
	    if (mode == 0) {
	      break;
	    }
	    encoded = "";
	    encodedLength = encoded.length();
	    key = 16;
	    pos = -1;
	    base = 109;
	    mode = 0;
	  }
	  strings = table;
	}

  /**
   * Called with true by actionPerformed; each subclass decides what edit mode shows.
   */
  public abstract void setEditMode(boolean editMode);

	/**
	 * Order matters here: the menu items and editButton must exist before refreshPreview runs,
	 * because it enables or disables them, and the text area must exist before refreshPreview
	 * writes to it.
	 */
	public TextFileFrame(AppContext app) {
		super(settings.getString(strings[23]));
	  this.app = app;
	  restoreBounds(strings[41]);
		menuBar = new JMenuBar();
		fileMenu = new JMenu(settings.getString(strings[52]));
		// platform 3 gets no menu mnemonics
		if (settings.getMode() != 3) {
      fileMenu.setMnemonic('F');
	  }
		editItem = createMenuItemWithIcon(strings[66], strings[35], strings[57], this);
		editItem.setMnemonic('C');
		// The third argument makes these Ctrl+Shift shortcuts fire on key release, while copy and
		// select-all fire on press.
		editItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		fileMenu.add(editItem);
		saveItem = createMenuItemWithIcon(strings[28], strings[16], strings[70], this);
		saveItem.setMnemonic('S');
		saveItem.setEnabled(false);
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		fileMenu.add(saveItem);
		fileMenu.addSeparator();
		newItem = createMenuItemWithCommand(strings[58], strings[5], this);
		newItem.setMnemonic('I');
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		fileMenu.add(newItem);
		importItem = createMenuItemWithCommand(strings[8], strings[48], this);
		importItem.setMnemonic('I');
		importItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		fileMenu.add(importItem);
		fileMenu.addSeparator();
		exportItem = createMenuItemWithCommand(strings[69], strings[68], this);
		exportItem.setMnemonic('l');
		exportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		fileMenu.add(exportItem);
		menuBar.add(fileMenu);
		editMenu = new JMenu(settings.getString(strings[42]));
		if (settings.getMode() != 3) {
      editMenu.setMnemonic('E');
	  }
		// Lets menuSelected re-check the copy item each time the Edit menu opens.
		editMenu.addMenuListener(this);
		copyItem = createMenuItemWithIcon(strings[53], strings[54], strings[72], this);
		// Uses the platform's menu shortcut key, which is Command on macOS and Ctrl elsewhere.
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		copyItem.setMnemonic('C');
		editMenu.add(copyItem);
		editMenu.addSeparator();
		selectAllItem = createMenuItemWithIcon(strings[34], strings[27], strings[32], this);
		selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		selectAllItem.setMnemonic('A');
		editMenu.add(selectAllItem);
		menuBar.add(editMenu);
		getRootPane().setJMenuBar(menuBar);
		toolBar = new AppToolBar();
		editButton = toolBar.addButton(strings[12], strings[31], strings[65], strings[3], this);
		deleteButton = toolBar.addButton(strings[6], strings[37], strings[0], strings[60], this);
		deleteButton.setEnabled(false);
		helpButton = toolBar.addToggleButton(strings[62], strings[49], strings[67], strings[14], this);
		helpButton.setMnemonic('/');
		getContentPane().add(toolBar, strings[64]);
		toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		toolPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
		label = new JLabel(settings.getString(strings[36]), SwingConstants.LEFT);
		toolPanel.add(label);
		fileList = new ValidatedComboBox();
		fileList.addItemListener(this);
		refreshFileList();
		toolPanel.add(fileList);
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(toolPanel, strings[15]);
		// Preview only: not editable and not wrapped, so long lines scroll sideways in the scroll
		// pane.
		textArea = new TextArea(20, 80);
		textArea.setBorder(BorderFactory.createLoweredBevelBorder());
		textArea.setLineWrap(false);
		textArea.setEditable(false);
		scrollPane = new JScrollPane(textArea);
		contentPanel.add(scrollPane, strings[38]);
		refreshPreview();
		getContentPane().add(contentPanel);
	}

	/**
	 * Returns the text unchanged when it lacks the marker. Otherwise it replaces the 16 chars
	 * starting at each match with one shared formatted date. For example, a match at index 5 keeps
	 * chars 0 to 4, adds the date, and resumes at index 21. The formatted date must not contain
	 * the searched text, or the loop would not end.
	 */
	public String expandDateTokens(String text) {
		if (text.indexOf(strings[71]) == -1) {
        return text;
    }
		String format = settings.getString(strings[43]);
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date today = new Date();
		int index;
		while ((index = text.indexOf(strings[56])) != -1) {
			String buffer = text.substring(0, index);
			String rest = "";
			index += 16;
			if (index < text.length()) {
          rest = text.substring(index, text.length());
      }
			buffer += formatter.format(today) + rest;
			text = buffer;
		}
		return text;
	}

	/**
	 * Asks for a target path and, if one is given, reads the work-directory file, copies each
	 * referenced file into a folder beside the target, rewrites the references to relative paths,
	 * writes the result, and remembers the target in the settings.
	 */
	public void exportFile() {
		String fullPath = settings.getWorkDirectory() + strings[4];
		FileChooser chooser = new FileChooser(this, settings.getString(strings[21]), settings.getString(strings[45]));
		chooser.setDialogKind(6);
		chooser.setDialogType(2);
		chooser.showDialog();
		String selected = chooser.getSelectedPath();
		if (!StringUtil.isBlank(selected)) {
			setBusy(true);
			try {
				String text = new String(FileUtils.readBytes(fullPath));
				String working = selected;
				int temp = working.lastIndexOf("");
				if (temp != -1) {
            working = working.substring(0, temp);
        }
				working += strings[29];
				File dir = new File(working);
				// If the folder already exists, the copies go into it.
				dir.mkdir();
				String relative = dir.getName();
				int start = -1;
				// Copy each referenced file next to the export and point the reference at the copy.
				while ((start = text.indexOf(strings[61])) != -1) {
            // The ten chars after each match are skipped, so a match at 100 makes the path start
            // at 110.
            int end = text.indexOf("", start + 10);
            String path = text.substring(start + 10, end);
            // The reference is parsed as a URI to find the source file; a malformed or non-file
            // URI throws, and the catch below reports it.
            File src = new File(new URI(path));
            File ref = new File(path);
            String name = ref.getName();
            FileUtils.copyFile(src.getCanonicalPath(), FileUtils.joinPath(dir.getCanonicalPath(), name));
            text = text.substring(0, start) + strings[33] + FileUtils.joinPath(relative, name) + text.substring(end);
        }
				// Written with the platform default charset, the same charset used to read the
				// text above.
				FileUtils.writeBytes(selected, text.getBytes());
				settings.setString(strings[39], chooser.getSelectedPath());
			} catch (Exception e) {
				AppLog.rootLog.debug(e, e);
				Object[] args = {StringUtil.describeException(e)};
				Dialogs.reportError( this, null, settings.formatMessage(strings[2], args), settings.getString(strings[44]));
			}
			// This runs after the catch, so the busy state is cleared whether the export succeeds
			// or an Exception is reported.
			setBusy(false);
		}
	}

	public void refreshFileList() {
		File settingsDir = new File(settings.getDataDirectory() + settings.getString(strings[7]));
		// File.list returns null when the folder is missing or unreadable, so an empty array is
		// used instead. DefaultComboBoxModel selects the first name when there is one.
		String[] names = settingsDir.list(this);
		fileList.setModel(new DefaultComboBoxModel<String>(names == null ? new String[0] : names));
	}

	public void layoutToolBar() {
		toolBar.styleButton(editButton, strings[18], strings[46], strings[50]);
		toolBar.styleButton(deleteButton, strings[1], strings[13], strings[11]);
		toolBar.styleToggleButton(helpButton, strings[30], strings[25], strings[40]);
	}

	@Override
	public boolean accept(File dir, String filename) {
		// This call is only how listFolder gets set, so it stays null until a listing finds at
		// least one entry.
		listFolder = dir;
		File file = new File(dir, filename);
		if (file.isDirectory()) {
        return false;
    }
		if (file.isHidden()) {
        return false;
    }
		// Files that FileUtils.containsListedText flags are kept out of the list.
		if (FileUtils.containsListedText(file)) {
        return false;
    }
		return true;
	}

	/** @return the file chosen in the file list, or null when none is chosen */
	public File getSelectedFile() {
		Object name = fileList.getSelectedItem();
		if (listFolder == null || name == null || name.toString().length() == 0) {
			return null;
		}
		return new File(listFolder, name.toString());
	}

  public void focusFileList() {
		fileList.requestFocusInWindow();
	}

	/**
	 * A blank selection clears the preview and disables edit and import. A failed read is only
	 * logged, leaving the previous text and enabled state as they were.
	 */
	public void refreshPreview() {
		String name = (String) fileList.getSelectedItem();
		if (StringUtil.isBlank(name)) {
			textArea.setText(null);
			editItem.setEnabled(false);
			importItem.setEnabled(false);
			editButton.setEnabled(false);
			return;
		}
		try {
			textArea.setText(new String(FileUtils.readBytes(settings.getDataDirectory() + settings.getString(strings[22]) + name)));
			// Puts the caret at the start so the view scrolls back to the file's first line.
			textArea.setCaretPosition(0);
			editItem.setEnabled(true);
			importItem.setEnabled(true);
			editButton.setEnabled(true);
		} catch (Exception e) {
			AppLog.rootLog.debug(e, e);
		}
	}

	/**
	 * Copies one chosen file into the listed folder under its own name, then selects it and
	 * previews it.
	 */
	public void importFile() {
		FileChooser chooser = new FileChooser(this, settings.getString(strings[55]), settings.getString(strings[24]));
		chooser.setDialogKind(6);
		chooser.setDialogType(1);
		chooser.setAllowMultiple(false);
		chooser.showDialog();
		if (chooser.getSelectedPath() == null) {
        return;
    }
		String selectedPath = settings.getDataDirectory();
		selectedPath = FileUtils.joinPath(selectedPath, settings.getString(strings[7]));
		try {
			FileUtils.copyFile(chooser.getSelectedPath(), FileUtils.joinPath(selectedPath, chooser.getSelectedFileName()));
			refreshFileList();
			fileList.setSelectedItem(chooser.getSelectedFileName());
			// When the imported name is already the selected item, no item event fires, so this
			// call keeps the preview current.
			refreshPreview();
		} catch (IOException e) {
			Object[] args = {chooser.getSelectedPath(), e.getMessage()};
			// A null exception message becomes an empty string, so the formatted error shows no
			// literal "null".
			if (args[1] == null) {
          args[1] = "";
      }
			Dialogs.reportError(this, null,settings.formatMessage(strings[51], args), settings.getString(strings[17]));
		}
	}

  public void deleteFile() {
    String filename = (String) fileList.getSelectedItem();
    if (StringUtil.isBlank(filename)) {
        return;
    }
    // Nothing is deleted unless the user confirms by name.
    if (!Dialogs.confirmYesNo( this, settings.formatMessage(strings[63],new Object[]{filename}),
        settings.getString(strings[19]))) {
        return;
    }
    String dirpath = settings.getDataDirectory();
    dirpath = FileUtils.joinPath(dirpath, settings.getString(strings[7]));
    File file = new File(dirpath, filename);
    if (file.exists()) {
      file.delete();
    }
    refreshFileList();
    // The rebuilt model already selects its first name, so selecting index 0 may fire no event.
    // The refreshPreview call below covers that case and an empty list, where it clears the
    // preview.
    if (fileList.getItemCount() > 0) {
        fileList.setSelectedIndex(0);
    }
    refreshPreview();
  }

	@Override
	public void closeWindow() {
		// The window is hidden, not disposed, so it can be shown again with its state.
		saveBounds(strings[20], false);
		setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Component source = (Component) event.getSource();
		String command = event.getActionCommand();
		if (command.equals(strings[3])) {
			setEditMode(true);
			return;
		}
		if (command.equals(strings[60])) {
      exportFile(); return;
    }
    if (command.equals(strings[26])) {
      importFile(); return;
    }
    if (command.equals(strings[59])) {
      deleteFile(); return;
    }
    if (command.equals(strings[9])) {
      closeWindow(); return;
    }
		if (command.equals(strings[10])) {
			textArea.copy();
			return;
		}
		if (command.equals(strings[47])) {
			textArea.requestFocus();
			textArea.selectAll();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		Component source = (Component) event.getSource();
		if (source == fileList) {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				refreshPreview();
				editItem.setEnabled(true);
				importItem.setEnabled(true);
				editButton.setEnabled(true);
				return;
			}
			editItem.setEnabled(false);
			importItem.setEnabled(false);
			editButton.setEnabled(false);
		}
	}

	@Override
	public void menuSelected(MenuEvent event) {
		if (event.getSource() != editMenu) {
        return;
    }
		// Copy is enabled only while text is selected, and this is re-checked each time the menu
		// opens.
		copyItem.setEnabled(textArea.hasSelection());
	}

	@Override
	public void menuDeselected(MenuEvent event) {
	}

	@Override
	public void menuCanceled(MenuEvent event) {
	}
}
