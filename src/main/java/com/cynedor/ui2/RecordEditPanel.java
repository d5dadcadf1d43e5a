/*
 * Builds a scrollable Swing form for viewing and editing one Item2 record and persists it through
 * the shared Database. The constructor lays out labels and text fields once. loadRecord fills them
 * from a stored record, showName pre-fills them from a name, and save copies them back before
 * inserting or updating. delete removes the current record. The record field links these calls:
 * null means the next save creates a new row, and a loaded or saved record means the next save
 * updates it. After a successful save or delete, a lookup's history is rotated and the owning
 * frame reloads its page.
 */
package com.cynedor.ui2;

import com.cynedor.lookup.Database;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RecordEditPanel extends JPanel
{
	/**
	 * Shared by all instances and reassigned to the Settings singleton each time a panel is built;
	 * applyFont and the message lookups in save read it.
	 */
	protected static Settings resources;
	protected AppContext frame;
	protected BaseDialog owner;
	/**
	 * The record being edited, or null when the form describes a new record; loadRecord, save and
	 * delete each change it.
	 */
	protected Item2 record;
	private ContextTextField titleField;
	private ContextTextField authorField;
	private ContextTextField codeField;
	private ValidatedComboBox statusBox;
	private ContextTextField seriesField;
	private ContextTextField editionField;
	private ContextTextField pagesField;
	private ContextTextField publisherField;
	private ContextTextField yearField;
	private ContextTextField summaryField;
	private ContextTextField tagsField;
	private ContextTextField notesField;
	private ContextTextField volumeField;
	private ContextTextField locationField;
	/**
	 * Checked first by hasChanges; in the shown code it is only ever reset to false, by
	 * buildLayout and clearFields.
	 */
	private boolean modified;
	/**
	 * The other members read labels, resource keys, log prefixes and SQL text by index from this
	 * table, which the static initializer fills.
	 */
	private static final String[] strings;

	// Decodes the XOR-masked string table; each segment is prefixed by its length.
	static {
		// The table has 22 slots, one per decoded segment, and the two passes together fill them
		// in order.
		String[] decoded = new String[22];
		int decodedIndex = 0;

		String source = "";
		int totalLength = source.length();
		int chunkSize = 12;
		// The loop increments offset before each read, so starting at -1 makes the first segment
		// begin at index 0, with its length taken from chunkSize rather than from the source.
		int offset = -1;
		int xorMask = 35;
		// Marks whether the second source is being read; once that source runs out, the loop ends
		// instead of switching again.
		boolean secondSource = false;

		while (true) {
			offset++;
			String segment = source.substring(offset, offset + chunkSize);
			char[] chars = segment.toCharArray();
			int j = 0;
			do {
				int keyBits;
				// The per-character key repeats every 7 positions and is XORed with the current
				// source's mask, so the same character decodes differently in the two sources.
				switch (j % 7) {
				case 0:
					keyBits = 110;
					break;
				case 1:
					keyBits = 25;
					break;
				case 2:
					keyBits = 74;
					break;
				case 3:
					keyBits = 9;
					break;
				case 4:
					keyBits = 86;
					break;
				case 5:
					keyBits = 96;
					break;
				default:
					keyBits = 126;
					break;
				}
				chars[j] = (char) (chars[j] ^ (keyBits ^ xorMask));
				j++;
			} while (j < chars.length);

			// Each decoded segment is interned and stored at the next free index, so indexes
			// follow the order in which segments appear across both sources.
			String decodedString = new String(chars).intern();
			decoded[decodedIndex++] = decodedString;
			// After a segment, the character at the new offset holds the next segment's length;
			// the offset++ at the top of the loop then skips past that length character.
			if ((offset += chunkSize) < totalLength) {
				chunkSize = source.charAt(offset);
				continue;
			}
			if (secondSource) {
				break;
			}

			// The second pass restarts with its own first-chunk length and mask; the -1 offset
			// again lines up the first read at index 0.
			source = "";
			totalLength = source.length();
			chunkSize = 19;
			offset = -1;
			xorMask = 120;
			secondSource = true;
		}

		// The table is published only after both passes finish, so every use of strings sees it
		// fully filled.
		strings = decoded;
	}

	/**
	 * Builds all components immediately, so AppContext must already hold a database, because
	 * buildLayout queries its access mode.
	 */
	public RecordEditPanel(AppContext frame, BaseDialog owner)
	{
		this.frame = frame;
		this.owner = owner;
		buildLayout();
	}

	/**
	 * Lays out the grid row by row, using GridBagConstraints constants by their values: anchor 18
	 * is NORTHWEST, fill 2 is HORIZONTAL, fill 3 is VERTICAL, fill 0 is NONE, and gridwidth 0 is
	 * REMAINDER, which ends a row. Labels sit in column 0 with no weight, while fields get weightx
	 * 0.1 so they share extra width.
	 */
	private void buildLayout()
	{
		resources = Settings.getInstance();
		boolean allowEdit = true;
		// A non-zero access mode makes every text field non-editable; the status combo box is not
		// affected.
		boolean readOnly = AppContext.getDatabase().getAccessMode() != 0;
		if (readOnly) {
			allowEdit = false;
		}

		setLayout(new BorderLayout());

		JPanel content = new JPanel();
		content.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 5));

		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		content.setLayout(gridBag);
		int row = 0;
		int col = 0;

		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 3;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 10, 5);
		LocalizedLabel label = new LocalizedLabel(strings[2]);
		applyFont(label);
		gridBag.setConstraints(label, constraints);
		content.add(label);

		// The order of these three entries matters: loadRecord and save map the selected index
		// directly to the record's type, so index 0 is type 0.
		Vector choices = new Vector();
		choices.addElement(resources.getString(strings[21]));
		choices.addElement(resources.getString(strings[6]));
		choices.addElement(resources.getString(strings[10]));
		statusBox = new ValidatedComboBox(choices);
		statusBox.setEditable(false);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		// REMAINDER makes the combo box span the rest of row 0, so the next component starts a new
		// row.
		constraints.gridwidth = 0;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 10, 5);
		gridBag.setConstraints(statusBox, constraints);
		content.add(statusBox);
		row++;

		col = 0;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 3;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		label = new LocalizedLabel(strings[17]);
		applyFont(label);
		gridBag.setConstraints(label, constraints);
		content.add(label);

		titleField = new ContextTextField(20, 100);
		titleField.setEditable(allowEdit);
		applyFont(titleField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		gridBag.setConstraints(titleField, constraints);
		content.add(titleField);

		authorField = new ContextTextField(20, 100);
		authorField.setEditable(allowEdit);
		applyFont(authorField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 0;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		gridBag.setConstraints(authorField, constraints);
		content.add(authorField);
		row++;

		col = 0;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 3;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		label = new LocalizedLabel(strings[15]);
		applyFont(label);
		gridBag.setConstraints(label, constraints);
		content.add(label);

		codeField = new ContextTextField(ThemeMetrics.getRowHeight(), 32);
		codeField.setEditable(allowEdit);
		applyFont(codeField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 0;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		gridBag.setConstraints(codeField, constraints);
		content.add(codeField);
		row++;

		col = 0;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 3;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(7, 5, 0, 5);
		label = new LocalizedLabel(strings[4]);
		applyFont(label);
		gridBag.setConstraints(label, constraints);
		content.add(label);

		yearField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
		yearField.setEditable(allowEdit);
		applyFont(yearField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 0;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(7, 5, 0, 5);
		gridBag.setConstraints(yearField, constraints);
		content.add(yearField);
		row++;

		col = 0;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		// This label spans three rows, covering the summary, tags and notes rows, so those later
		// rows start their fields at column 1.
		constraints.gridheight = 3;
		constraints.fill = 3;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(7, 5, 0, 5);
		label = new LocalizedLabel(strings[8]);
		applyFont(label);
		gridBag.setConstraints(label, constraints);
		content.add(label);

		summaryField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
		summaryField.setEditable(allowEdit);
		applyFont(summaryField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 0;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(7, 5, 0, 5);
		gridBag.setConstraints(summaryField, constraints);
		content.add(summaryField);
		row++;

		// There is no label here; the field is placed directly in column 1 beside the tall label
		// above.
		col = 1;
		tagsField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
		tagsField.setEditable(allowEdit);
		applyFont(tagsField);
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 0;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		gridBag.setConstraints(tagsField, constraints);
		content.add(tagsField);
		row++;

		col = 1;
		notesField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
		notesField.setEditable(allowEdit);
		applyFont(notesField);

		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		gridBag.setConstraints(notesField, constraints);
		content.add(notesField);

		volumeField = new ContextTextField(3, 32);
		volumeField.setEditable(allowEdit);
		applyFont(volumeField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// With fill NONE and zero weight, the volume and location fields keep their preferred
		// widths instead of stretching like the other fields.
		constraints.fill = 0;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		gridBag.setConstraints(volumeField, constraints);
		content.add(volumeField);

		locationField = new ContextTextField(10, 32);
		locationField.setEditable(allowEdit);
		applyFont(locationField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 0;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		gridBag.setConstraints(locationField, constraints);
		content.add(locationField);
		row++;

		col = 0;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 3;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(7, 5, 0, 5);
		label = new LocalizedLabel(strings[18]);
		applyFont(label);
		gridBag.setConstraints(label, constraints);
		content.add(label);

		editionField = new ContextTextField(ThemeMetrics.getRowHeight(), 32);
		editionField.setEditable(allowEdit);
		applyFont(editionField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(7, 5, 0, 5);
		gridBag.setConstraints(editionField, constraints);
		content.add(editionField);

		pagesField = new ContextTextField(ThemeMetrics.getRowHeight(), 32);
		pagesField.setEditable(allowEdit);
		applyFont(pagesField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 0;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(7, 5, 0, 5);
		gridBag.setConstraints(pagesField, constraints);
		content.add(pagesField);
		row++;

		col = 0;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 3;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		label = new LocalizedLabel(strings[16]);
		applyFont(label);
		gridBag.setConstraints(label, constraints);
		content.add(label);

		seriesField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
		seriesField.setEditable(allowEdit);
		applyFont(seriesField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		gridBag.setConstraints(seriesField, constraints);
		content.add(seriesField);

		publisherField = new ContextTextField(ThemeMetrics.getRowHeight(), 32);
		publisherField.setEditable(allowEdit);
		applyFont(publisherField);

		col++;
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 0;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weightx = 0.1D;
		constraints.weighty = 0D;
		constraints.insets = new Insets(2, 5, 0, 5);
		gridBag.setConstraints(publisherField, constraints);
		content.add(publisherField);
		row++;

		col = 0;
		// An empty label spanning the full width takes all the extra vertical space through its
		// weighty, which pushes the real rows to the top of the scroll pane.
		label = new LocalizedLabel();
		constraints.anchor = 18;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 0;
		constraints.gridheight = 1;
		constraints.fill = 3;
		constraints.weightx = 0D;
		constraints.weighty = 0.1D;
		constraints.insets = new Insets(0, 0, 0, 0);
		gridBag.setConstraints(label, constraints);
		content.add(label);

		JScrollPane scrollPane = new JScrollPane(content);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		// The second argument is the BorderLayout position constraint, taken from the string
		// table.
		add(scrollPane, strings[14]);

		modified = false;
	}

	public Item2 getRecord()
	{
		return record;
	}

	/**
	 * Clears the form first and then splits the name into title and author; a blank name leaves
	 * the form empty.
	 */
	public void showName(String name)
	{
		AppLog.rootLog.debug(strings[5] + name);
		clearFields();
		setName(name);
	}

	/**
	 * Clears the form before the lookup, so an unknown id leaves the fields empty and record null,
	 * and the next save then inserts a new row.
	 */
	public void loadRecord(long id)
	{
		clearFields();

		record = Item2.findById(AppContext.getDatabase(), id);
		if (record == null) { return; }

		AppLog.rootLog.debug(strings[20] + record.getSubtitle()
				+ strings[7] + record.getTitle());
		// Each field is paired with one Item2 property, and save writes back using exactly the
		// same pairs, so loading and then saving without edits stores unchanged values.
		titleField.setText(record.getTitle());
		authorField.setText(record.getSubtitle());
		codeField.setText(record.getBarcode());
		// Depends on the record's type being 0, 1 or 2, matching the three combo entries added in
		// buildLayout.
		statusBox.setSelectedIndex(record.getType());
		seriesField.setText(record.getAuthor());
		editionField.setText(record.getPublisher());
		pagesField.setText(record.getEdition());
		publisherField.setText(record.getSeries());
		yearField.setText(record.getGenre());
		summaryField.setText(record.getIsbn());
		tagsField.setText(record.getLanguage());
		notesField.setText(record.getCategory());
		volumeField.setText(record.getLocation());
		locationField.setText(record.getNotes());
	}

	/**
	 * Blanks every field and selects the first status entry without touching record, so a loaded
	 * record stays the target of the next save.
	 */
	public void clearFields()
	{
		titleField.setText(null);
		authorField.setText(null);
		codeField.setText(null);
		statusBox.setSelectedIndex(0);
		seriesField.setText(null);
		editionField.setText(null);
		pagesField.setText(null);
		publisherField.setText(null);
		yearField.setText(null);
		summaryField.setText(null);
		tagsField.setText(null);
		notesField.setText(null);
		volumeField.setText(null);
		locationField.setText(null);

		// These calls come after the texts are set to null, so each field works from its cleared
		// value.
		titleField.syncStoredText(false);
		authorField.syncStoredText(false);
		codeField.syncStoredText(false);
		statusBox.saveSelection(false);
		seriesField.syncStoredText(false);
		editionField.syncStoredText(false);
		pagesField.syncStoredText(false);
		publisherField.syncStoredText(false);
		yearField.syncStoredText(false);
		summaryField.syncStoredText(false);
		tagsField.syncStoredText(false);
		notesField.syncStoredText(false);
		volumeField.syncStoredText(false);
		locationField.syncStoredText(false);
		modified = false;
	}

	/**
	 * Ignores blank names. When the separator is not found, the whole trimmed name becomes the
	 * title. Otherwise the text before the last separator goes to the author field and the text
	 * after it goes to the title field.
	 */
	@Override
	public void setName(String name)
	{
		if (StringUtil.isBlank(name)) { return; }

		int split = name.lastIndexOf("");
		if (split == -1) {
			titleField.setText(name.trim());
		} else {
			authorField.setText(name.substring(0, split).trim());
			titleField.setText(name.substring(split + 1).trim());
		}
	}

	/**
	 * Validates the form, copies it into record, and runs an insert or update. It returns true
	 * only when the statement succeeds. Every early return shows a dialog and moves focus to the
	 * field at fault.
	 */
	public boolean save()
	{
		Settings[] settingsStore = AppContext.getSettingsArray();

		// Concatenating the two fields means the form is rejected only when both are blank; either
		// one alone is enough to pass.
		String fullName = titleField.getText() + authorField.getText();
		if (StringUtil.isBlank(fullName)) {
			Dialogs.reportError(owner, null,
					resources.getString(strings[3]),
					resources.getString(strings[19]));
			titleField.requestFocus();
			return false;
		}
		Database db = AppContext.getDatabase();
		boolean creating = false;
		Item2 duplicate;
		checks:
		{
			// A null record means creation: a fresh Item2 is made here and then checked for a
			// clash on the code text before anything is written.
			if (record == null) {
				record = new Item2();
				creating = true;
				if ((duplicate = Item2.findByTitle(db, codeField
						.getText())) != null) {
					Object[] items = {codeField.getText(),
							duplicate.getFullTitle() };
					Dialogs.reportError(owner, null, resources
							.formatMessage(strings[0], items),
							resources.getString(strings[12]));
					codeField.requestFocus();
					// Restoring null keeps the panel in creation mode, so a later save after the
					// code is corrected builds a new Item2 again.
					record = null;
					return false;
				}
				// Without a settings store a new record skips the key-and-id check
				if (settingsStore == null) {
					break checks;
				}
			}
			// Looks for another record with the same code, passing the current record's id. Its
			// error dialog uses frame as parent, while the earlier check uses owner.
			if ((duplicate = Item2.findByKeyAndId(db, codeField.getText(),
					record.getId())) != null) {
				Object[] items = {codeField.getText(),
						duplicate.getFullTitle() };
				Dialogs.reportError(frame, null, resources.formatMessage(
						strings[1], items), resources.getString(strings[12]));
				codeField.requestFocus();
				return false;
			}
		}
		// The fields are copied only after all checks pass, so a rejected save leaves the record
		// object unchanged.
		record.setTitle(titleField.getText());
		record.setSubtitle(authorField.getText());
		record.setBarcode(codeField.getText());
		record.setType(statusBox.getSelectedIndex());
		record.setAuthor(seriesField.getText());
		record.setPublisher(editionField.getText());
		record.setEdition(pagesField.getText());
		record.setSeries(publisherField.getText());
		record.setGenre(yearField.getText());
		record.setIsbn(summaryField.getText());
		record.setLanguage(tagsField.getText());
		record.setCategory(notesField.getText());
		record.setLocation(volumeField.getText());
		record.setNotes(locationField.getText());

		PreparedStatement st;
		try {
			// creating was set only on the new-record path, so loaded records are updated in
			// place.
			st = creating ? record.prepareInsert() : record
					.prepareUpdate();
			st.executeUpdate();
			if (creating) {
				// Storing the generated key gives the record an id, so the next save on this panel
				// takes the update path instead of inserting again.
				record.setId(db.getGeneratedKey(st));
			}

			// Runs after each successful write, before the frame reloads, so the reloaded page
			// sees the rotated history.
			AppContext.getDatabase().getLookup(24).rotateHistory();
			if (frame != null) {
				frame.reloadPage();
			}
		}
		catch (SQLException sqle)
		{
			ErrorDialog.showError(strings[13], sqle);
			// a record whose insert failed stays new, so the next save inserts it
			if (creating && record.getId() == -1) record = null;
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when no record is loaded. Otherwise it deletes the row by id and then refreshes
	 * the same way save does.
	 */
	public void delete()
	{
		if (record == null)
		{
			return;
		}
		Statement st = null;
		try {
			Database db = AppContext.getDatabase();
			st = db.createStatement();
			// The SQL statement is the string-table prefix with the record id appended.
			String sql = strings[9] + record.getId() + "";
			db.executeUpdate2(st, sql);
			// record is cleared only after the delete statement returns, so if it throws, the
			// panel keeps the record and the SQLException is printed to standard error.
			record = null;

			AppContext.getDatabase().getLookup(24).rotateHistory();
			if (frame != null) {
				frame.reloadPage();
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}

		// The statement is closed after both the success path and the caught SQLException; a
		// failure while closing is only logged at debug level.
		try {
			st.close();
		} catch (SQLException closeError) {
			AppLog.rootLog.debug(closeError, closeError);
		}
	}

	public String getAuthor()
	{
		return authorField.getText();
	}

	/**
	 * Reports changes when modified is set or when the title, author or code field reports a
	 * change; edits to the other fields and the status box are not checked here.
	 */
	public boolean hasChanges()
	{
		if (modified)
			return true;
		if ((!titleField.isChanged()) && (!authorField.isChanged())
				&& (!codeField.isChanged()))
			return false;
		return true;
	}

	/**
	 * Focus goes to the title field, the same field save returns focus to when the name is blank.
	 */
	@Override
	public void requestFocus()
	{
		titleField.requestFocus();
	}

	/**
	 * Applies the font named by the string-table key to the given component; when resources has no
	 * such font, the component keeps its default.
	 */
	protected void applyFont(Component component)
	{
		Font font = resources.getFont(strings[11]);
		if (font != null)
			component.setFont(font);
	}
}
