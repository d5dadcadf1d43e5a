/*
 * Builds a titled panel that holds an enable checkbox, a path text field and two buttons. The
 * checkbox, through setState or itemStateChanged, switches the field and both buttons on or off
 * together. The first button opens a file chooser seeded from the current path. The second button
 * passes the current path to an AudioStreamPlayer, which is absent when that class cannot be
 * loaded. Text changes in the field enable or disable the second button through the document
 * listener.
 */
package com.cynedor.ui;

import com.cynedor.audio.AudioStreamPlayer;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileChooserPanel extends JPanel implements ActionListener, DocumentListener, ItemListener {
	private TitledBorder border;

	private LocalizedCheckBox enableBox;

	private ContextTextField pathField;

	private ActionButton browseButton;

	private ActionButton clearButton;

	private AudioStreamPlayer validator;

	/**
	 * Assigned in the static initializer, which runs before any constructor, so the title lookup
	 * in the constructor can rely on it.
	 */
	protected static Settings helper;

	public FileChooserPanel() {
		border = new TitledBorder(helper.getString(strings[6]));
		setBorder(border);
		buildLayout();
	}

	private void buildLayout() {
		setLayout(new BorderLayout());
		enableBox = new LocalizedCheckBox(strings[1], false);
		enableBox.addItemListener(this);
		// The panel uses BorderLayout, so the table strings passed to add here serve as the layout
		// constraints that place the checkbox and the path row.
		add(enableBox, strings[3]);
		JPanel pathPanel = new JPanel(new FlowLayout());
		pathField = new ContextTextField(30);
		pathField.getDocument().addDocumentListener(this);
		pathPanel.add(pathField);
		browseButton = new ActionButton(strings[2]);
		browseButton.addActionListener(this);
		pathPanel.add(browseButton);
		clearButton = new ActionButton(strings[5]);
		// This button starts disabled and is enabled by changedUpdate once the field holds
		// non-blank text.
		clearButton.setEnabled(false);
		clearButton.addActionListener(this);
		pathPanel.add(clearButton);
		add(pathPanel, strings[4]);
		// If the audio class cannot be loaded, the panel still builds, and validator stays null.
		// The play call in actionPerformed checks for that.
		try {
			validator = new AudioStreamPlayer();
		} catch (java.lang.NoClassDefFoundError err) {
			validator = null;
		}
	}

	public boolean isChecked() {
		return enableBox.isSelected();
	}

	public String getPath() {
		return pathField.getText();
	}

	public void setState(boolean isChecked, String filePath) {
		enableBox.setSelected(isChecked);
		Settings[] shared = MainWindow.getSharedSettings();
		pathField.setText(filePath);
		if (enableBox.isSelected()) {
			pathField.setEnabled(true);
			browseButton.setEnabled(true);
			clearButton.setEnabled(true);
			if (shared != null)
				return;
		}
		pathField.setEnabled(false);
		browseButton.setEnabled(false);
		clearButton.setEnabled(false);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		Settings[] shared = MainWindow.getSharedSettings();
		Object source = actionEvent.getSource();
		if (source == browseButton) {
			// The chooser opens at the current path. If that path is not a directory, it opens at
			// the path's parent instead. A blank path is passed unchanged.
			String defaultPath = pathField.getText();
			if (!StringUtil.isBlank(defaultPath)) {
				File defaultFile = new File(defaultPath);
				if (!defaultFile.isDirectory()) {
					defaultPath = defaultFile.getParent();
				}
			}
			FileChooser chooser = new FileChooser(null, helper.getString(strings[0]), defaultPath);
			chooser.setDialogType(1);
			chooser.showDialog();
			String chosenPath = chooser.getSelectedPath();
			// A null selection means the dialog was dismissed, and the field keeps its old text.
			if (chosenPath == null) {
				return;
			}
			// Setting the text fires the document listener, which in turn updates the second
			// button.
			pathField.setText(chosenPath);
			if (shared != null) {
				return;
			}
		}
		// Pressing this button plays the file named in the field when the field is non-blank and
		// the audio player was created.
		if (source == clearButton) {
			String filePath = pathField.getText();
			if (!StringUtil.isBlank(filePath) && validator != null) {
				validator.play(filePath);
			}
		}
	}

	/**
	 * All three document callbacks land here. The second button is enabled exactly when the field
	 * text is not blank.
	 */
	public void changedUpdate(DocumentEvent documentEvent) {
		Settings[] shared = MainWindow.getSharedSettings();
		if (StringUtil.isBlank(pathField.getText())) {
			clearButton.setEnabled(false);
			if (shared != null)
				return;
		}
		clearButton.setEnabled(true);
	}

	public void insertUpdate(DocumentEvent documentEvent) {
		changedUpdate(documentEvent);
	}

	public void removeUpdate(DocumentEvent documentEvent) {
		changedUpdate(documentEvent);
	}

	public void itemStateChanged(ItemEvent event) {
		Settings[] shared = MainWindow.getSharedSettings();
		// The cast assumes every item event source is a Component. Only the enable checkbox is
		// acted upon.
		Component source = (Component)event.getSource();
		if (source == enableBox) {
			if (enableBox.isSelected()) {
				pathField.setEnabled(true);
				browseButton.setEnabled(true);
				clearButton.setEnabled(true);
				if (shared != null)
					return;
			}
			pathField.setEnabled(false);
			browseButton.setEnabled(false);
			clearButton.setEnabled(false);
		}
	}

	private static final String[] strings;

	static {
		// Sized for the seven segments that the two blocks yield.
		String[] decoded = new String[7];
		int count = 0;
		// two encoded blocks, each a run of length-prefixed segments
		String[] blocks = { "", "" };
		int[] firstLengths = { 19, 11 };
		int[] keys = { 79, 96 };
		int[] masks = { 75, 46, 109, 33, 81, 32, 56 };
		for (int block = 0; block < blocks.length; block++) {
			String encoded = blocks[block];
			int length = firstLengths[block];
			int pos = 0;
			while (true) {
				char[] chars = encoded.substring(pos, pos + length).toCharArray();
				int j = 0;
				do {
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
		// Set after the string table, within the same class initialization.
		helper = Settings.getInstance();
	}

}
