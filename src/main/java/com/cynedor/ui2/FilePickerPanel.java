/*
 * Builds a panel for the options dialog where the user picks an output file path, an overwrite
 * flag and, for some data kinds, a format from a combo box. The constructor lays out a grid of
 * label, path field, browse button and filler on row 0, then the checkbox on row 1, and keeps row
 * 2 for the format pair. refresh() then adds or removes that pair. refreshPath() builds a default
 * path from Settings values, while the browse button and typing in the field also change the path.
 * Each edit writes the text into the panel's settings map, and apply() checks the path before
 * storing the final choices in the same map.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ValidatedComboBox;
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

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Acts as its own listener for the browse button and for edits to the path field's document.
 */
class FilePickerPanel extends BasePanel implements ActionListener, DocumentListener {
	/**
	 * Filled once by the static initializer; entries serve as Settings keys, settings-map keys and
	 * label text.
	 */
	private static final String[] STRINGS;
	protected ContextTextField pathField;
	protected LocalizedCheckBox overwriteCheck;
	protected ActionButton browseButton;
	protected FileChooser fileDialog;
	protected LocalizedLabel pathLabel;
	protected ValidatedComboBox formatCombo;
	JPanel contentPanel;
	/**
	 * Grid row kept free for the format label and combo; the constructor sets it to 2.
	 */
	protected int row;
	/**
	 * Parent for error dialogs and the file chooser, and the argument to OptionsDialog's static
	 * helpers.
	 */
	final OptionsDialog dialog;

	public FilePickerPanel(OptionsDialog owner) {
		super(Settings.getInstance().getString(STRINGS[28]), Settings.getInstance().getString(STRINGS[35]));
		this.dialog = owner;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		// Panel
		this.contentPanel = new JPanel(gbl);

		// Row 0 holds columns 0 to 3 (label, field, button, filler), row 1 starts at column 1, and
		// row 2 is the reserved row.
		int gridX = 0, gridY = 0;

		// Path label
		LocalizedLabel label = new LocalizedLabel(STRINGS[9]);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = gridX;
		constraints.gridy = gridY;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(20, 10, 0, 10);
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		gbl.setConstraints(label, constraints);
		this.contentPanel.add(label);

		gridX++;

		// Path field
		this.pathField = new ContextTextField(20);
		this.pathField.getDocument().addDocumentListener(this);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = gridX;
		constraints.gridy = gridY;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(20, 10, 0, 0);
		// With HORIZONTAL fill, a non-zero weight lets the field share extra width with the filler
		// cell.
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		gbl.setConstraints(this.pathField, constraints);
		this.contentPanel.add(this.pathField);

		gridX++;

		// Browse button
		this.browseButton = new ActionButton(STRINGS[2]);
		this.browseButton.addActionListener(this);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = gridX;
		constraints.gridy = gridY;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(20, 5, 0, 10);
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		gbl.setConstraints(this.browseButton, constraints);
		this.contentPanel.add(this.browseButton);

		gridX++;

		// Dummy
		LocalizedLabel dummy = new LocalizedLabel();

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = gridX;
		constraints.gridy = gridY;
		// REMAINDER makes the empty filler the last cell of row 0 so it takes up leftover width.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;

		constraints.insets = new Insets(0, 0, 0, 0);

		gbl.setConstraints(dummy, constraints);
		this.contentPanel.add(dummy);

		gridY++;
		// Column 1 puts the checkbox under the path field rather than under the label.
		gridX = 1;

		// Overwrite check box
		this.overwriteCheck = new LocalizedCheckBox(STRINGS[42], Settings.getInstance().getBoolean(STRINGS[36]));

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = gridX;
		constraints.gridy = gridY;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.insets = new Insets(0, 10, 0, 10);
		gbl.setConstraints(this.overwriteCheck, constraints);
		this.contentPanel.add(this.overwriteCheck);

		gridY++;
		gridX = 0;

		// Row reserved for the format options, added and removed in refresh()
		this.row = gridY;

		// Label for the format combo box
		this.pathLabel = new LocalizedLabel(STRINGS[14]);

		// Format combo box
		this.formatCombo = new ValidatedComboBox(Settings.getInstance().getStringArray(STRINGS[46]));
		// Restores the combo choice that apply() saves under the same key, with 0 passed as the
		// fallback.
		this.formatCombo.setSelectedIndex(Settings.getInstance().getInt(STRINGS[21], 0));

		JPanel main = new JPanel(new BorderLayout());
		main.add(this.contentPanel, STRINGS[45]);
		add(main, STRINGS[10]);
	}

