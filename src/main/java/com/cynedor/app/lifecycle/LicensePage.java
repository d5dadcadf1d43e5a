package com.cynedor.app.lifecycle;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.TitledPanel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * The LicensePage class is the settings page for a service database and the
 * key that goes with it.
 * 
 * @see com.cynedor.app.lifecycle.MainFrame
 * @see com.cynedor.util.Settings
 */
@SuppressWarnings("all")
class LicensePage extends SettingsPage implements ActionListener, ItemListener {
	/**
	 * The enableBox variable contains the enabledService checkbox.
	 */
	protected LocalizedCheckBox enableBox;

	/**
	 * The pathField variable contains the service database path name field.
	 */
	protected ContextTextField pathField;

	/**
	 * The browseButton variable contains the service database chooser button.
	 */
	protected ActionButton browseButton;

	/**
	 * The typeBox variable identifies the type of database
	 */
	protected ValidatedComboBox typeBox;

	/**
	 * The passwordField variable containingthe user's password.
	 */
	private JPasswordField passwordField;

	/**
	 * The keyField variable contains the value the key is checked against.
	 */
	protected ContextTextField keyField;

	/**
	 * The keyPrefix variable contains the fixed first part of the key.
	 */
	protected ContextTextField keyPrefix;

	/**
	 * The keyPart2 variable contains the second part of the key.
	 */
	protected ContextTextField keyPart2;

	/**
	 * The keyPart3 variable contains the third part of the key.
	 */
	protected ContextTextField keyPart3;

	/**
	 * The keyPart4 variable contains the fourth part of the key.
	 */
	protected ContextTextField keyPart4;

	/**
	 * The keyPart5 variable contains the last part of the key.
	 */
	protected ContextTextField keyPart5;

	/**
	 * The pasteButton variable contains the paste from clipboard button.
	 */
	protected ActionButton pasteButton;

	/**
	 * The settingPrefix variable contains the character sequence to be
	 * prefixed to setting names, to avoid collisions.
	 */
	private String settingPrefix;

	/**
	 * The owner variable contains the mainframe property
	 */
	final MainFrame owner;

	private static final String[] strings;

