package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.util.StringUtil2;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

class SaveLocationPanel extends BasePanel
	implements ActionListener, DocumentListener {
	protected ContextTextField pathField;
	protected LocalizedCheckBox timestampCheckBox;
	protected ActionButton browseButton;
	public SaveLocationPanel(TabbedDialog owner) {
		super(Settings.getInstance().getString(strings[23]), Settings.getInstance().getString(strings[18]));
		this.owner = owner;
		// Create a panel of ui components that correspond to settings
		// laid out with a GridBag layout manager
		GridBagLayout layout;
		GridBagConstraints constraints;
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		JPanel formPanel = new JPanel(layout);
		//
		// Save Location Field
		//
		LocalizedLabel pathLabel = new LocalizedLabel(strings[8]);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(0, 10, 0, 10);
		constraints.weightx = 0;
		constraints.weighty = 0;
		layout.setConstraints(pathLabel, constraints);
		formPanel.add(pathLabel);
		pathField = new ContextTextField(20);
		pathField.getDocument().addDocumentListener(this);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(0, 10, 0, 0);
		constraints.weightx = 0.1;
		constraints.weighty = 0;
		layout.setConstraints(pathField, constraints);
		formPanel.add(pathField);
		//
		//
		// Save Location Browse Button
		//
		browseButton = new ActionButton(Settings.getInstance().getString(strings[14]));
		browseButton.addActionListener(this);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(0, 5, 0, 10);
		constraints.weightx = 0;
		constraints.weighty = 0;
		layout.setConstraints(browseButton, constraints);
		formPanel.add(browseButton);
		//
		// Timestamp Checkbox
		//
		timestampCheckBox = new LocalizedCheckBox(strings[19],
				Settings.getInstance().getBoolean(strings[9], true));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(timestampCheckBox, constraints);
		formPanel.add(timestampCheckBox);
		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(formPanel, strings[16]);
		add(outerPanel, strings[12]);
		getSettings().put(strings[2], strings[25]);
	}
	@Override
	public void refresh() {
		String path = (String) getSettings().get(strings[7]);
		if (!StringUtil.isBlank(path)) {
			pathField.setText(path);
			this.getSettings().remove(strings[7]);
		}
		modified = false;
		TabbedDialog.getControls(owner).update();
	}
	@Override
	public String getTitle() {
		return strings[20];
	}
	/**
	 *	Sets the path field to the default location for the current database file.
	 */
	public void refreshDefaultPath() {
		String databaseFileName = AppContext.getDatabase().getSourceFileName();
		String foo = new StringBuilder().append(FileUtils.joinPath(Settings.getInstance().getString(strings[4]),
				databaseFileName)).append(strings[22]).toString();
		pathField.setText(foo);
		getSettings().put(strings[11], foo);
	}
	@Override
	public boolean apply(boolean errorCheck) {
		if (!errorCheck) {
			return true;
		}
		String path = pathField.getText(), fileName, conversionExtension;
		File saveLocation, parentDirectory;
		saveLocation = new File(path);
		parentDirectory = saveLocation.getParentFile();
		fileName = saveLocation.getName();
		conversionExtension = new StringBuilder().append(FileChooser.typeName(
				18)).toString();
		if (!saveLocation.isDirectory() && !StringUtil.isBlank(fileName)) {
			//
			// If the fileName doesn't already end with the file type's extension,
			// append it and construct a new pathName to save to
			//
			if (!StringUtil2.endsWithIgnoreCase(fileName, conversionExtension)) {
				fileName += conversionExtension;
				path = new File(parentDirectory, fileName).getAbsolutePath();
				pathField.setText(path);
			}
			getSettings().put(strings[0], pathField.getText());
			if (timestampCheckBox.isSelected()) {
				saveLocation = new File(path);
				parentDirectory = saveLocation.getParentFile();
				fileName = saveLocation.getName();
				int index = fileName.lastIndexOf("");
				SimpleDateFormat formatter = new SimpleDateFormat(strings[1]);
				String dateTime = formatter.format(new Date());
				fileName = fileName.substring(0, index) + " " + dateTime + fileName.substring(index);
				saveLocation = new File(parentDirectory, fileName);
				path = saveLocation.getAbsolutePath();
			}
			File file = new File(path);
			//
			// Ask before overwriting an existing file
			//
			if (file.exists() && !Dialogs.confirmYesNo(owner,
					Settings.getInstance().getString(strings[21]),
					Settings.getInstance().getString(strings[17]))) {
				return false;
			}
			if (!file.getParentFile().exists()) {
				String bogePath;
				bogePath = file.getParentFile().getAbsolutePath();
				Object[] arguments = new Object[]{
					bogePath
				};
				Dialogs.reportError(
						owner,
						null,
						Settings.getInstance().formatMessage(strings[10], arguments),
						Settings.getInstance().getString(strings[6]));
				return false;
			}
			pathField.setText(path);
			Settings.getInstance().setBoolean(strings[15], timestampCheckBox.isSelected());
			getSettings().put(strings[5], pathField.getText());
		} else {
			Dialogs.reportError(
					owner,
					null, Settings.getInstance().getString(strings[24]),
					Settings.getInstance().getString(strings[3]));
			pathField.requestFocus();
			return false;
		}
		return true;
	}
	/*
	* Handle ActionEvents
	*/
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		String path;
		File aFile;
		if (source == browseButton) {
			if (owner.buttonBar == null) {
				owner.buttonBar = new FileChooser(
						owner,
						Settings.getInstance().getString(strings[13]), null);
				owner.buttonBar.setDialogType(2);
				owner.buttonBar.setAllowMultiple(false);
			}
			owner.buttonBar.resetFilters();
			owner.buttonBar.setDialogKind(18);
			path = pathField.getText();
			if (StringUtil.isBlank(path)) {
				path = Settings.getDefaultDirectory();
				owner.buttonBar.setDirectory(path);
			} else {
				aFile = new File(path);
				owner.buttonBar.selectFile(aFile);
			}
			owner.buttonBar.showDialog();
			path = owner.buttonBar.getSelectedPath();
			if (path == null) {
				return;
			}
			pathField.setText(path);
		}
	} // actionPerformed
	@Override
	public void changedUpdate(DocumentEvent e) {
		Document source = e.getDocument();
		if (source == pathField.getDocument()) {
			if (pathField.getText().equals("")) {
				ready = false;
			} else {
				ready = true;
			}
		}
	} // changedUpdate
	@Override
	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}
	@Override
	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}
	final TabbedDialog owner;
	private static final String[] strings;
	// Decode the packed string table
	static {
		String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0004';
		int position = -1;
		outer: while (true) {
			int key = 90;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 45;
							break;
						case 1:
							mask = 18;
							break;
						case 2:
							mask = 6;
							break;
						case 3:
							mask = 28;
							break;
						case 4:
							mask = 82;
							break;
						case 5:
							mask = 85;
							break;
						default:
							mask = 105;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				decoded[count++] = value;
				position += chunkLength;
				if (stage == 0) {
					if (position >= packedLength) {
						strings = decoded;
						break outer;
					}
					chunkLength = packed.charAt(position);
				} else {
					if (position < packedLength) {
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u0010';
					position = -1;
				}
				key = 127;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
