/*
 * Builds a preferences panel whose controls start from values in the shared settings object and
 * are written back only by save. Its labels and setting keys come from a static string table built
 * once when the class loads. A combo box mirrors the non-hidden, non-directory entries of a
 * directory under the install directory. The import and delete buttons reach importFile and
 * deleteSelectedFile through actionPerformed, and both end in refreshFileList so the list matches
 * the disk. The cache-size control is a lookup combo backed by a read-only data store loaded from
 * the application database.
 */
package com.cynedor.ui2;

import com.cynedor.lookup.LookupComboBox;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.TitledPanel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.FileUtils;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

/**
 * <code>CachePrefsPanel</code> is used to manage application settings.
 */

public class CachePrefsPanel extends RecordStore implements
		ActionListener, FilenameFilter {

	/**
	 * Parent dialog, used as the owner of the file chooser and of the import error report.
	 */
	private ButtonDialog owner;

	private ValidatedComboBox modeCombo;
	private ValidatedComboBox sizeCombo;
	private LocalizedCheckBox autoOpenBox;
	private ValidatedComboBox themeCombo;

	// file list with import and delete buttons
	protected ValidatedComboBox cacheFileBox;
	/**
	 * Both buttons are matched by identity against the event source in actionPerformed, so these
	 * exact instances must be the ones registered with this listener.
	 */
	protected ActionButton importButton;
	protected ActionButton deleteButton;

	private LookupComboBox cacheSizeField;

	private LocalizedCheckBox rememberPageBox;
	private LocalizedCheckBox hideFilesBox;

	// strings
	private static final String[] texts;

	static {
		// The loop below fills this table in order through count, and the constructor, file
		// methods and save read it by fixed index.
		String[] result = new String[47];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Length of the first piece; later lengths are read from the encoded text itself.
		char pieceLength = '\t';
		int pos = -1;
		int key = 48;
		// The text is split into two segments; this flag marks that the second one, with its own
		// key, is being read.
		boolean lastPart = false;
		while (true) {
			pos++;
			// pos is advanced before this call, so the piece starts just after the character that
			// held its length.
			char[] chars = encoded.substring(pos, pos + pieceLength).toCharArray();
			int index = 0;
			// each character is masked with the key and a seven-entry table
			do {
				char mask;
				switch (index % 7) {
				case 0: // '\0'
					mask = '>';
					break;

				case 1: // '\001'
					mask = 'Q';
					break;

				case 2: // '\002'
					mask = '\n';
					break;

				case 3: // '\003'
					mask = 'g';
					break;

				case 4: // '\004'
					mask = '4';
					break;

				case 5: // '\005'
					mask = '\031';
					break;

				default:
					mask = '$';
					break;
				}
				// Each character is XORed with the key combined with a mask that repeats every
				// seven characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			result[count++] = new String(chars).intern();
			pos += pieceLength;
			// The character right after a piece gives the length of the next piece; the loop
			// switches segments only when the current one is used up.
			if (pos < encodedLength) {
				pieceLength = encoded.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			// Resets the position and sets a new key and first piece length for the second
			// segment; after it ends, lastPart stops the loop.
			encoded = "";
			encodedLength = encoded.length();
			pieceLength = '\022';
			pos = -1;
			key = 15;
			lastPart = true;
		}
		texts = result;
	}

	public CachePrefsPanel(ButtonDialog parent) {
		super(texts[46], texts[4]);
		// The owner must be set before refreshFileList runs below, but the file chooser and error
		// dialog read it only later.
		owner = parent;

		JPanel mainPanel = new JPanel();
		GridBagLayout mainLayout = new GridBagLayout();
		GridBagConstraints mainConstraints = new GridBagConstraints();
		mainPanel.setLayout(mainLayout);

		TitledPanel modePanel = new TitledPanel(new BorderLayout(), texts[18]);
		JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
		LocalizedLabel label = new LocalizedLabel(texts[3]);
		subPanel.add(label);
		modeCombo = new ValidatedComboBox(settings
				.getStringArray(texts[9]));
		// Each control's start value comes from settings, with the second argument as the fallback
		// (0 here, 3 for the cache size below).
		modeCombo.setSelectedIndex(settings.getInt(texts[45], 0));
		subPanel.add(modeCombo);
		label = new LocalizedLabel(texts[19]);
		subPanel.add(label);
		sizeCombo = new ValidatedComboBox(settings
				.getStringArray(texts[22]));
		sizeCombo.setSelectedIndex(settings.getInt(texts[38], 0));
		subPanel.add(sizeCombo);
		modePanel.add(subPanel, texts[2]);

		autoOpenBox = new LocalizedCheckBox(texts[15],
				texts[17]);
		modePanel.add(autoOpenBox, texts[7]);

		TitledPanel skinPanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT), texts[11]);
		themeCombo = new ValidatedComboBox(settings.getStringArray(texts[10]));
		themeCombo.setSelectedIndex(settings
				.getInt(texts[39], 0));
		skinPanel.add(themeCombo);

		TitledPanel auxPanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT), texts[31]);
		cacheFileBox = new ValidatedComboBox();
		importButton = new ActionButton(texts[14]);
		importButton.addActionListener(this);
		deleteButton = new ActionButton(texts[29]);
		deleteButton.addActionListener(this);
		// This call must follow the creation of cacheFileBox and deleteButton, because it fills
		// the first and enables or disables the second.
		refreshFileList();
		auxPanel.add(cacheFileBox);
		auxPanel.add(importButton);
		auxPanel.add(deleteButton);

		TitledPanel cachePanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT), texts[20]);
		DataStore cacheSizeStore = new DataStore(texts[0],
				32, settings.getString(texts[41]));
		// The store can't be edited or extended from this panel; it is only loaded and read.
		cacheSizeStore.setAllowEdit(false);
		cacheSizeStore.setAllowNew(false);
		cacheSizeStore.setParent(AppContext.getCurrent());
		cacheSizeStore.load(AppContext.getDatabase());
		DefaultComboBoxModel model = cacheSizeStore.getConnected();
		// Drops the first entry of the loaded model before it backs the combo box, so that entry
		// can't be chosen.
		model.removeElementAt(0);
		cacheSizeField = new LookupComboBox(cacheSizeStore, model);
		cacheSizeField.setSelectedId(settings.getInt(texts[23], 3));
		cachePanel.add(cacheSizeField);

		TitledPanel optionsPanel = new TitledPanel(new GridLayout(2,1), texts[43]);
		rememberPageBox = new LocalizedCheckBox(texts[40], texts[30]);
		optionsPanel.add(rememberPageBox);
		hideFilesBox = new LocalizedCheckBox(texts[35], texts[13]);
		optionsPanel.add(hideFilesBox);

		// layout
		int row = 0;
		// Every row anchors to the top left with the same insets; only the first row spans the
		// remaining columns.
		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = row;
		mainConstraints.gridwidth = GridBagConstraints.REMAINDER;
		mainConstraints.gridheight = 1;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.weightx = 0.1;
		mainConstraints.weighty = 0.0;
		mainConstraints.insets = new Insets(10, 10, 5, 10);
		mainLayout.setConstraints(modePanel, mainConstraints);
		mainPanel.add(modePanel);

		row++;
		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = row;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridheight = 1;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.weightx = 0.1;
		mainConstraints.weighty = 0.0;
		mainConstraints.insets = new Insets(10, 10, 5, 10);
		mainLayout.setConstraints(skinPanel, mainConstraints);
		mainPanel.add(skinPanel);

		row++;
		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = row;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridheight = 1;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.weightx = 0.1;
		mainConstraints.weighty = 0.0;
		mainConstraints.insets = new Insets(10, 10, 5, 10);
		mainLayout.setConstraints(auxPanel, mainConstraints);
		mainPanel.add(auxPanel);

		row++;
		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = row;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridheight = 1;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.weightx = 0.1;
		mainConstraints.weighty = 0.0;
		mainConstraints.insets = new Insets(10, 10, 5, 10);
		mainLayout.setConstraints(cachePanel, mainConstraints);
		mainPanel.add(cachePanel);

		row++;
		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = row;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridheight = 1;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.weightx = 0.1;
		mainConstraints.weighty = 0.0;
		mainConstraints.insets = new Insets(10, 10, 5, 10);
		mainLayout.setConstraints(optionsPanel, mainConstraints);
		mainPanel.add(optionsPanel);

		row++;
		// The filler label is the only row with a nonzero weighty, so it takes all extra height
		// and keeps the panels packed at the top.
		label = new LocalizedLabel();	// filler
		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = row;
		mainConstraints.gridwidth = GridBagConstraints.REMAINDER;
		mainConstraints.gridheight = 1;
		mainConstraints.fill = GridBagConstraints.VERTICAL;
		mainConstraints.weightx = 0.0;
		mainConstraints.weighty = 0.1;
		mainConstraints.insets = new Insets(0, 0, 0, 0);
		mainLayout.setConstraints(label, mainConstraints);
		mainPanel.add(label);

		// The whole grid is placed in this panel's own layout under a constraint taken from the
		// table.
		add(mainPanel, texts[44]);
	}

	/**
	 * Lists the files of the configured directory and updates the file
	 * combo box.
	 */
	public void refreshFileList() {

		File cacheDir = new File(settings.getInstallDirectory()
				+ settings.getString(texts[25]));
		// Passing this panel as the filter sends every entry through accept; File.list returns
		// null when the path is not a readable directory.
		java.lang.String[] fileList = cacheDir.list(this);
		// Treats a missing directory as empty, so the model and item count below stay valid.
		if (fileList == null) fileList = new String[0];
		cacheFileBox.setModel(new DefaultComboBoxModel(fileList));
		if (cacheFileBox.getItemCount() != 0)
			cacheFileBox.setSelectedItem(settings
					.getString(texts[26]));
		// The delete button is enabled only when more than one file is listed; with zero or one
		// file it is disabled.
		if (cacheFileBox.getItemCount() > 1)
			deleteButton.setEnabled(true);
		else {
			deleteButton.setEnabled(false);
		}
	}

	/**
	 * Lets the user pick a file and copies it into the configured directory.
	 */
	public void importFile() {

		String message;
		FileChooser chooser = new FileChooser(owner, settings
				.getString(texts[1]), settings.getString(texts[21]));
		chooser.setDialogKind(6);
		chooser.setDialogType(1);
		chooser.setAllowMultiple(false);
		chooser.showDialog();
		// A null path means no file was chosen, so nothing is copied.
		if (chooser.getSelectedPath() == null)             // cancelled
			return;
		String toPath = FileUtils.joinPath(settings.getInstallDirectory(), 
							settings.getString(texts[8]));		
		try {
			// Copies into the target directory under the chosen file's own name, then reloads the
			// list from disk and selects the new name.
			FileUtils.copyFile(chooser.getSelectedPath(), FileUtils.joinPath(toPath, chooser.getSelectedFileName()));
			refreshFileList();
			cacheFileBox.setSelectedItem(chooser.getSelectedFileName());
		} catch (IOException e) {
			Object[] objs = { chooser.getSelectedPath(), e.getMessage()};
			// Exceptions may carry a null message; an empty string is used so the formatted text
			// gets a value for that argument.
			if ( objs[1] == null) objs[1] = "";
			message = settings.formatMessage(texts[16], objs);
			Dialogs.reportError(owner, null, message, settings
					.getString(texts[27]));
		}
	}

	/**
	 * Deletes the selected file after the user confirms.
	 */
	public void deleteSelectedFile() {

		// The selection can be null or blank when the directory is empty, which the check below
		// turns into a no-op.
		java.lang.String objectFile = (String) cacheFileBox.getSelectedItem();
		if (StringUtil.isBlank(objectFile))
			return;
		Object[] objs = { objectFile };
		// Nothing is deleted unless the user confirms; declining returns before any file is
		// touched.
		if (!Dialogs.confirmYesNo(this, settings.formatMessage(texts[36], objs), settings.getString(texts[32])))
			return;

		// delete the file
		String cacheDir = FileUtils.joinPath(settings.getInstallDirectory(), settings.getString(texts[25]));
		File cacheFile = new File(cacheDir, objectFile);
		// Rebuilds the path from the directory and the displayed name; a file that no longer
		// exists is skipped, and the list is reloaded either way.
		if (cacheFile.exists())
			cacheFile.delete();
		refreshFileList();
	}

	/**
	 * Invoked when an action occurs.
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Two independent checks; a source that is neither button triggers nothing.
		Component b = (Component) e.getSource();
		if (b == importButton)
			importFile();
		if (b == deleteButton)
			deleteSelectedFile();
	}

	/**
	 * Filename filter for the directory listing
	 * 
	 * @param dir
	 *            the file directory
	 * @param name
	 *            the file name
	 * 
	 * @return whether file filter matches
	 */
	@Override
	public boolean accept(File dir, String name) {

		// The name is resolved against the listed directory so the checks test the actual entry.
		File obj = new File(dir, name);
		if (obj.isDirectory())
			return false; // exclude subdirectories
		if (obj.isHidden())
			return false; // exclude hidden files

		return true;
	}

	/**
	 * Get the panel title
	 * 
	 * @return the title string
	 */
	@Override
	public String getHelpTopic() {

		return texts[6];
	}

	/**
	 * Stores the panel's values in the settings.
	 * 
	 * @return whether operation succeeded
	 */
	@Override
	public boolean save() {

		// When validation fails nothing is written and false is returned, so settings stay as they
		// were.
		if (!validateInput())
			return false;
		settings.setInt(texts[28], modeCombo
				.getSelectedIndex());
		settings.setInt(texts[33], sizeCombo
				.getSelectedIndex());
		settings.setBoolean(texts[24], autoOpenBox
				.isSelected());
		settings.setInt(texts[34], themeCombo
				.getSelectedIndex());
		// an empty folder leaves no file selected
		settings.setString(texts[5], cacheFileBox.getSelectedItem() == null ? ""
				: cacheFileBox.getSelectedItem().toString());
		settings.setInt(texts[42], (int) cacheSizeField
				.getSelectedId());
		// Check box states are stored as booleans, the combo boxes as selected indexes, and the
		// cache size as the looked-up id cast to int.
		settings.setBoolean(texts[12], rememberPageBox.isSelected());
		settings.setBoolean(texts[37], hideFilesBox.isSelected());

		return true;
	}

}
