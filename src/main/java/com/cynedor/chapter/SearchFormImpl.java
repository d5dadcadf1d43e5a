/*
 * Builds a search panel of thirteen input components, each tied to a numeric search mode, and
 * turns what is in the active component into a query criteria string. The constructor creates the
 * components, registers this object as their action listener, and also as document listener for
 * the three text fields. setMode picks the component for a mode and passes the mode on to the
 * superclass. actionPerformed reacts to the mode selector, combo box commands and the apply button
 * by calling search(), and the document callbacks keep the apply button's enabled state in step
 * with the typed text. buildQuery and formatValue both end in buildCriteria, which tries the
 * superclass first and otherwise joins fragments from the shared labels table.
 */
package com.cynedor.chapter;

import com.cynedor.ui.DateField;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui2.SearchForm;
import com.cynedor.ui2.SearchComboBox;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.AppContext;
import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.ListEntry;
import com.cynedor.lookup.LookupComboBox;
import com.cynedor.util.Settings;
import com.cynedor.util.PathUtils;
import com.cynedor.util.StringUtil;
import com.cynedor.util.AppLog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// CHECKSTYLE:OFF
public class SearchFormImpl extends SearchForm implements ActionListener, DocumentListener {

	/**
	 * Title text field, current in mode 0. Its text is path-normalized in getValue and checked as
	 * a path in actionPerformed before a search runs.
	 */
	private ContextTextField titleField;

	private ContextTextField isbnField;

	/**
	 * Built as a SearchComboBox over the entry store with selector 1. buildCriteria also reads it
	 * for modes 51, 63 and 40, whichever editor is current.
	 */
	private EditableLookupComboBox authorBox;

	/**
	 * Lookup combo over database lookup 2, current in mode 53.
	 */
	private EditableLookupComboBox publisherField;

	private EditableLookupComboBox yearField;

	/**
	 * Four-choice type selector for mode 55. buildCriteria maps its selected index to a fixed
	 * criterion.
	 */
	private ValidatedComboBox typeBox;

	private DateField dateField;

	private EditableLookupComboBox seriesBox;

	private EditableLookupComboBox categoryBox;

	private EditableLookupComboBox tagBox;

	private EditableLookupComboBox pagesField;

	private EditableLookupComboBox notesField;

	private ContextTextField urlField;

	/**
	 * initComponents reads the inherited context and editable fields, so it must run after the
	 * superclass constructor.
	 */
	public SearchFormImpl(AppContext context) {
		super(context);
		initComponents();
	}