	@Override
	public void refresh() {
		Settings[] t = AppContext.getSettingsArray();

		// Controls are updated before the data kind is read from the settings map.
		OptionsDialog.getControls(this.dialog).update();

		// The value must be an Integer; a missing entry makes intValue() throw a
		// NullPointerException.
		int dataKind = ((Integer) getSettings().get(STRINGS[6])).intValue();
		if (dataKind == 0 || dataKind == 1) {
			// Stops the pair from being added twice when refresh() runs again while it is already
			// showing.
			if (this.contentPanel.isAncestorOf(this.formatCombo)) {
				return;
			}

			GridBagLayout gbl = (GridBagLayout) this.contentPanel.getLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			// Label for the format combo box
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridx = 0;
			// Uses the reserved row so the pair appears below the overwrite checkbox.
			constraints.gridy = this.row;
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.insets = new Insets(20, 10, 0, 10);
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			gbl.setConstraints(this.pathLabel, constraints);
			this.contentPanel.add(this.pathLabel);

			// Format combo box
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 1;
			constraints.gridy = this.row;
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;

			constraints.insets = new Insets(20, 10, 0, 10);
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			gbl.setConstraints(this.formatCombo, constraints);
			this.contentPanel.add(this.formatCombo);

			// Returning keeps the pair just added; without it the block below would remove it
			// again.
			if (t == null) {
				return;
			}

		}
		// If the format row is showing
		if (this.contentPanel.isAncestorOf(this.formatCombo)) {
			// Remove the 2 components
			this.contentPanel.remove(this.pathLabel);
			this.contentPanel.remove(this.formatCombo);
		}
	}

	@Override
	public String getTitle() {
		// Used when the mode is not 1, 2 or 3.
		String title = STRINGS[26];

		int export = AppContext.getMode();
		switch (export) {
		case 1: // '\001'
			title = STRINGS[37];
			break;

		case 2: // '\002'
			title = STRINGS[1];
			break;

		case 3: // '\003'
			title = STRINGS[32];
			break;
		}

		return title;
	}

	public void refreshPath() {
		Settings[] t = AppContext.getSettingsArray();

		String name = "";
		String path = "";
		// Reads the format from a different map key than the data kind used by refresh() and
		// apply().
		int format = ((Integer) getSettings().get(STRINGS[24])).intValue();

		// A break leaves the labelled block with the path chosen so far and goes on to split it.
		choosePath: {
			if (format == 5) {
				path = FileUtils.joinPath(Settings.getInstance().getString(STRINGS[12]),
						Settings.getInstance().getString(STRINGS[8]));

				if (t == null) {
					break choosePath;
				}

			}

			if (format == 2) {
				path = FileUtils.joinPath(Settings.getInstance().getString(STRINGS[3]),
						Settings.getInstance().getString(STRINGS[5]));

				if (t == null) {
					break choosePath;
				}

			}

			// Format 11 joins a fixed table entry as the file name, but uses the Settings name
			// instead when t is not null.
			if (format == 11) {
				path = FileUtils.joinPath(Settings.getInstance().getString(STRINGS[17]), STRINGS[40]);
				if (t != null) {
					path = FileUtils.joinPath(Settings.getInstance().getString(STRINGS[17]),
							Settings.getInstance().getString(STRINGS[13]));
				}
			} else {
				path = FileUtils.joinPath(Settings.getInstance().getString(STRINGS[17]),
						Settings.getInstance().getString(STRINGS[13]));
			}
		}

		// The path is split so the name can get a suffix before being joined back to its
		// directory.
		File file = new File(path);
		File dir = file.getParentFile();
		name = file.getName();

		if (name.lastIndexOf("") == -1) {
			switch (format) {
			case 0: // '\0'
				name = name + "" + STRINGS[25];
				if (t == null) {
					break;
				}

			case 1: // '\001'
				name = name + "" + STRINGS[4];
				if (t == null) {
					break;
				}

			case 7: // '\007'
			case 8: // '\b'
				name = name + "" + STRINGS[31];
				if (t == null) {
					break;
				}

			case 2: // '\002'
				name = name + "" + STRINGS[22];
				if (t == null) {
					break;
				}

			case 5: // '\005'
				name = name + "" + STRINGS[30];
				if (t == null) {
					break;
				}

			case 9: // '\t'
			case 10: // '\n'
			case 11: // '\013'
				name = name + "" + STRINGS[41];
			}
		}

		int extPos = name.lastIndexOf("");

		// Blank names are left as they are.
		if (!StringUtil.isBlank(name) && extPos != -1) {
			switch (format) {
			case 2: // '\002'
				// Format 2 compares the prefix ignoring case, while format 5 below compares it
				// exactly.
				if (!name.substring(0, extPos + 1).equalsIgnoreCase(STRINGS[16])) {

					name = name.substring(0, extPos + 1) + STRINGS[16];
					if (t == null)
						break;
				} else {
					break;
				}
			case 5: // '\005'
				if (!name.substring(0, extPos + 1).equals(STRINGS[0])) {

					name = name.substring(0, extPos + 1) + STRINGS[0];
				}
				break;

			}
		}

		// When the path has no parent, dir is null and File treats the name alone as the path.
		file = new File(dir, name);

		// getAbsolutePath resolves a relative name against the working directory.
		this.pathField.setText(file.getAbsolutePath());

		int formatIndex = this.formatCombo.getSelectedIndex();

		// Records the combo index under its own key.
		getSettings().put(STRINGS[18], new Integer(formatIndex));
	}

