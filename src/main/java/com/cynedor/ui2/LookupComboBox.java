/*
 * An editable lookup combo box whose editor is an EditorPanel holding the inherited text field
 * plus an edit button. Clicks on that button reach actionPerformed, which calls browse: it opens a
 * PropertiesDialog primed with the typed id or the editor text, then selects whatever item the
 * dialog returns. lookupOrCreateId turns the editor text into an id through the lookup store,
 * inserting a new entry when no match exists. Comparison values and log prefixes come from a
 * static string table filled when the class loads.
 */
package com.cynedor.ui2;

import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.ListEntry;
import com.cynedor.lookup.LookupTable;
import com.cynedor.ui.ContextTextField;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

public class LookupComboBox extends EditableLookupComboBox implements ActionListener {
	/**
	 * Owner passed to every PropertiesDialog that browse opens.
	 */
	protected AppContext mainFrame;
	/**
	 * Stays null until initEditor runs; getEditorField checks it so that, before then, it falls
	 * back to the inherited field rather than casting getEditor().
	 */
	private EditorPanel editor = null;

	public LookupComboBox(AppContext mainFrame, LookupTable model) {
		super(model);
		this.mainFrame = mainFrame;
		initEditor();
	}

	/**
	 * Initialize the editor
	 */

	private void initEditor() {
		editor = new EditorPanel(this, super.getEditorField());
		// The inherited lookup button is disabled; the edit button wired in the last step of this
		// method opens the dialog instead.
		lookupButton.setEnabled(false);
		setEditor(editor);
		setEditable(true);
		editor.getEditButton().addActionListener(this);
	}

	/**
	 * Get the item id associated with the string in the editor. If the string is not found, create a new entry in the
	 * lookup table.
	 * 
	 * @return long
	 */

	public long lookupOrCreateId(String description) {
		// Reads the editor text, not the description argument, which is used only when a new entry
		// is inserted. Returns -1 for blank text or text equal to strings[1].
		String name = (String) getEditor().getItem();
		if (StringUtil.isBlank(name)) {
			return -1;
		}
		if (name.equals(strings[1])) {
			return -1;
		}
		ListEntry entry = store.findItem(name);
		if (entry != null) {
			return entry.getItemId();
		}
		// Requires the store to be a NameTable, or this cast throws ClassCastException. The new id
		// is selected so the box shows the inserted row.
		NameTable t = (NameTable) store;
		long id = t.insertEntry(name, description);
		setSelectedId(id);
		return id;
	}

	/**
	 * Get the editor text field
	 * 
	 * @return ContextTextField
	 */

	@Override
	public ContextTextField getEditorField() {
		if (editor == null) {
			return super.getEditorField();
		} else {
			EditorPanel e = (EditorPanel) getEditor();
			return e.getTextField();
		}
	}

	/**
	 * Open the properties dialog for the selected item or the editor text, and select the item the dialog returns.
	 */

	public void browse() {
		Settings[] s = AppContext.getSettingsArray();

		PropertiesDialog dialog = new PropertiesDialog(mainFrame);

		/*
		 * Set the id into the dialog to prime the form
		 */

		long id = getTypedId();
		// With a typed id, the dialog gets that record id, and the editor-text step below is
		// skipped only when the settings array is null. Otherwise control falls through and the
		// dialog is also given the editor text.
		selection: {
			if (id != -1) {
				AppLog.rootLog.debug(strings[0] + getTypedId());
				dialog.setRecordId(id);
				if (s == null) {
					break selection;
				}
			}
			/*
			 * If no id is selected, pass the editor text to the dialog
			 */

			AppLog.rootLog.debug(strings[2] + getEditor().getItem());
			dialog.setFileName((String) getEditor().getItem());
		}
		dialog.setVisible(true);
		// A non-null dialog value is selected and announced to item listeners; a null value clears
		// the editor text.
		if (dialog.isHidden()) {
			Item2 select = dialog.getValue();
			if (select != null) {
				setSelectedId(select.getId());
				// The event carries a null item, so listeners must read the selection from the box
				// rather than from the event.
				fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_LAST, null, ItemEvent.SELECTED));
				getEditorField().requestFocus();
				if (s != null) {
					getEditorField().setText("");
					getEditorField().requestFocus();
				}

			} else {
				getEditorField().setText("");
				getEditorField().requestFocus();
			}
			if (s == null) {
				return;
			}
		}
		getEditorField().requestFocus();
	}

	public void selectByName(String name) {
		if (StringUtil.isBlank(name)) {
			return;
		}
		Item2 item = Item2.findByKey(AppContext.getDatabase(), name);
		if (item == null) {
			return;
		}
		this.setSelectedId(item.getId());
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		ContextTextField editor = this.getEditorField();
		if (editor != null) {
			editor.setFont(f);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// Removes the edit button's width from the inherited size, for example 200 - 24 = 176. It
		// reads editor directly, so it needs initEditor to have run.
		size.width -= editor.getEditButton().getPreferredSize().width;
		return size;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Settings[] s = AppContext.getSettingsArray();

		// Events whose source is not a Component are dropped without reaching
		// super.actionPerformed.
		if (!(e.getSource() instanceof Component)) {
			return;
		}
		// Edit-button clicks run browse and reach super.actionPerformed only when the settings
		// array is non-null. Events from any other Component go straight to super.
		if ((Component) e.getSource() == ((EditorPanel) getEditor()).getEditButton()) {
			browse();
			if (s == null) {
				return;
			}
		}
		super.actionPerformed(e);
	}

	/**
	 * Both accessors return the inherited resources object.
	 */
	static Settings getSettings() {
		return resources;
	}

	static Settings currentSettings() {
		return resources;
	}

	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0015';
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 66;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 69;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 67;
					break;
				}
				chars[index] = (char) (chars[index] ^ (40 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}

}
