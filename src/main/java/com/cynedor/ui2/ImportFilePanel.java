/*
 * Builds a settings panel for choosing a file to import: row 0 holds a path field and a browse
 * button, and a format label and combo are inserted below it only for some format settings. Edits
 * to the path field go through changedUpdate, which sets the inherited ready flag and stores the
 * path in the panel's settings map. The browse button opens one lazily created chooser whose kind
 * and start directory depend on a format setting. On OK, apply checks that the file exists and
 * stores an encoding index. Every key and resource name comes from a string table that a static
 * initializer fills when the class loads.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;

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

class ImportFilePanel extends BasePanel implements ActionListener, DocumentListener {
	JPanel panel;
	protected ContextTextField pathField;
	protected ActionButton browseButton;
	protected FileChooser fileChooser;
	protected LocalizedLabel formatLabel;
	protected ValidatedComboBox formatCombo;
	/**
	 * Grid row that refresh inserts the format label and combo into; the constructor sets it to 1,
	 * just below the path row.
	 */
	protected int formatRow;
	final SettingsFrame app;
	/**
	 * Only the path row is laid out here; the format label and combo are created but left for
	 * refresh to add or remove. The path field is the only cell with nonzero weightx, so it takes
	 * any spare width.
	 */
	public ImportFilePanel(SettingsFrame app) {
		super(Settings.getInstance().getString(strings[24]), Settings.getInstance().getString(strings[20]));
		this.app = app;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.panel = new JPanel(gbl);
		LocalizedLabel pathLabel = new LocalizedLabel(strings[1]);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0,10,0,10);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbl.setConstraints(pathLabel, gbc);
		this.panel.add(pathLabel);
		this.pathField = new ContextTextField(20);
		// Registering here sends every edit, typed or set by the browse button, through
		// changedUpdate.
		this.pathField.getDocument().addDocumentListener(this);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0,10,0,0);
		gbc.weightx = 0.1;
		gbc.weighty = 0.0;
		gbl.setConstraints(this.pathField, gbc);
		this.panel.add(this.pathField);
		this.browseButton = new ActionButton(Settings.getInstance().getString(strings[15]));
		this.browseButton.addActionListener(this);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0,5,0,10);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbl.setConstraints(this.browseButton, gbc);
		this.panel.add(this.browseButton);
		this.formatRow = 1;
		this.formatLabel = new LocalizedLabel(strings[0]);
		this.formatCombo = new ValidatedComboBox(Settings.getInstance().getStringArray(strings[9]));
		// Index 0 has a special meaning in apply, where it is replaced by the encoding detected
		// from the file's byte-order mark.
		this.formatCombo.setSelectedIndex(0);
		JPanel p = new JPanel(new BorderLayout());
		p.add(this.panel, strings[3]);
		add(p, strings[10]);
		getSettings().put(strings[5], strings[12]);
	}
	@Override
	public void refresh(){
		SettingsFrame.getControls(app).update();
		Settings[] prof = AppContext.getSettingsArray();
		// Unboxing throws a NullPointerException if this key has no entry.
		int format = (Integer)getSettings().get(strings[4]);
		switch (format){
		case 0:
		case 1:
			if (this.panel.isAncestorOf(this.formatCombo)){
				return;
			}
			GridBagLayout gbl = (GridBagLayout)this.panel.getLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 0;
			gbc.gridy = this.formatRow;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.insets = new Insets(20,10,0,10);
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbl.setConstraints(this.formatLabel, gbc);
			this.panel.add(this.formatLabel);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.gridx = 1;
			gbc.gridy = this.formatRow;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.insets = new Insets(20,10,0,10);
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbl.setConstraints(this.formatCombo, gbc);
			this.panel.add(this.formatCombo);
			if (prof == null){
				break;
			}
		default:
		{
			if (this.panel.isAncestorOf(this.formatCombo)){
				this.panel.remove(this.formatLabel);
				this.panel.remove(this.formatCombo);
			}
		}
		break;
		}
	}
	@Override
	public String getTitle() {
		// The title depends only on the application mode: modes 1, 2 and 3 each have their own
		// entry, and every other mode uses a shared one.
		switch(AppContext.getMode()) {
			case 1:
				return strings[19];
			case 2:
				return strings[11];
			case 3:
				return strings[2];
			default:
				return strings[7];
		}
	}
	/**
	 * Builds a suggested path by joining two configured values and appending a suffix chosen by
	 * format. Case 0 or 1 stops after its own suffix only when the settings array is null.
	 * Otherwise it falls through, and the later cases' suffixes are appended too.
	 */
	public void updatePathField(){
		Settings[] prof = AppContext.getSettingsArray();
		int format = (Integer)getSettings().get(strings[4]);
		String newPath = FileUtils.joinPath(
				Settings.getInstance().getString(strings[14]),
				Settings.getInstance().getString(strings[18]));
		int ext = newPath.lastIndexOf("");
		if (ext != -1){
			newPath = newPath.substring(0, ext);
		}
		switch(format){
			case 0:
				newPath += "" + strings[13];
				if (prof == null){
					this.pathField.setText(newPath);
					return;
				}
			case 1:
				newPath += "" + strings[22];
				if (prof == null){
					this.pathField.setText(newPath);
					return;
				}
			case 2:
				newPath += "" + strings[8];
				this.pathField.setText(newPath);
				break;
			default:
				this.pathField.setText(newPath);
				break;
		}
	}
	@Override
	public boolean apply(boolean okExit) {
		if (!okExit) {
			return true;
		}
		File file = new File(this.pathField.getText());
		if (!file.exists()){
			Dialogs.reportError(
				this.app,
				null,
				Settings.getInstance().getString(strings[23]),
				Settings.getInstance().getString(strings[26]));
			return false;
		}
		// The combo index is stored as the encoding. For example, index 0 becomes whatever
		// FileUtils.detectBom returns for the file.
		int encoding = this.formatCombo.getSelectedIndex();
		if (encoding == 0) {
			encoding = FileUtils.detectBom(file);
		}
		getSettings().put(strings[16], new Integer(encoding));
		return true;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		Settings[] prof = AppContext.getSettingsArray();
		Object o = e.getSource();
		// The chooser is built on first use and then reused, and its filters are cleared before
		// each showing. It reads format from a different key than refresh does. Values outside 0–2
		// keep the previous dialog kind and directory. Cases 0 and 1 fall through to later cases
		// when the settings array is non-null.
		if (o == this.browseButton){
			if (this.fileChooser == null){
				this.fileChooser = new FileChooser(this.app, Settings.getInstance().getString(strings[6]), null);
				this.fileChooser.setDialogType(1);
				this.fileChooser.setAllowMultiple(false);
			}
			this.fileChooser.resetFilters();
			int format = (Integer)getSettings().get(strings[17]);
			switch (format) {
			case 0:
				this.fileChooser.setDialogKind(4);
				this.fileChooser.setDirectory(Settings.getInstance().getString(strings[25]));
				if (prof == null) {
					break;
				}
			case 1:
                this.fileChooser.setDialogKind(11);
                this.fileChooser.setDirectory(Settings.getInstance().getString(strings[14]));
                if (prof == null) {
                    break;
				}
			case 2:
                this.fileChooser.setDialogKind(14);
                this.fileChooser.setDirectory(Settings.getInstance().getString(strings[14]));
				break;
			}
			this.fileChooser.showDialog();
			String path = this.fileChooser.getSelectedPath();
			// A null path means nothing was chosen, so the field keeps its text.
			if (path == null) {
				return;
			}
			this.pathField.setText(path);
		}
	}
	@Override
	public void changedUpdate(DocumentEvent e) {
		Settings[] prof = AppContext.getSettingsArray();
		Document o = e.getDocument();
		if (o == this.pathField.getDocument()){
			String importPath = this.pathField.getText();
			if (importPath.equals("")){
				ready = false;
				if (prof != null){
					ready = true;
				}
			}
			else {
				ready = true;
			}
			getSettings().put(strings[21], importPath);
		}
	}
	@Override
	public void insertUpdate(DocumentEvent e) {this.changedUpdate(e);}
	@Override
	public void removeUpdate(DocumentEvent e) {this.changedUpdate(e);}
	private static final String[] strings;
	// Decodes the string table: each encoded block is a run of chunks, every chunk after the first preceded by its length.
	static {
		// Holds 27 entries, filled in block order.
		String[] decoded = new String[27];
		int count = 0;
		String[] blocks = { "", "" };
		int[] firstLengths = { 13, 15 };
		int[] keys = { 21, 46 };
		for (int block = 0; block < blocks.length; block++){
			String data = blocks[block];
			int length = firstLengths[block];
			// Starting at -1 lets the pre-increment below land on 0 for the first chunk. On later
			// passes it skips the length character read at the end of the loop.
			int pos = -1;
			while (true){
				pos++;
				char[] chars = data.substring(pos, pos + length).toCharArray();
				int i = 0;
				do {
					int mask;
					switch (i % 7){
					case 0: mask = 79;break;
					case 1: mask = 62;break;
					case 2: mask = 1;break;
					case 3: mask = 19;break;
					case 4: mask = 55;break;
					case 5: mask = 95;break;
					default:
					{
						mask = 53;
					}
					}
					// Each character is XORed with the block key combined with a mask that cycles
					// every 7 positions. For example, in block 0 at index 8, 8 % 7 = 1 gives mask
					// 62, so the character is XORed with 21 ^ 62 = 43.
					chars[i] = (char) (chars[i] ^ (keys[block] ^ mask));
					i++;
				} while (i < chars.length);
				// Interning lets identical decoded entries share one String instance.
				decoded[count++] = new String(chars).intern();
				pos += length;
				if (pos >= data.length()){
					break;
				}
				// The character after a chunk gives the length of the next chunk.
				length = data.charAt(pos);
			}
		}
		strings = decoded;
	}
}
