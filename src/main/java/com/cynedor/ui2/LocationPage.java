/*
 * A wizard page where the user picks a folder, either by typing or through a directory chooser.
 * When applied going forward, it checks that the folder holds a session file for the current
 * application mode and stores values read from that file in the page's settings. Typing or
 * browsing sets the inherited ready flag and then asks the owning dialog's controls to update.
 * apply loads the session file as Java properties and accepts it only when its version entry
 * matches one expected value. It then records a frame path and an absolute database folder under
 * the chosen folder, which getDatabasePath exposes to other code.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class LocationPage extends BasePanel implements ActionListener, DocumentListener {

	protected ContextTextField pathField;
	protected ActionButton browseButton;
	final SearchDialog owner;

	/**
	 * Table of texts and keys, indexed by number throughout the class and filled once by the
	 * static initialiser at the end of the class.
	 */
	private static final String strings[];

	public LocationPage(final SearchDialog owner) {

		// Both strings passed up are localized texts looked up through keys from the table.
		super(Settings.getInstance().getString(strings[13]), Settings.getInstance().getString(strings[8]));
		this.owner = owner;
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel panel = new JPanel(layout);

		LocalizedLabel pathLabel = new LocalizedLabel(strings[9]);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// Row 0 holds the label, field and button in columns 0 to 2, each with its own insets, so
		// the row sits 15 pixels below the top edge.
		constraints.insets = new Insets(15, 10, 0, 10);
		constraints.weightx = (double) 0;
		constraints.weighty = (double) 0;
		layout.setConstraints(pathLabel, constraints);
		panel.add(pathLabel);

		pathField = new ContextTextField(20);
		pathField.getDocument().addDocumentListener(this);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(15, 10, 0, 0);
		// The field is the only component with horizontal weight, so it alone takes extra width
		// when the dialog grows.
		constraints.weightx = 0.1D;
		constraints.weighty = (double) 0;
		layout.setConstraints(pathField, constraints);
		panel.add(pathField);

		browseButton = new ActionButton(Settings.getInstance().getString(strings[29]));
		browseButton.addActionListener(this);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(15, 5, 0, 10);
		constraints.weightx = (double) 0;
		constraints.weighty = (double) 0;
		layout.setConstraints(browseButton, constraints);
		panel.add(browseButton);

		LocalizedLabel filler = new LocalizedLabel();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridwidth = 1;
		// A gridheight of 0 is GridBagConstraints.REMAINDER, making this empty label the last cell
		// in its column; with weighty 0.1 it absorbs spare height and keeps row 0 at the top.
		constraints.gridheight = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.weightx = (double) 0;
		constraints.weighty = 0.1D;
		layout.setConstraints(filler, constraints);
		panel.add(filler);

		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(panel, strings[12]);
		add(panel2, strings[21]);
		// Seeds one settings entry when the page is built, before any apply.
		getSettings().put(strings[16], strings[26]);
	}

	@Override
	public void refresh() {

		// Entering the page clears ready, so the controls updated next treat the page as not
		// filled in until the user types or browses.
		ready = false;
		SearchDialog.getControls(this.owner).update();
	}

	/** @return the database folder found in the backup, or null before the page is applied */
	static String getDatabasePath(LocationPage page) {
		return (String) page.getSettings().get(strings[25]);
	}

	@Override
	public String getTitle() {

		return strings[18];
	}

	@Override
	public boolean apply(boolean forward) {

		// Going back needs no valid folder, so nothing is checked or stored.
		if (!forward) {
			return true;
		}
		String path = pathField.getText();
		File file = new File(path);
		// The folder must exist as a directory and the text must be non-blank; otherwise an error
		// is shown, focus returns to the field and the page stays.
		if ((!file.isDirectory() || !file.exists()) || StringUtil.isBlank(path)) {
			Dialogs.reportError(this.owner, null, Settings.getInstance().getString(strings[22]),
					Settings.getInstance().getString(strings[27]));
			pathField.requestFocus();
			return false;
		}
		getSettings().put(strings[4], pathField.getText());
		int mode = AppContext.getMode();
		AppContext.getDatabase();
		File sessionFolder;
		// The session folder lies two fixed levels below the chosen folder; if it is missing, the
		// session error is reported.
		sessionFolder = new File(FileUtils.joinPath(FileUtils.joinPath(path, strings[20]), strings[15]));
		if (!sessionFolder.exists()) {
			Dialogs.reportError(this.owner, null, Settings.getInstance().getString(strings[24]),
					Settings.getInstance().getString(strings[11]));
			pathField.requestFocus();
			return false;
		}
		String sessionFileName = null;
		// The mode decides which session file is read; for a mode other than 1, 2 or 3 the name
		// stays null, so building the File below throws NullPointerException, which the catch
		// block turns into the usual error.
		switch (mode) {
		case 1:
			sessionFileName = strings[0];
			break;
		case 2:
			sessionFileName = strings[1];
			break;
		case 3:
			sessionFileName = strings[5];
			break;
		}
		try {
			Properties properties = new Properties();
			File sessionFile = new File(sessionFolder, sessionFileName);
			FileInputStream inputStream = new FileInputStream(sessionFile);
			properties.load(inputStream);
			inputStream.close();
			boolean sessionLoaded = false;
			// A missing version entry falls back to a default from the table; only an exact match
			// with one expected value counts as a loaded session.
			String versionString = properties.getProperty(strings[23], strings[10]);
			if ((versionString != null) && versionString.equals(strings[2])) {
				sessionLoaded = true;
				String framePath = properties.getProperty(strings[19], "");
				String dbPath = properties.getProperty(strings[28], "");
				getSettings().put(strings[6], framePath);
				// The stored database path goes through FileUtils.replaceCharacters and, if it
				// contains the configured web folder followed by a fixed suffix, is cut to start
				// there; for example, a prefix "a/b/" before that marker is dropped.
				String databasePath = FileUtils.replaceCharacters(dbPath);
				String webFolder = Settings.getInstance().getString(strings[7]);
				int pos = databasePath.indexOf(webFolder + strings[3]);
				if (pos != -1) {
					// Keep only the part of the path from the marker onward
					databasePath = databasePath.substring(pos);
				}
				// The remaining relative path is resolved under the chosen folder and stored as an
				// absolute path, which getDatabasePath later returns.
				File databaseFolder = new File(pathField.getText(), databasePath);
				databasePath = databaseFolder.getAbsolutePath();
				getSettings().put(strings[25], databasePath);
			}
			if (!sessionLoaded) {
				Dialogs.reportError(this.owner, null, Settings.getInstance().getString(strings[24]),
						Settings.getInstance().getString(strings[11]));
				pathField.requestFocus();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Dialogs.reportError(this.owner, null, Settings.getInstance().getString(strings[24]),
					Settings.getInstance().getString(strings[11]));
			pathField.requestFocus();
			return false;
		}
		return true;

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The settings array matters only when the field is blank, where it decides whether a file
		// is preselected in the chooser.
		Settings settings[] = AppContext.getSettingsArray();
		if (e.getSource() == this.browseButton) {
			FileChooser chooser = new FileChooser(this.owner, Settings.getInstance().getString(strings[14]), null);
			chooser.setDialogType(2);
			// Exactly one directory can be chosen; a non-blank field text is preselected so
			// browsing starts from the current entry.
			chooser.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setAllowMultiple(false);
			String text = pathField.getText();
			if (StringUtil.isBlank(text)) {
				chooser.setDirectory("");
				if (settings != null) {
					chooser.selectFile(new File(text));
				}
			} else {
				chooser.selectFile(new File(text));
			}
			chooser.showDialog();
			String result = chooser.getSelectedPath();
			// A cancelled chooser yields null, which leaves ready false and the field unchanged
			// without updating the controls.
			if (result == null) {
				this.ready = false;
				return;
			}
			// Only a chosen path marks the page ready and is copied into the field before the
			// controls are refreshed.
			this.ready = true;
			this.pathField.setText(result);
			SearchDialog.getControls(this.owner).update();
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {

		Settings settings[] = AppContext.getSettingsArray();
		if (e.getDocument() == this.pathField.getDocument()) {
			String path = pathField.getText();
			// An empty field makes the page ready only when the settings array exists; any other
			// text, even spaces, makes it ready, since the real check happens in apply.
			if (path.equals("")) {
				ready = false;
				ready = (settings != null);
			} else {
				ready = true;
			}
			SearchDialog.getControls(this.owner).update();
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {

		// Insertions and removals are handled exactly like attribute changes.
		changedUpdate(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {

		changedUpdate(e);
	}

	static {
		// Decodes the string table from two blocks of length-prefixed entries
		String decoded[] = new String[30];
		int msgCt = 0;
		String string = "";
		int len = string.length();
		char tp = '\u0012';
		int mask = 15;
		boolean lastBlock = false;
		int ci = -1;
		while (true) {
			ci++;
			char[] chars = string.substring(ci, ci + tp).toCharArray();
			int pos = 0;
			do {
				int xorValue;
				switch (pos % 7) {
				case 0:
					xorValue = 57;
					break;
				case 1:
					xorValue = 120;
					break;
				case 2:
					xorValue = 97;
					break;
				case 3:
					xorValue = 61;
					break;
				case 4:
					xorValue = 120;
					break;
				case 5:
					xorValue = 43;
					break;
				default:
					xorValue = 3;
					break;
				}
				// Each character is XORed with the block's mask combined with a key that repeats
				// every seven positions, so the first block uses mask 15 and the second mask 60.
				chars[pos] = (char) (chars[pos] ^ (mask ^ xorValue));
				pos++;
			} while (pos < chars.length);
			decoded[msgCt++] = new String(chars).intern();
			// The character after an entry gives the next entry's length; when a block is used up,
			// the second block starts once and then the loop ends.
			if ((ci += tp) < len) {
				tp = string.charAt(ci);
				continue;
			}
			if (lastBlock) {
				break;
			}
			string = "";
			len = string.length();
			tp = '\u0013';
			ci = -1;
			mask = 60;
			lastBlock = true;
		}
		strings = decoded;
	}
}