	static {
		// Decode the packed string table
		String[] decoded = new String[53];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 10;
		int pos = -1;
		int key = 30;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength)
					.toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 86;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 31;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			// Continue with the second part of the table
			packed = "";
			packedLength = packed.length();
			chunkLength = 9;
			pos = -1;
			key = 1;
			lastPart = true;
		}
		strings = decoded;
	}

	public LicensePage(MainFrame owner, String prefix) {
		super(prefix + strings[38], prefix + strings[18]);

		this.owner = owner;
		settingPrefix = prefix;

		// Initialize the layout manager
		JPanel contentPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPanel.setLayout(gridbag);
		int x = 0;
		int y = 0;

		// Create the service panel
		TitledPanel servicePanel = new TitledPanel(prefix + strings[6]);
		GridBagLayout titledGridbag = new GridBagLayout();
		GridBagConstraints titledC = new GridBagConstraints();
		servicePanel.setLayout(titledGridbag);

		// Create the service enabled checkbox
		enableBox = new LocalizedCheckBox(prefix + strings[35]);
		enableBox.addItemListener(this);
		titledC.anchor = GridBagConstraints.NORTHWEST;
		titledC.gridx = x;
		titledC.gridy = y;
		titledC.fill = GridBagConstraints.NONE;
		titledC.gridwidth = GridBagConstraints.REMAINDER;
		titledC.gridheight = 1;
		titledC.insets = new Insets(0, 5, 5, 5);
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledGridbag.setConstraints(enableBox, titledC);
		servicePanel.add(enableBox);
		y++;

		// Create the service database path name field and label
		LocalizedLabel label = new LocalizedLabel(prefix + strings[29]);
		titledC.anchor = GridBagConstraints.SOUTHWEST;
		titledC.gridx = x;
		titledC.gridy = y;
		titledC.gridwidth = 1;
		titledC.gridheight = 1;
		titledC.fill = GridBagConstraints.VERTICAL;
		titledC.insets = new Insets(0, 20, 5, 5);
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledGridbag.setConstraints(label, titledC);
		servicePanel.add(label);
		pathField = new ContextTextField(20);
		titledC.anchor = GridBagConstraints.SOUTHWEST;
		String marker = AppUtils.getMarker();
		titledC.gridx = ++x;
		titledC.gridy = y;
		titledC.fill = GridBagConstraints.HORIZONTAL;
		titledC.gridwidth = 1;
		titledC.gridheight = 1;
		titledC.insets = new Insets(0, 5, 5, 5);
		titledC.weightx = 0.1;
		titledC.weighty = 0.0;
		titledGridbag.setConstraints(pathField, titledC);
		servicePanel.add(pathField);

		// Create the browse button
		browseButton = new ActionButton(prefix + strings[23]);
		browseButton.addActionListener(this);
		titledC.anchor = GridBagConstraints.SOUTHWEST;
		titledC.gridx = ++x;
		titledC.gridy = y;
		titledC.fill = GridBagConstraints.NONE;
		titledC.gridwidth = 1;
		titledC.gridheight = 1;
		titledC.insets = new Insets(0, 0, 5, 10);
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledGridbag.setConstraints(browseButton, titledC);
		servicePanel.add(browseButton);
		x = 0;
		y++;

		// Create the database type combobox and label
		label = new LocalizedLabel(prefix + strings[21]);
		titledC.anchor = GridBagConstraints.WEST;
		titledC.gridx = x;
		titledC.gridy = y;
		titledC.gridwidth = 1;
		titledC.gridheight = 1;
		titledC.fill = GridBagConstraints.VERTICAL;
		titledC.insets = new Insets(0, 20, 5, 5);
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledGridbag.setConstraints(label, titledC);

		servicePanel.add(label);

		this.typeBox = new ValidatedComboBox(
				MainWindow.settings.getStringArray(prefix + strings[30]));
		titledC.anchor = GridBagConstraints.NORTHWEST;
		titledC.gridx = ++x;
		titledC.gridy = y;
		titledC.fill = GridBagConstraints.HORIZONTAL;
		titledC.gridwidth = GridBagConstraints.REMAINDER;
		titledC.gridheight = 1;
		titledC.insets = new Insets(0, 5, 5, 10);
		titledC.weightx = 0.1;
		titledC.weighty = 0.0;
		titledGridbag.setConstraints(typeBox, titledC);
		servicePanel.add(typeBox);
		x = 0;
		y++;

		// Create the password field and label
		label = new LocalizedLabel(prefix + strings[48]);
		titledC.anchor = GridBagConstraints.NORTHWEST;
		titledC.gridx = x;
		titledC.gridy = y;
		titledC.gridwidth = 1;
		titledC.gridheight = 1;
		titledC.fill = GridBagConstraints.VERTICAL;
		titledC.insets = new Insets(0, 20, 5, 5);
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledGridbag.setConstraints(label, titledC);
		servicePanel.add(label);
		this.passwordField = new JPasswordField(25);
		titledC.anchor = GridBagConstraints.NORTHWEST;
		titledC.gridx = ++x;
		titledC.gridy = y;
		titledC.gridwidth = GridBagConstraints.REMAINDER;
		titledC.gridheight = 1;
		titledC.fill = GridBagConstraints.HORIZONTAL;
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledC.insets = new Insets(0, 5, 5, 10);
		titledGridbag.setConstraints(this.passwordField, titledC);
		servicePanel.add(this.passwordField);
		x = 0;
		y++;
		label = new LocalizedLabel(prefix + strings[14]);
		titledC.anchor = GridBagConstraints.NORTHWEST;
		titledC.gridx = x;
		titledC.gridy = y;
		titledC.gridwidth = 1;
		titledC.gridheight = 1;
		titledC.fill = GridBagConstraints.VERTICAL;
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledC.insets = new Insets(0, 20, 5, 5);
		titledGridbag.setConstraints(label, titledC);
		servicePanel.add(label, titledC);
		this.keyField = new ContextTextField();
		titledC.anchor = GridBagConstraints.NORTHWEST;
		titledC.gridx = ++x;
		titledC.gridy = y;
		titledC.gridwidth = GridBagConstraints.REMAINDER;
		titledC.gridheight = 1;
		titledC.fill = GridBagConstraints.HORIZONTAL;
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledC.insets = new Insets(0, 5, 5, 10);
		titledGridbag.setConstraints(this.keyField, titledC);
		servicePanel.add(this.keyField);
		x = 0;
		y++;

		// Create the service database key fields and the paste button
		label = new LocalizedLabel(prefix + strings[40]);
		titledC.anchor = GridBagConstraints.NORTHWEST;
		titledC.gridx = x;
		titledC.gridy = y;
		titledC.gridwidth = 1;
		titledC.gridheight = 1;
		titledC.fill = GridBagConstraints.VERTICAL;
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledC.insets = new Insets(0, 20, 5, 5);
		titledGridbag.setConstraints(label, titledC);
		servicePanel.add(label);
		JPanel keyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.keyPrefix = new ContextTextField(2, 2);
		this.keyPrefix.setEnabled(false);
		this.keyPrefix
				.setText(MainWindow.settings.getString(prefix + strings[19]));
		keyPanel.add(this.keyPrefix);
		keyPanel.add(new LocalizedLabel(prefix + strings[42]));
		this.keyPart2 = new ContextTextField(6, 4);
		keyPanel.add(this.keyPart2);
		keyPanel.add(new LocalizedLabel(strings[17]));
		this.keyPart3 = new ContextTextField(6, 4);
		keyPanel.add(this.keyPart3);
		keyPanel.add(new LocalizedLabel(prefix + strings[41]));
		this.keyPart4 = new ContextTextField(6, 4);
		keyPanel.add(this.keyPart4);
		keyPanel.add(new LocalizedLabel(prefix + strings[41]));
		this.keyPart5 = new ContextTextField(6, 4);
		keyPanel.add(this.keyPart5);
		this.pasteButton = new ActionButton(prefix + strings[32]);
		this.pasteButton.addActionListener(this);
		keyPanel.add(this.pasteButton);
		titledC.anchor = GridBagConstraints.NORTHWEST;
		titledC.gridx = ++x;
		titledC.gridy = y;
		titledC.fill = GridBagConstraints.HORIZONTAL;
		titledC.gridwidth = GridBagConstraints.REMAINDER;
		titledC.gridheight = 1;
		titledC.weightx = 0.0;
		titledC.weighty = 0.0;
		titledC.insets = new Insets(0, 5, 5, 8);
		titledGridbag.setConstraints(keyPanel, titledC);
		servicePanel.add(keyPanel);

		// Add the title panel to the contents panel
		x = 0;
		y = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 5, 10);
		c.weightx = 0.0;
		c.weighty = 0.0;
		gridbag.setConstraints(servicePanel, c);
		contentPanel.add(servicePanel);
		x = 0;
		y++;

		// Add filler so the service panel "floats" to the top
		LocalizedLabel pad = new LocalizedLabel();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		c.weightx = 0.1;
		c.weighty = 0.1;
		gridbag.setConstraints(pad, c);
		contentPanel.add(pad);

		// Set controls to their initial states
		enableBox.setSelected(settings.getBoolean(this.settingPrefix + strings[44],
				false));
		pathField.setText(settings.getString(this.settingPrefix + strings[1]));
		if (!StringUtil
				.isBlank(settings.getString(this.settingPrefix + strings[2])))
			passwordField.setText(strings[47]);
		typeBox.setSelectedIndex(settings.getInt(this.settingPrefix
				+ strings[26], 0));
		keyField.setText(settings.getString(this.settingPrefix + strings[39]));
		String key = settings.getString(this.settingPrefix + strings[7]);
		if (!StringUtil.isBlank(key)) {
			key = key.substring(3);
			this.keyPart2.setText(key.substring(0, 4));
			key = key.substring(5);
			this.keyPart3.setText(key.substring(0, 4));
			key = key.substring(5);
			this.keyPart4.setText(key.substring(0, 4));
			key = key.substring(5);
			this.keyPart5.setText(key);
		}
		setFieldsEnabled(enableBox.isSelected());
		pathField.requestFocus();
		add(contentPanel, strings[33]);
		if (marker == null) {
			Settings.setInstances(new Settings[2]);
		}
	}

	/**
	 * The pasteFromClipboard method copies the key from the clipboard into
	 * the key fields.
	 */
	public void pasteFromClipboard() {
		// Attempt to read the clipboard
		Clipboard clipboard = Toolkit.getDefaultToolkit()
				.getSystemClipboard();
		Transferable clipboardData = clipboard.getContents(this);
		String marker = AppUtils.getMarker();
		if (clipboardData == null) {
			// The clipboard is empty.
			AppLog.rootLog.debug(strings[34]);
			return;
		}

		// Read data from the clipboard
		String rawData = null;
		if (clipboardData.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			try {
				rawData = (String) clipboardData
						.getTransferData(DataFlavor.stringFlavor);
				AppLog.rootLog.debug(strings[3] + rawData);
			} catch (Exception e) {
				AppLog.rootLog.debug(e, e);
			}
		} else {
			// The clipboard does not contain text data!?!
			Dialogs
					.reportError(
							this,
							null,
							MainWindow.settings
									.getString(this.settingPrefix
											+ strings[20]),
							MainWindow.settings.getString(strings[36]));
			return;
		}
		String email = null;
		int emailPos;
		if ((emailPos = rawData.indexOf(strings[43])) != -1) {
			String line = rawData.substring(emailPos + 5);
			if ((emailPos = line.indexOf("\n")) != -1)
				line = line.substring(0, emailPos);
			email = line.trim();
		}
		if (!StringUtil.isBlank(email)) {
			keyField.setText(email);
		}
		String firstPart = null;
		String an = MainWindow.settings.getString(this.settingPrefix
				+ strings[8])
				+ strings[37];
		if ((emailPos = rawData.indexOf(an)) != -1) {
			firstPart = rawData.substring(emailPos + an.length());
			// Strip the rest of the line
			if ((emailPos = firstPart.indexOf("\n")) != -1)
				firstPart = firstPart.substring(0, emailPos);
			firstPart = firstPart.trim();
		} else if ((emailPos = rawData.indexOf(MainWindow.settings
				.getString(this.settingPrefix + strings[4]) + "")) != -1) {
			// Capture the rest of the line from the current position
			firstPart = rawData.substring(emailPos);
			if ((emailPos = firstPart.indexOf("\n")) != -1)
				firstPart = firstPart.substring(0, emailPos);
			// Get the first word on the line
			if ((emailPos = firstPart.indexOf(" ")) != -1)
				firstPart = firstPart.substring(0, emailPos);
		}

		// Ensure that a key is present
		if (StringUtil.isBlank(firstPart)) {
			Dialogs.reportError(this, null, MainWindow.settings
					.getString(this.settingPrefix + strings[11]),
					MainWindow.settings.getString(strings[25]));
			keyField.requestFocus();
			return;
		}
		if (!firstPart.startsWith(MainWindow.settings.getString(this.settingPrefix
				+ strings[10]) + "")) {
			Dialogs.reportError(this, null, MainWindow.settings
					.getString(this.settingPrefix + strings[11]),
					MainWindow.settings.getString(strings[25]));
			keyField.selectAll();
			keyField.requestFocus();
			return;
		}
		// Check the key against the pasted e-mail address
		MainWindow.settings.loadResources(ResourceStrings.labels);
		if (!MainWindow.settings.isValidKey(email,
				firstPart, false)) {
			Dialogs.reportError(this, null, MainWindow.settings
					.getString(this.settingPrefix + strings[12]),
					MainWindow.settings.getString(strings[25]));
			keyField.selectAll();
			keyField.requestFocus();
			return;
		}
		firstPart = firstPart.substring(3);
		String key1;
		String key2 = "";
		String key3 = "";
		String key4 = "";
		if ((emailPos = firstPart.indexOf("")) != -1) {
			key1 = firstPart.substring(0, emailPos);
			firstPart = firstPart.substring(emailPos + 1);
			key1 = key1.trim();
			if (marker != null)
				key2 = firstPart;
		} else {
			key1 = firstPart;
		}
		if (!StringUtil.isBlank(key1) && key1.length() == 4) {
			keyPart2.setText(key1);
		}
		if ((emailPos = key2.indexOf("")) != -1) {
			key1 = key2.substring(0, emailPos);
			key2 = key2.substring(emailPos + 1);
			key1 = key1.trim();
			if (marker != null)
				key3 = key2;
		} else {
			key1 = key2;
		}
		if (!StringUtil.isBlank(key1) && key1.length() == 4) {
			keyPart3.setText(key1);
		}
		if ((emailPos = key3.indexOf("")) != -1) {
			key1 = key3.substring(0, emailPos);
			key3 = key3.substring(emailPos + 1);
			key1 = key1.trim();
			if (marker != null)
				key4 = key3;
		} else {
			key1 = key3;
		}
		if (!StringUtil.isBlank(key1) && key1.length() == 4) {
			keyPart4.setText(key1);
		}
		if (!StringUtil.isBlank(key4) && key4.length() == 4) {
			keyPart5.setText(key4);
		}
	}

	/**
	 * The validateInput method confirms that all of the values entered by
	 * the user are valid.
	 * 
	 * @return Success or failure.
	 */
	@Override
	public boolean validateInput() {
		// Ensure that all of the controls are valid
		MainWindow.settings.loadResources(ResourceStrings.labels);
		if (enableBox.isSelected()) {
			// Ensure that all of the database fields are present
			if (StringUtil.isBlank(pathField.getText().trim())) {
				Dialogs.reportError(this, null, MainWindow.settings
						.getString(this.settingPrefix + strings[24]),
						MainWindow.settings.getString(strings[25]));
				pathField.requestFocus();
				return false;
			}
			// Determine the type of path field
			String requiredExtension = null;
			if (this.settingPrefix.equals(MainFrame.primaryTabKey))
				requiredExtension = strings[50];
			else if (this.settingPrefix.equals(MainFrame.secondaryTabKey))
				requiredExtension = strings[51];
			else if (this.settingPrefix
					.equals(MainFrame.tertiaryTabKey))
				requiredExtension = strings[16];
			// Ensure that the path name is valid
			if (!isValidPath(this.pathField.getText(), requiredExtension)) {
				Dialogs.reportError(
						this,
						null,
						MainWindow.settings
								.getString(this.settingPrefix
										+ strings[49]),
						MainWindow.settings.getString(strings[52]));
				pathField.selectAll();
				pathField.requestFocus();
				return false;
			}

			// Ensure that the key is well-formed and the email matches it
			String email = new String(keyField.getText());
			if (!StringUtil.isBlank(email)) {
				String key = keyPrefix.getText().trim()
						+ keyPart2.getText().trim() + keyPart3.getText().trim()
						+ keyPart4.getText().trim() + keyPart5.getText().trim();
				if (!MainWindow.settings.isValidKey(email, key, false)) {
					Dialogs.reportError(this, null, MainWindow.settings
							.getString(this.settingPrefix + strings[0]),
							MainWindow.settings.getString(strings[25]));
					keyField.selectAll();
					keyField.requestFocus();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The save method saves the values of the control's contents to the
	 * appropriate settings.
	 * 
	 * @return Success or failure of the operation.
	 */
	@Override
	public boolean save() {
		String marker = AppUtils.getMarker();
		// Validate the fields
		if (!this.validateInput())
			return false;
		// Save the values
		settings.setString(this.settingPrefix + strings[9], Boolean
				.toString(enableBox.isSelected()));
		settings.setString(this.settingPrefix + strings[31], pathField
				.getText());
		char[] pwField = passwordField.getPassword();
		String password = new String(pwField);
		if (!StringUtil.isBlank(password)) {
			if (!password.equals(strings[22])) {
				settings.setString(this.settingPrefix + strings[13],
						Settings.encodePassword(password));
				if (marker == null) {
					settings.remove(this.settingPrefix +
							strings[13]);
				}
			}
		} else {
			settings.remove(this.settingPrefix +
					strings[13]);
		}
		settings.setString(this.settingPrefix + strings[46], this.typeBox
				.getSelectedIndex()
				+ "");
		String email = new String(keyField.getText());
		if (!StringUtil.isBlank(email)) {
			settings.setString(this.settingPrefix + strings[5], email);
			settings.setString(this.settingPrefix
					+ strings[28], keyPrefix.getText().trim()
					+ keyPart2.getText().trim() + keyPart3.getText().trim()
					+ keyPart4.getText().trim() + keyPart5.getText().trim());
		}
		return true;
	}

	/**
	 * The setFieldsEnabled method ensures that every field's state matches the
	 * enable boolean
	 * 
	 * @param enable
	 *            The service enabled state.
	 */
	public void setFieldsEnabled(boolean enable) {
		this.pathField.setEnabled(enable);
		this.browseButton.setEnabled(enable);
		this.passwordField.setEnabled(enable);
		this.typeBox.setEnabled(enable);
		this.keyField.setEnabled(enable);
		this.keyPart2.setEnabled(enable);
		this.keyPart3.setEnabled(enable);
		this.keyPart4.setEnabled(enable);
		this.keyPart5.setEnabled(enable);
		this.pasteButton.setEnabled(enable);

	}

	/**
	 * The isValidPath determines if the path name seems to be valid.
	 * 
	 * @param pathName
	 *            The path name in question.
	 * @param requiredExtension
	 *            The extension to check for (Null to do no checking).
	 * @return Whether or not the path name seems to be valid.
	 */
	public boolean isValidPath(String pathName, String requiredExtension) {
		// Check for missing values
		if (StringUtil.isBlank(pathName))
			return false;
		File file = new File(pathName);
		if (!file.exists())
			return false;
		// Check the type
		if (StringUtil.isBlank(requiredExtension))
			return true;
		String lowerCaseRequired = requiredExtension.toLowerCase();
		String lowerCasePath = pathName.toLowerCase();
		if (lowerCasePath.endsWith(lowerCaseRequired))
			return true;
		return false;
	}

	/**
	 * The chooseFile method prompts the user to find the service database
	 * file.
	 * 
	 * @param path
	 *            the current path (Will be used as default directory, or null
	 *            for default).
	 * @param dialogType
	 *            The kind of file to choose.
	 * @return The path name (or null if no file was chosen).
	 */
	protected String chooseFile(String path, int dialogType) {
		// Start at the default directory if no current path is set
		if (StringUtil.isBlank(path))
			path = Settings.getDefaultDirectory();
		// Prompt the user to choose a file from the file system
		FileChooser picker = new FileChooser(this.owner.getFrame(),
				MainWindow.settings.getString(this.settingPrefix
						+ strings[15]), path);
		picker.setDialogKind(dialogType);
		picker.setDialogType(1);
		picker.setAllowMultiple(false);
		picker.setAcceptAllFilter(false);
		picker.showDialog();
		// Return the chosen path (or null if none was selected)
		path = picker.getSelectedPath();
		if (StringUtil.isBlank(path))
			return null;
		// Display a message and return null if the file doesn't exist
		File file = new File(path);
		if (!file.exists()) {
			Dialogs.reportError(this, null, MainWindow.settings
					.getString(this.settingPrefix + strings[45]),
					MainWindow.settings.getString(strings[27]));
			return null;
		}
		return path;
	}

	@Override
	public String getHelpTopic() {
		return null;
	}

	/**
	 * The actionPerformed method handles button clicks.
	 * 
	 * @param e
	 *            The event that caused this method to be called.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String marker = AppUtils.getMarker();

		Component c = (Component) e.getSource();
		e.getActionCommand();
		if (c == browseButton) {
			// Prompt the user for the database
			int fileKind = -1;
			chooseKind: {
				if (this.settingPrefix.equals(MainFrame.primaryTabKey)) {
					fileKind = 17;
					if (marker != null)
						break chooseKind;
				}
				if (this.settingPrefix.equals(MainFrame.secondaryTabKey)) {
					fileKind = 25;
					if (marker != null)
						break chooseKind;
				}
				if (this.settingPrefix.equals(MainFrame.tertiaryTabKey))
					fileKind = 22;
			}
			String file = chooseFile(pathField.getText(),
					fileKind);
			if (!StringUtil.isBlank(file)) {
				pathField.setText(file);
			}
			if (marker != null)
				return;
		}
		if (c == pasteButton) {
			this.pasteFromClipboard();
		}
	}

	/**
	 * The itemStateChanged method processes checkbox events.
	 * 
	 * @param e
	 *            The event that caused this method to be called.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Retrieve the checkbox that changed
		Component c = (Component) e.getSource();
		boolean enable = e.getStateChange() == ItemEvent.SELECTED;
		// Update the appropriate panel
		if (c == enableBox) {
			setFieldsEnabled(enable);
			if (enable)
				pathField.requestFocus();
		}
	}
}