	/**
	 * Creates the components in display order, registers each through addSearchField, and ends
	 * with setMode(51) so the author box starts as the current field.
	 */
	private void initComponents() {
		// This one database reference supplies lookups 1 to 4 for the four plain lookup combo
		// boxes.
		final ReaderDatabase c = AppContext.getDatabase();

		titleField = new ContextTextField(20);
		addSearchField(titleField);
		titleField.addActionListener(this);
		// Enter fires an action event. When this field is current, actionPerformed treats that
		// event as a search request.
		titleField.setEnterFiresAction(true);
		// Document events re-evaluate the apply button through updateButtonState as the user
		// types.
		titleField.getDocument().addDocumentListener(this);
		titleField.setTooltip(labels[54], labels[78]);
		authorBox = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 1);
		addSearchField(authorBox);
		authorBox.addActionListener(this);
		authorBox.setEditable(true);
		authorBox.setTooltip(labels[16], labels[51]);
		// Entry editing follows the inherited editable flag, which updateEditable later refreshes.
		// Index -1 leaves the box with no selection.
		authorBox.setEntryEditable(editable);
		authorBox.setSelectedIndex(-1);
		isbnField = new ContextTextField(20);
		addSearchField(isbnField);
		isbnField.addActionListener(this);
		isbnField.setEnterFiresAction(true);
		isbnField.getDocument().addDocumentListener(this);
		isbnField.setTooltip(labels[16], labels[51]);
		publisherField = new EditableLookupComboBox(c.getLookup(2));
		addSearchField(publisherField);
		publisherField.addActionListener(this);
		publisherField.setEditable(true);
		publisherField.setTooltip(labels[16], labels[51]);
		publisherField.setEntryEditable(editable);
		yearField = new EditableLookupComboBox(c.getLookup(3));
		addSearchField(yearField);
		yearField.addActionListener(this);
		yearField.setEditable(true);
		yearField.setTooltip(labels[16], labels[51]);
		yearField.setEntryEditable(editable);
		// The four choices are read through Settings. Their order must match the index switch in
		// buildCriteria mode 55, which maps indexes 0 to 3 to fixed criteria.
		typeBox = new ValidatedComboBox(
				new String[] {
						Settings.getInstance().getString(labels[91]),
						Settings.getInstance().getString(labels[85]),
						Settings.getInstance().getString(labels[99]),
						Settings.getInstance().getString(labels[84]) });
		addSearchField(typeBox);
		// Starting at index 0 gives a selected item, so buildQuery's getSelectedItem().toString()
		// has something to convert.
		typeBox.setSelectedIndex(0);
		typeBox.updateTooltip(labels[16], labels[51]);
		dateField = new DateField(true);
		addSearchField(dateField);
		dateField.setTooltip(labels[16], labels[51]);
		seriesBox = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 4);
		addSearchField(seriesBox);
		seriesBox.addActionListener(this);
		seriesBox.setEditable(true);
		seriesBox.setTooltip(labels[16], labels[51]);
		seriesBox.setEntryEditable(editable);
		seriesBox.setSelectedIndex(-1);
		categoryBox = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 3);
		addSearchField(categoryBox);
		categoryBox.addActionListener(this);
		categoryBox.setEditable(true);
		categoryBox.setTooltip(labels[16], labels[51]);
		categoryBox.setEntryEditable(editable);
		categoryBox.setSelectedIndex(-1);
		tagBox = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 2);
		addSearchField(tagBox);
		tagBox.addActionListener(this);
		tagBox.setEditable(true);
		tagBox.setTooltip(labels[16], labels[51]);
		tagBox.setEntryEditable(editable);
		tagBox.setSelectedIndex(-1);
		pagesField = new EditableLookupComboBox(c.getLookup(1));
		addSearchField(pagesField);
		pagesField.addActionListener(this);
		pagesField.setEditable(true);
		pagesField.setTooltip(labels[16], labels[51]);
		pagesField.setEntryEditable(editable);
		notesField = new EditableLookupComboBox(c.getLookup(4));
		addSearchField(notesField);
		notesField.addActionListener(this);
		notesField.setEditable(true);
		notesField.setTooltip(labels[16], labels[51]);
		notesField.setEntryEditable(editable);
		urlField = new ContextTextField(20);
		addSearchField(urlField);
		urlField.addActionListener(this);
		urlField.setEnterFiresAction(true);
		urlField.getDocument().addDocumentListener(this);
		urlField.setTooltip(labels[16], labels[51]);
		// Mode 51 makes the author box current.
		setMode(51);
	}

	/**
	 * Turns component on or off.
	 * 
	 * @param enabled
	 *            a <code>boolean</code> value.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only the mode selector, the current editor and the apply button change. The other search
		// components keep their enabled state.
		modeBox.setEnabled(enabled);
		currentEditor.setEnabled(enabled);
		applyButton.setEnabled(enabled);
	}

	/**
	 * Change search mode
	 * 
	 * @param mode
	 *            a <code>int</code> value.
	 */
	@Override
	public void setMode(int mode) {
		// The settings array steers the switch below. When it is null, each case ends with break.
		// When it is non-null, execution continues into the following cases.
		Settings[] settings = AppContext.getSettingsArray();
		String id = "" + mode;
		// Modes are matched as strings against modeValues. A mode number missing from that list
		// leaves the form unchanged.
		int index = modeValues.indexOf(id);
		if (index == -1)
			return;
		// Asking for the current mode again does nothing, so its text is not reselected and the
		// type box is not reset.
		if (this.mode == mode)
			return;
		this.mode = mode;
		switch (this.mode) {
		// Text-field modes select the existing text so it can be overwritten, then recompute the
		// apply button from that text. Combo and date modes enable the button outright.
		case 0:
			titleField.selectAll();
			currentField = titleField;
			updateButtonState(titleField);
			modeBox.setSelectedIndex(index);
			// With non-null settings this case does not break. Each later case then runs in turn,
			// and the last one reached, case 62, leaves urlField as currentField.
			if (settings == null) {
				break;
			}
		// Modes 51 and 63 share the author box. They differ only in the criteria buildCriteria
		// builds.
		case 51:
		case 63:
			currentField = authorBox;
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 52:
			isbnField.selectAll();
			currentField = isbnField;
			updateButtonState(isbnField);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		// keywordField and numberField are inherited and serve modes 40 and 47.
		case 40:
			keywordField.selectAll();
			currentField = keywordField;
			updateButtonState(keywordField);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 47:
			numberField.selectAll();
			currentField = numberField;
			updateButtonState(numberField);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 53:
			currentField = publisherField;
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 54:
			currentField = yearField;
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 55:
			currentField = typeBox;
			// Entering the type mode resets the choice to the first entry.
			typeBox.setSelectedIndex(0);
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 56:
			currentField = dateField;
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 57:
			currentField = seriesBox;
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 58:
			currentField = categoryBox;
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 59:
			currentField = tagBox;
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 60:
			currentField = pagesField;
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 61:
			currentField = notesField;
			applyButton.setEnabled(true);
			modeBox.setSelectedIndex(index);
			if (settings == null) {
				break;
			}
		case 62:
			urlField.selectAll();
			currentField = urlField;
			updateButtonState(urlField);
			modeBox.setSelectedIndex(index);
		}
		// The superclass receives the final mode after currentField and the selector have been
		// set.
		super.setMode(this.mode);
	}

	/** Get value of search term */
	@Override
	public String getValue() {
		// Stays null when the current editor matches none of the listed types.
		String value = null;
		// This check must come before the general ContextTextField branch. titleField is itself a
		// ContextTextField, but only it gets path normalization.
		if (currentEditor == titleField) {
			value = PathUtils.normalize(titleField.getText().trim());
			titleField.selectAll();
		} else if (currentEditor instanceof ContextTextField) {
			value = ((ContextTextField) currentEditor).getText().trim();
			((ContextTextField) currentEditor).selectAll();
		} else if (currentEditor instanceof EditableLookupComboBox) {
			EditableLookupComboBox lookupComboBox = (EditableLookupComboBox) currentEditor;
			// A chosen list entry yields its label. Otherwise the typed editor text is trimmed, so
			// " Smith " becomes "Smith".
			if (lookupComboBox.hasSelectedEntry()) {
				value = ((ListEntry) lookupComboBox.getSelectedItem())
						.getLabel();
			} else {
				value = lookupComboBox.getEditorField().getText().trim();
			}
		} else if (currentEditor instanceof ValidatedComboBox) {
			Object selectedItem = ((ValidatedComboBox) currentEditor)
					.getSelectedItem();
			// Items may be ListEntry objects or plain strings. Only a ListEntry contributes its
			// label.
			if (selectedItem instanceof ListEntry) {
				value = ((ListEntry) selectedItem).getLabel();
			} else {
				value = (String) selectedItem;
			}
		} else if (currentEditor instanceof DateField) {
			value = ((DateField) currentEditor).getDateText();
		}
		return value;
	}

	/** Set value of search term */
	@Override
	public void setValue(String value) {
		// The branches are not exclusive. titleField also passes the ContextTextField test, and
		// the early returns end the method only when the settings array is null.
		Settings[] settings = AppContext.getSettingsArray();
		if (currentEditor == titleField) {
			titleField.setText(value);
			if (settings == null) {
				return;
			}
		}
		if (currentEditor instanceof ContextTextField) {
			((ContextTextField) currentEditor).setText(value);
			if (settings == null) {
				return;
			}
		}
		if (currentEditor instanceof EditableLookupComboBox) {
			((EditableLookupComboBox) currentEditor).setSelectedText(value);
			if (settings == null) {
				return;
			}
		}
		if (currentEditor instanceof ValidatedComboBox) {
			((ValidatedComboBox) currentEditor).setSelectedItem(value);
		}
	}

	/** Set selected index of combobox */
	@Override
	public void setIndex(int value) {
		// If the editor passes both type tests and the settings array is non-null, the index is
		// applied through both casts.
		Settings[] settings = AppContext.getSettingsArray();
		if (currentEditor instanceof EditableLookupComboBox) {
			((EditableLookupComboBox) currentEditor).setSelectedIndex(value);
			if (settings == null) {
				return;
			}
		}
		if (currentEditor instanceof LookupComboBox) {
			((LookupComboBox) currentEditor)
					.setSelectedIndex(value);
		}
	}

	/**
	 * Dispatches on the editor type. Text fields and validated combos pass their text as the
	 * value, and lookup combos pass themselves as bestEditor. A date field passes neither, because
	 * buildCriteria mode 56 reads dateField directly. Any other editor is logged and yields an
	 * empty query.
	 */
	@Override
	public String buildQuery() {
		if (currentEditor instanceof ContextTextField) {
			return buildCriteria(mode,
					((ContextTextField) currentEditor).getText(), null);
		} else if (currentEditor instanceof EditableLookupComboBox) {
			return buildCriteria(mode, null,
					(EditableLookupComboBox) currentEditor);
		} else if (currentEditor instanceof ValidatedComboBox) {
			return buildCriteria(mode,
					((ValidatedComboBox) currentEditor).getSelectedItem()
							.toString(), null);
		} else if (currentEditor instanceof DateField) {
			return buildCriteria(mode, null, null);
		} else {
			AppLog.rootLog.debug(labels[65]);
			return "";
		}
	}

	/**
	 * No editor is passed, so lookup modes resolve the value text through findItem rather than a
	 * combo box.
	 */
	@Override
	public String formatValue(int mode, String value) {
		return buildCriteria(mode, value, null);
	}

	/** Create query for search mode from value. */
	@Override
	protected String buildCriteria(int mode, String value,
			EditableLookupComboBox bestEditor) {
		// The superclass result is returned as is for every mode except 40 and 47. For those two
		// it is kept as bestCriteria and appended to the query built locally.
		String criteria = "";
		String bestCriteria = null;
		// As in setMode, a null settings array makes each case break. Otherwise cases fall
		// through, later assignments replace criteria, and the default case's debug log is
		// reached.
		Settings[] settings = AppContext.getSettingsArray();
		criteria = super.buildCriteria(mode, value, bestEditor);
		if (!StringUtil.isBlank(criteria)) {
			if (mode != 40 && mode != 47) {
				return criteria;
			}
			bestCriteria = criteria;
			criteria = "";
		}
		switch (mode) {
		// A non-blank normalized key is wrapped between two fragments. A blank one yields the
		// fixed labels[71] criterion.
		case 0: {
			String key = PathUtils.normalize(LibraryContext.resolveKey(value));
			if (!StringUtil.isBlank(key)) {
				criteria = labels[1] + key + labels[18];
				if (settings == null) {
					break;
				}
			}
			criteria = labels[71];
			if (settings == null) {
				break;
			}
		}
		case 52: {
			String key = LibraryContext.resolveKey(value);
			// The pattern form joins the key into fragments. An empty key closes the criterion at
			// once, and a non-empty key adds one more clause built from the key.
			if (LibraryContext.isPattern(key)) {
				criteria = labels[41] + key + labels[34] + labels[81]
						+ labels[6] + key;
				if (key.equals("")) {
					criteria = criteria + labels[46];
					if (settings == null) {
						break;
					}
				}
				criteria = criteria + labels[20] + labels[98] + labels[27]
						+ key + labels[46];
				if (settings == null) {
					break;
				}
			}
			criteria = labels[23] + key + labels[53] + labels[67]
					+ labels[3] + key + labels[86] + labels[38]
					+ labels[7] + key + labels[89];
			if (settings == null) {
				break;
			}
		}
		case 51: {
			// A null bestEditor means the value arrived as text, as from formatValue. The entry is
			// looked up by value, and its item id is repeated after each joined column fragment.
			if (bestEditor == null) {
				ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
				criteria = labels[8] + entry.getItemId() + labels[95]
						+ labels[79] + labels[74] + entry.getItemId()
						+ labels[0] + labels[5] + labels[72] + entry.getItemId()
						+ labels[0] + labels[13] + labels[72] + entry.getItemId()
						+ labels[0] + labels[80] + labels[72] + entry.getItemId()
						+ labels[0] + labels[44] + labels[72] + entry.getItemId()
						+ labels[0] + labels[55] + labels[72] + entry.getItemId()
						+ "";
				if (settings == null) {
					break;
				}
			}
			// With an editor present, buildListCondition reads the author box itself. It gets
			// seven column fragments and a string read from Settings.
			criteria = buildListCondition(authorBox, new String[] {
					labels[48], labels[25], labels[59], labels[73],
					labels[39], labels[66], labels[14] },
					Settings.getInstance().getString(labels[57]));
			if (settings == null) {
				break;
			}
		}
		// Same shape as mode 51, but with a single column fragment on each path.
		case 63: {
			if (bestEditor == null) {
				ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
				criteria = labels[92] + entry.getItemId() + "";
				if (settings == null) {
					break;
				}
			}
			criteria = buildListCondition(authorBox,
					new String[] { labels[82] },
					Settings.getInstance().getString(labels[32]));
			if (settings == null) {
				break;
			}
		}
		// Plain lookup modes resolve text through their own database lookup, here lookup 2. With
		// an editor they use buildSelectionCondition on the matching combo box.
		case 53: {
			if (bestEditor == null) {
				ListEntry publisherItem = AppContext.getDatabase()
						.getLookup(2).findItem(value);
				criteria = labels[63] + publisherItem.getItemId() + "";
				if (settings == null) {
					break;
				}
			}
			criteria = buildSelectionCondition(publisherField,
					new String[] { labels[93] });
			if (settings == null) {
				break;
			}
		}
		case 54: {
			if (bestEditor == null) {
				ListEntry yearItem = AppContext.getDatabase()
						.getLookup(3).findItem(value);
				criteria = labels[10] + yearItem.getItemId() + "";
				if (settings == null) {
					break;
				}
			}
			criteria = buildSelectionCondition(yearField,
					new String[] { labels[9] });
			if (settings == null) {
				break;
			}
		}
		case 55: {
			// Indexes 0 to 3 of typeBox each give one fixed criterion, matching the four choices
			// built in initComponents.
			switch (typeBox.getSelectedIndex()) {
			case 0:
				criteria = labels[90];
				if (settings == null) {
					break;
				}
			case 1:
				criteria = labels[61];
				if (settings == null) {
					break;
				}
			case 2:
				criteria = labels[49];
				if (settings == null) {
					break;
				}
			case 3:
				criteria = labels[43];
			}
			if (settings == null) {
				break;
			}
		}
		case 56: {
			// A set date is formatted through ReaderDatabase.formatDate after a fixed prefix. A
			// null date yields labels[100].
			Date date = dateField.getDate();
			if (date != null) {
				criteria = labels[87]
						+ ReaderDatabase.formatDate(date)
						+ "";
				if (settings == null) {
					break;
				}
			}
			criteria = labels[100];
			if (settings == null) {
				break;
			}
		}
		// Series, category and tag modes each join the item id into two column fragments, or pass
		// two fragments to buildListCondition when an editor is given.
		case 57: {
			if (bestEditor == null) {
				ListEntry seriesItem = ReaderDatabase.getEntryStore().findItem(value);
				criteria = labels[26] + seriesItem.getItemId()
						+ labels[0] + labels[62] + labels[72] + seriesItem.getItemId()
						+ "";
				if (settings == null) {
					break;
				}
			}
			criteria = buildListCondition(seriesBox, new String[] {
					labels[70], labels[21] },
					Settings.getInstance().getString(labels[32]));
			if (settings == null) {
				break;
			}
		}
		case 58: {
			if (bestEditor == null) {
				ListEntry categoryTerm = ReaderDatabase.getEntryStore().findItem(value);
				criteria = labels[24] + categoryTerm.getItemId()
						+ labels[0] + labels[19] + labels[72] + categoryTerm.getItemId()
						+ "";
				if (settings == null) {
					break;
				}
			}
			criteria = buildListCondition(categoryBox, new String[] {
					labels[31], labels[97] },
					Settings.getInstance().getString(labels[32]));
			if (settings == null) {
				break;
			}
		}
		case 59: {
			if (bestEditor == null) {
				ListEntry tag = ReaderDatabase.getEntryStore().findItem(value);
				criteria = labels[75] + tag.getItemId()
						+ labels[0] + labels[40] + labels[72] + tag.getItemId()
						+ "";
				if (settings == null) {
					break;
				}
			}
			criteria = buildListCondition(tagBox, new String[] { labels[17],
					labels[94] }, Settings.getInstance()
					.getString(labels[32]));
			if (settings == null) {
				break;
			}
		}
		case 60: {
			if (bestEditor == null) {
				ListEntry pagesItem = AppContext.getDatabase().getLookup(
						1).findItem(value);
				criteria = labels[30] + pagesItem.getItemId()
						+ "";
				if (settings == null) {
					break;
				}
			}
			criteria = buildSelectionCondition(pagesField,
					new String[] { labels[37] });
			if (settings == null) {
				break;
			}
		}
		case 61: {
			if (bestEditor == null) {
				ListEntry notesItem = AppContext.getDatabase().getLookup(
						4).findItem(value);
				criteria = labels[69] + notesItem.getItemId()
						+ "";
				if (settings == null) {
					break;
				}
			}
			criteria = buildSelectionCondition(notesField,
					new String[] { labels[47] });
			if (settings == null) {
				break;
			}
		}
		case 62: {
			// A pattern key gets one wrapping and a plain key another.
			String key = LibraryContext.resolveKey(value);
			if (LibraryContext.isPattern(key)) {
				criteria = labels[68] + key + labels[46];
				if (settings == null) {
					break;
				}
			}
			criteria = labels[4] + key + labels[2];
			if (settings == null) {
				break;
			}
		}
		case 38: {
			// Two values, compared case-insensitively, select fixed criteria. Otherwise the
			// inherited optionBox's index picks one of three criteria.
			if (value.equalsIgnoreCase(labels[45])) {
				criteria = labels[52];
				if (settings == null) {
					break;
				}
			}
			if (value.equalsIgnoreCase(labels[28])) {
				criteria = labels[12];
				if (settings == null) {
					break;
				}
			}
			switch (optionBox.getSelectedIndex()) {
			case 0:
				criteria = labels[42];
				if (settings == null) {
					break;
				}
			case 1:
				criteria = labels[64];
				if (settings == null) {
					break;
				}
			case 2:
				criteria = labels[60];
			}
			if (settings == null) {
				break;
			}
		}
		case 40: {
			// One term is built, in pattern or plain form, and placed after six column fragments
			// joined by labels[0]. A non-blank match over ten author columns and the superclass
			// bestCriteria are then appended with the same joiner.
			String key = LibraryContext.resolveKey(value);
			String term;
			if (LibraryContext.isPattern(key)) {
				term = labels[27] + key + "";
			} else {
				term = labels[7] + key + labels[88];
			}
			String query = labels[50] + term + labels[0] + labels[67] + term
					+ labels[0] + labels[56] + term + labels[0] + labels[38]
					+ term + labels[0] + labels[15] + term + labels[0]
					+ labels[58] + term;
			String listCriteria = buildMatchCondition(authorBox, key,
					new String[] { labels[82], labels[25], labels[59],
							labels[73], labels[39], labels[66], labels[29],
							labels[36], labels[96], labels[14] });
			if (!StringUtil.isBlank(listCriteria)) {
				query = query + labels[0] + listCriteria;
			}
			if (!StringUtil.isBlank(bestCriteria)) {
				query = query + labels[0] + bestCriteria;
			}
			criteria = query + "";
			if (settings == null) {
				break;
			}
		}
		case 47: {
			// The value is resolved and normalized, wrapped once, and used in two fragments.
			// bestCriteria is appended when it is non-blank.
			value = PathUtils
					.normalize(LibraryContext.resolveKey(value));
			String key = labels[83] + value
					+ "";
			String query = labels[77] + key
					+ labels[0] + labels[11] + key;
			if (!StringUtil.isBlank(bestCriteria)) {
				query = query + labels[0] + bestCriteria;
			}
			criteria = query + "";
			if (settings == null) {
				break;
			}
		}
		// Reads the inherited lookupBox and uses ten column fragments, each carrying the same item
		// id.
		case 42: {
			if (bestEditor == null) {
				ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
				criteria = labels[92] + entry.getItemId()
						+ labels[0] + labels[25] + labels[72] + entry.getItemId()
						+ labels[0] + labels[59] + labels[72] + entry.getItemId()
						+ labels[0] + labels[73] + labels[72] + entry.getItemId()
						+ labels[0] + labels[39] + labels[72] + entry.getItemId()
						+ labels[0] + labels[66] + labels[72] + entry.getItemId()
						+ labels[0] + labels[36] + labels[72] + entry.getItemId()
						+ labels[0] + labels[96] + labels[72] + entry.getItemId()
						+ labels[0] + labels[29] + labels[72] + entry.getItemId()
						+ labels[0] + labels[14] + labels[72] + entry.getItemId()
						+ "";
				if (settings == null) {
					break;
				}
			}
			criteria = buildListCondition(lookupBox, new String[] {
					labels[82], labels[25], labels[59], labels[73],
					labels[39], labels[66], labels[36], labels[96],
					labels[29], labels[14] },
					Settings.getInstance().getString(labels[32]));
			if (settings == null) {
				break;
			}
		}
		default:
			// Records a mode that no case handles. The criteria built so far, possibly empty, is
			// still returned.
			AppLog.rootLog.debug(labels[35] + mode);
		}
		AppLog.rootLog.debug(labels[33] + criteria);
		return criteria;
	}

	/**
	 * Reset search field and display in preparation for next search.
	 */
	@Override
	public void reset() {
		// All thirteen components get the same help text and a refresh before the superclass reset
		// runs.
		setHelpText(titleField, labels[16]);
		setHelpText(authorBox, labels[16]);
		setHelpText(isbnField, labels[16]);
		setHelpText(publisherField, labels[16]);
		setHelpText(yearField, labels[16]);
		setHelpText(typeBox, labels[16]);
		setHelpText(dateField, labels[16]);
		setHelpText(seriesBox, labels[16]);
		setHelpText(categoryBox, labels[16]);
		setHelpText(tagBox, labels[16]);
		setHelpText(pagesField, labels[16]);
		setHelpText(notesField, labels[16]);
		setHelpText(urlField, labels[16]);
		refreshComponent(titleField);
		refreshComponent(authorBox);
		refreshComponent(isbnField);
		refreshComponent(publisherField);
		refreshComponent(yearField);
		refreshComponent(typeBox);
		refreshComponent(dateField);
		refreshComponent(seriesBox);
		refreshComponent(categoryBox);
		refreshComponent(tagBox);
		refreshComponent(pagesField);
		refreshComponent(notesField);
		refreshComponent(urlField);
		super.reset();
	}

	/** ActionListener Interface */
	@Override
	public void actionPerformed(ActionEvent event) {
		// The cast assumes every registered source is a Component.
		Component source = (Component) event.getSource();
		Settings[] settings = AppContext.getSettingsArray();
		// A mode selector change parses the chosen modeValues entry. A non-numeric entry is
		// logged, and the mode stays as it was.
		if (source == modeBox) {
			int index = modeBox.getSelectedIndex();
			if (index != -1) {
				String id = (String) modeValues.elementAt(index);
				try {
					setMode(Integer.parseInt(id));
				} catch (Exception ex) {
					AppLog.rootLog.debug(ex, ex);
				}
			}
			if (settings == null)
				return;
		}
		// For validated combos, the labels[22] command searches only when the apply button is
		// enabled. Any command other than labels[76] then returns, and labels[76] searches without
		// that check.
		if (source instanceof ValidatedComboBox) {
			if (event.getActionCommand().equals(labels[22])) {
				if (!applyButton.isEnabled())
					return;
				search();
				if (settings == null)
					return;
			}
			if (!event.getActionCommand().equals(labels[76]))
				return;
			search();
			if (settings == null)
				return;
		}
		if ((source == currentEditor) || (source == applyButton)) {
			// The title text is normalized and checked as a path. If either step yields null, the
			// text is selected, the form is refreshed and no search runs. Otherwise the display
			// form of the path replaces the text.
			if (currentEditor == titleField) {
				String normalizedTerm = PathUtils.normalize(context,
						titleField.getText());
				String fileTerm = null;
				if (normalizedTerm != null) {
					titleField.setText(normalizedTerm);
					fileTerm = PathUtils
							.validate(context, normalizedTerm);
				}
				if (fileTerm == null) {
					titleField.selectAll();
					refresh();
					return;
				}
				String pathTerm = PathUtils.toDisplay(fileTerm);
				titleField.setText(pathTerm);
				refresh();
			}
			// The apply button's state gates searches started both by Enter in the editor and by
			// the button.
			if (!applyButton.isEnabled())
				return;
			search();
			if (settings == null)
				return;
		}
		// Reached for sources that none of the branches above handles, and also when the settings
		// array is non-null.
		super.actionPerformed(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		// The three document callbacks share this body. They re-evaluate the button only while a
		// text field is the current editor.
		if (currentEditor instanceof ContextTextField)
			updateButtonState((ContextTextField) currentEditor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		if (currentEditor instanceof ContextTextField)
			updateButtonState((ContextTextField) currentEditor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		if (currentEditor instanceof ContextTextField)
			updateButtonState((ContextTextField) currentEditor);
	}

	/**
	 * In modes 51, 63, 52, 42, 40 and 47, the button follows whether the field has non-blank text,
	 * so "   " disables it. A disabled field leaves the button as it is. Other modes enable the
	 * button, and so do the listed modes once the text check is done, if the settings array is
	 * non-null.
	 */
	private void updateButtonState(ContextTextField field) {
		Settings[] settings = AppContext.getSettingsArray();
		if ((mode == 51 || mode == 63
				|| mode == 52
				|| mode == 42
				|| mode == 40 || mode == 47)) {
			if (!field.isEnabled())
				return;
			String fieldText = field.getText();
			boolean enableButton = !StringUtil.isBlank(fieldText);
			applyButton.setEnabled(enableButton);
			if (settings == null) {
				return;
			}
		}
		applyButton.setEnabled(true);
	}

	@Override
	public void updateEditable() {
		// Entry editing is allowed only when the database access mode is 0. The flag is pushed to
		// all eight lookup-style boxes before the superclass update.
		editable = true;
		if (AppContext.getDatabase().getAccessMode() != 0)
			editable = false;
		authorBox.setEntryEditable(editable);
		publisherField.setEntryEditable(editable);
		yearField.setEntryEditable(editable);
		seriesBox.setEntryEditable(editable);
		categoryBox.setEntryEditable(editable);
		tagBox.setEntryEditable(editable);
		pagesField.setEntryEditable(editable);
		notesField.setEntryEditable(editable);
		super.updateEditable();
	}

	/**
	 * Table of 101 strings, filled once by the static initializer. Every method indexes it for
	 * tooltips, criteria fragments and log messages.
	 */
	private static final String[] labels;

	// Decodes the packed string table in chunks, each chunk XOR-masked with a rolling key.
	static {
		String[] decoded = new String[101];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 4;
		int position = -1;
		int key = 109;
		boolean lastPass = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 83;
					break;
				case 1:
					mask = 81;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 117;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPass) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = 13;
			position = -1;
			key = 6;
			lastPass = true;
		}
		labels = decoded;
	}
}