	@Override
	public boolean apply(boolean ok) {
		Settings[] t = AppContext.getSettingsArray();

		// When ok is false, nothing is checked or stored and the method still returns true.
		if (ok == true) {
			File path = new File(this.pathField.getText());
			File dir = path.getParentFile();
			String name = path.getName();

			// Rejects an existing directory or an empty name and puts focus back on the field so
			// the user can correct it.
			if ((path.isDirectory()) || (StringUtil.isBlank(name))) {
				Dialogs.reportError(this.dialog, null,
						Settings.getInstance().getString(STRINGS[20]),
						Settings.getInstance().getString(STRINGS[7]));
				this.pathField.requestFocus();
				return false;
			}

			// The parent directory must already exist, since none is created here; a bare name has
			// no parent and passes.
			if ((dir != null) && (!dir.exists())) {
				Object[] args = { dir.getAbsolutePath() };
				Dialogs.reportError(this.dialog, null,
						Settings.getInstance().formatMessage(STRINGS[23], args),
						Settings.getInstance().getString(STRINGS[44]));
				this.pathField.requestFocus();
				return false;
			}

			// The text is made absolute before the existence check so the check looks at the same
			// file that is stored.
			this.pathField.setText(path.getAbsolutePath());

			// Asks for confirmation only when overwrite is unchecked and the file exists; any
			// answer other than 0 cancels the apply.
			if ((this.overwriteCheck.isSelected() == false)
					&& (new File(this.pathField.getText()).exists())) {
				int overwrite = Dialogs.confirmYesNoCancel(
						this.dialog,
						Settings.getInstance().getString(STRINGS[47]),
						Settings.getInstance().getString(STRINGS[34]));

				if (overwrite != 0) {
					return false;
				}
			}

			// The overwrite flag and format index are stored only after every check has passed.
			getSettings().put(STRINGS[19],
					new Boolean(this.overwriteCheck.isSelected()));

			int formatIndex = this.formatCombo.getSelectedIndex();
			getSettings().put(STRINGS[21], new Integer(formatIndex));

			int format = ((Integer) getSettings().get(STRINGS[6])).intValue();
			// Later puts to STRINGS[39] would replace this value, so returning here is what keeps
			// it.
			if (format == 11) {

				getSettings().put(STRINGS[39], STRINGS[43]);
				if (t == null)
					return true;
			}

			// In alternate mode, two flags are set and STRINGS[39] gets a different value, which
			// again survives only through the early return.
			if (OptionsDialog.isAlternateMode(this.dialog)) {

				getSettings().put(STRINGS[11],
						new Boolean(true));
				getSettings().put(STRINGS[15],
						new Boolean(false));

				getSettings().put(STRINGS[39], STRINGS[27]);
				if (t == null) {
					return true;
				}
			}

			// Value stored when neither branch above returned early.
			getSettings().put(
					STRINGS[39],
					STRINGS[29]);
		}

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		Settings[] t = AppContext.getSettingsArray();

		if (source == this.browseButton) {
			// The chooser is created on the first click and reused afterwards.
			if (this.fileDialog == null) {
				this.fileDialog = new FileChooser(this.dialog,
						Settings.getInstance().getString(STRINGS[38]), null);
				this.fileDialog.setDialogType(2);
				this.fileDialog.setAllowMultiple(false);
			}

			// Filters are cleared on each click so only the kind picked below applies.
			this.fileDialog.resetFilters();

			int format = ((Integer) getSettings().get(STRINGS[6])).intValue();
			switch (format) {
			case 0: // '\0'
				this.fileDialog.setDialogKind(4);
				if (t == null) {
					break;
				}
			case 1: // '\001'
				this.fileDialog.setDialogKind(11);
				if (t == null) {
					break;
				}
			case 7: // '\007'
			case 8: // '\b'
				this.fileDialog.setDialogKind(12);
				if (t == null) {
					break;
				}
			case 2: // '\002'
				this.fileDialog.setDialogKind(6);
				if (t == null) {
					break;
				}
			case 5: // '\005'
				this.fileDialog.setDialogKind(13);
				if (t == null) {
					break;
				}
			case 9: // '\t'
			case 10: // '\n'
			case 11: // '\013'
				this.fileDialog.setDialogKind(14);
			}

			String pathName = this.pathField.getText();
			// A blank field is first filled with the default path so the chooser opens on a
			// suggested file.
			if (StringUtil.isBlank(pathName)) {
				refreshPath();
				pathName = this.pathField.getText();
			}

			this.fileDialog.selectFile(new File(pathName));

			this.fileDialog.showDialog();

			pathName = this.fileDialog.getSelectedPath();

			// A null result means no file was chosen, and the field keeps its text.
			if (pathName == null) {
				return;
			}

			// setText fires the document listener, which copies the new path into the settings
			// map.
			this.pathField.setText(pathName);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent de) {
		Settings[] t = AppContext.getSettingsArray();

		Document d = de.getDocument();

		if (d == this.pathField.getDocument()) {
			String path = this.pathField.getText();

			// An empty path makes the panel not ready, unless t is not null.
			if (path.equals("")) {
				this.ready = false;

				if (t != null) {
					this.ready = true;
				}

			} else {
				this.ready = true;
			}

			// Every edit stores the current text, including an empty string.
			getSettings().put(STRINGS[33], path);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent de) {
		// Insert and remove events take the same path as attribute changes.
		changedUpdate(de);
	}

	@Override
	public void removeUpdate(DocumentEvent de) {
		changedUpdate(de);
	}

	// Decodes the string table from two encoded blocks of length-prefixed segments.
	static {
		// Holds 48 entries, which covers every index used above, the highest being 47.
		String[] decoded = new String[48];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first segment is 3 chars long; after that, the char following each segment gives the
		// next segment's length.
		int segmentLength = 3;
		int offset = -1;
		int base = 101;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int pos = 0;
			do {
				int key;
				// The per-char key cycles through seven values by position and is XORed with the
				// block's base.
				switch (pos % 7) {
				case 0:
					key = 13;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 1;
					break;
				case 4:
					key = 67;
					break;
				case 5:
					key = 23;
					break;
				default:
					key = 6;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (base ^ key));
				pos++;
			} while (pos < chars.length);

			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			// Reading the length char moves offset onto it, and the pre-increment at the top of
			// the loop then skips past it.
			if (offset < dataLength) {
				segmentLength = data.charAt(offset);
				continue;
			}

			if (lastBlock) {
				break;
			}
			// The second block starts with a 16-char segment and base 24; lastBlock makes the loop
			// end after this block.
			data = "";
			dataLength = "".length();
			segmentLength = 16;
			offset = -1;
			base = 24;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
}
