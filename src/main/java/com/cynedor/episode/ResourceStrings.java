/*
 * Provides a search form for catalogue entries. The user picks a search mode in the inherited mode
 * box, and the form shows the matching editor: a text field, a lookup combo box, a fixed-choice
 * combo box or a date field. `setMode` records which editor is active. `buildQuery`, `formatValue`
 * and `buildCriteria` turn that editor's content into a condition string by joining fragments
 * taken from a table of 148 strings built once when the class loads. Action events from the
 * editors and the apply button run `search()`, and document events on the text fields keep the
 * apply button's enabled state in step with the typed text.
 */
package com.cynedor.episode;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.DateField;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.SearchComboBox;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.SearchForm;
import com.cynedor.util.AppLog;
import com.cynedor.util.PathUtils;
import com.cynedor.util.StringUtil;
import com.cynedor.util.Settings;
import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.ListEntry;
import com.cynedor.lookup.LookupComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One instance serves as both the action listener and the document listener for the editors it
 * creates in `buildFields`, so the handlers below must tell events apart by their source
 * component.
 */
public class ResourceStrings extends SearchForm implements ActionListener,DocumentListener {
	/**
	 * Shared by every instance and filled once by the static initializer; each index used below
	 * must stay within 0..147.
	 */
	private static final String[] strings;

	static {
		// the table is stored as XOR-masked, length-prefixed chunks in two blobs
		String[] decoded = new String[148];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		// The first chunk of each blob has no length prefix, so its length is set here, and each
		// later chunk's length is the character that precedes it. Trace: position goes from -1 to
		// 0, chars 0..9 are decoded, position becomes 10, `charAt(10)` gives the next length, and
		// the next chunk starts at 11.
		int chunkLength = 10;
		int position = -1;
		// Each blob has its own key, which `decode` combines with a position-dependent mask.
		int key = 96;
		boolean lastBlob = false;
		while (true) {
			position++;
			decoded[count++] = decode(blob.substring(position,position + chunkLength),key);
			position += chunkLength;
			// A length character exists only while position is inside the blob; at the end, the
			// first blob hands over to the second, and the end of the second stops the loop.
			if (position < blobLength) {
				chunkLength = blob.charAt(position);
			}
			else if (lastBlob) {
				break;
			}
			else {
				blob = "";
				blobLength = blob.length();
				// The second blob's first chunk length and key are set independently of the first
				// blob's values.
				chunkLength = 9;
				position = -1;
				key = 31;
				lastBlob = true;
			}
		}
		strings = decoded;
	}

	/**
	 * XORs each character with `key ^ mask`, where the mask cycles through seven values by index
	 * modulo 7. For example, with key 96, index 0 and index 7 both use mask 29, so those
	 * characters are XORed with 96 ^ 29 = 125. The do-while touches index 0 before testing the
	 * length, so the chunk must not be empty. `intern()` makes equal results share one pooled
	 * instance.
	 */
	private static String decode(String chunk,int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 111;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 45;
					break;
			}
			chars[index] ^= key ^ mask;
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * `buildFields` must run after the superclass constructor, because it reads inherited state
	 * such as `context` and `editable` and ends by selecting mode 52.
	 */
	public ResourceStrings(final MainFrame owner) {
		super(owner);
		buildFields();
	}
	@Override
	public void setEnabled(final boolean flag) {
		modeBox.setEnabled(flag);
		currentEditor.setEnabled(flag);
		applyButton.setEnabled(flag);
	}
	@Override
	public void setMode(int mode) {
		// Mode codes are kept as strings in `modeValues`, so the int is turned into text before
		// lookup; a code that is not listed is ignored.
		if (modeValues.indexOf(mode + "") == -1) {
			return;
		}
		// `modeBox.setSelectedIndex` below can fire an action event that calls `setMode` again
		// with the same code. Because `this.mode` is assigned first, that re-entrant call returns
		// here instead of recursing.
		if (this.mode == mode) {
			return;
		}
		this.mode = mode;
		int index = modeValues.indexOf(mode + "");
		// Text-field modes select the existing text and let `refreshApplyState` decide the button
		// state, while combo and date modes enable the apply button unconditionally. A listed code
		// without a case here still updates `this.mode` and reaches `super.setMode`, but it leaves
		// `currentField` unchanged.
		switch (mode) {
			case 0:
				currentField = titleField;
				titleField.selectAll();
				refreshApplyState(titleField);
				modeBox.setSelectedIndex(index);
				break;
			case 51:
			case 73:
				currentField = authorBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 52:
				currentField = subtitleField;
				subtitleField.selectAll();
				refreshApplyState(subtitleField);
				modeBox.setSelectedIndex(index);
				break;
			case 65:
				currentField = urlField;
				urlField.selectAll();
				refreshApplyState(urlField);
				modeBox.setSelectedIndex(index);
				break;
			case 53:
				currentField = publisherBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 54:
				currentField = editionBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 55:
				currentField = seriesBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 56:
				currentField = dateBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 57:
				currentField = placeBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 58:
				currentField = languageBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 71:
				currentField = typeBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 59:
				currentField = noteField;
				noteField.selectAll();
				refreshApplyState(noteField);
				modeBox.setSelectedIndex(index);
				break;
			case 40:
				currentField = keywordField;
				keywordField.selectAll();
				refreshApplyState(keywordField);
				modeBox.setSelectedIndex(index);
				break;
			case 47:
				currentField = numberField;
				numberField.selectAll();
				refreshApplyState(numberField);
				modeBox.setSelectedIndex(index);
				break;
			case 60:
				currentField = tagBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 72:
				currentField = ratingBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 61:
				currentField = formatBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 62:
				currentField = materialBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 63:
				currentField = conditionBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 64:
				currentField = locationBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 66:
				currentField = scopeBox;
				// The scope and sort boxes are reset to their first choice every time their mode
				// is entered.
				scopeBox.setSelectedIndex(0);
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 67:
				currentField = readStatusBox;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 68:
				currentField = isbnField;
				isbnField.selectAll();
				refreshApplyState(isbnField);
				modeBox.setSelectedIndex(index);
				break;
			case 69:
				currentField = sortBox;
				sortBox.setSelectedIndex(0);
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			case 70:
				currentField = dateField;
				applyButton.setEnabled(true);
				modeBox.setSelectedIndex(index);
				break;
			default:
		}
		super.setMode(this.mode);
	}
	@Override
	public String getValue() {
		// Returns null when the active editor is none of the four handled types.
		String value = null;
		if (currentEditor instanceof ContextTextField) {
			value = ((ContextTextField)currentEditor).getText().trim();
			((ContextTextField)currentEditor).selectAll();
		}
		else if (currentEditor instanceof EditableLookupComboBox) {
			EditableLookupComboBox comboBox = (EditableLookupComboBox)currentEditor;
			// A chosen list entry wins over typed text; only without one is the trimmed editor
			// text used.
			if (comboBox.hasSelectedEntry()) {
				ListEntry entry = (ListEntry)comboBox.getSelectedItem();
				value = entry.getLabel();
			}
			else {
				value = comboBox.getEditorField().getText().trim();
			}
		}
		else if (currentEditor instanceof ValidatedComboBox) {
			Object selectedItem  = ((ValidatedComboBox)currentEditor).getSelectedItem();
			if (selectedItem instanceof ListEntry) {
				value = ((ListEntry)selectedItem).getLabel();
			}
			else {
				// A selected item that is neither a `ListEntry` nor a `String` would throw
				// `ClassCastException` here.
				value = (String)selectedItem;
			}
		}
		else if (currentEditor instanceof DateField) {
			// This branch produces the date field's text rather than a parsed date.
			value = ((DateField)currentEditor).getDateText();
		}
		return value;
	}
	@Override
	public void setValue(String value) {
		// A date editor, or any other type, is left unchanged.
		if (currentEditor instanceof ContextTextField) {
			((ContextTextField)currentEditor).setText(value);
		}
		else if (currentEditor instanceof EditableLookupComboBox) {
			((EditableLookupComboBox)currentEditor).setSelectedText(value);
		}
		else if (currentEditor instanceof ValidatedComboBox) {
			((ValidatedComboBox)currentEditor).setSelectedItem(value);
		}
	}
	@Override
	public void setIndex(int index) {
		// The editable lookup type is tested before the plain lookup type; other editors ignore
		// the index.
		if (currentEditor instanceof EditableLookupComboBox) {
			((EditableLookupComboBox)currentEditor).setSelectedIndex(index);
		}
		else if (currentEditor instanceof LookupComboBox) {
			((LookupComboBox)currentEditor).setSelectedIndex(index);
		}
	}
	@Override
	public String buildQuery() {
		// Stays empty when the active editor is not one of the handled types.
		String value = "";
		if (currentEditor instanceof ContextTextField) {
			// Passes the raw, untrimmed field text; the combo argument is null, so lookup cases
			// resolve the value by name.
			value = buildCriteria(mode,((ContextTextField)currentEditor).getText(),null);
		}
		else if (currentEditor instanceof EditableLookupComboBox) {
			// Passes the combo and no value, so lookup cases build the condition from the box's
			// own selection.
			value = buildCriteria(mode,null,(EditableLookupComboBox)currentEditor);
		}
		else if (currentEditor instanceof ValidatedComboBox) {
			// Throws a `NullPointerException` when the fixed-choice box has no selection.
			value = buildCriteria(mode,((ValidatedComboBox)currentEditor).getSelectedItem().toString(),null);
		}
		else if (currentEditor instanceof DateField) {
			// Date mode reads `dateField` directly inside `buildCriteria`, so no value is passed.
			value = buildCriteria(mode,null,null);
		}
		else {
			AppLog.rootLog.debug(strings[127] + currentEditor.getClass().getName());
		}
		return value;
	}
	@Override
	public String formatValue(int mode,String value) {
		// The combo argument is null, so lookup modes resolve the given text through `findItem`
		// and embed the item id instead of reading a box.
		return buildCriteria(mode,value,null);
	}
	@Override
	protected String buildCriteria(int mode,String value,EditableLookupComboBox comboBox) {
		String originalValue = null;
		// The superclass result takes priority. A non-blank result is returned as is, except in
		// modes 40 and 47, which keep it in `originalValue` and append it after their own
		// condition.
		String text = super.buildCriteria(mode,value,comboBox);
		if (!StringUtil.isBlank(text)) {
			if (mode != 40 && mode != 47)
				return text;
			// the inherited condition is appended to the one built below
			originalValue = text;
			text = "";
		}
		// Most lookup modes follow one pattern. With no combo, the value is resolved to an entry
		// and its id is placed between fragments joined by `strings[46]` and `strings[142]`. With
		// a combo, `buildListCondition` or `buildSelectionCondition` receives the box and its
		// fragment list.
		switch (mode) {
			case 0: {
				String escaped = SqlHelper.escape(value);
				// A blank escaped value selects a separate fragment instead of embedding an empty
				// string.
				if (!StringUtil.isBlank(escaped))
					text = strings[75] + escaped + strings[131];
				else
					text = strings[67];
				break;
			}
			case 51:
				if (comboBox == null) {
					// Modes 51, 73 and 42 embed the id as text via `getItemIdText`, whereas the
					// other lookup modes concatenate `getItemId()` directly.
					String key = ReaderDatabase.getEntryStore().findItem(value).getItemIdText();
					text = strings[136] + key + strings[54] + strings[72] + 
					strings[107] + key + 
					strings[46] + strings[146] + strings[142] + key + 
					strings[46] + strings[31] + strings[142] + key + 
					strings[46] + strings[36] + strings[142] + key + 
					strings[46] + strings[94] + strings[142] + key + 
					strings[46] + strings[101] + strings[142] + key + 
					strings[46] + strings[74] + strings[142] + key + 
					strings[46] + strings[56] + strings[142] + key + 
					strings[46] + strings[57] + strings[142] + key + 
					strings[46] + strings[23] + strings[142] + key + "";
				}
				else {
					// The trailing argument is a setting value read by key, not a fragment from
					// the table.
					text = buildListCondition(authorBox,
							new String[] {strings[19],strings[112],strings[16],strings[39],strings[121],
							strings[41],strings[78],strings[130],strings[135],strings[108],strings[66]},
							Settings.getInstance().getString(strings[47]));
				}
				break;
			case 73:
				if (comboBox == null) {
					String key = ReaderDatabase.getEntryStore().findItem(value).getItemIdText();
					text = strings[95] + key + "";
				}
				else {
					text = buildListCondition(authorBox,new String[] {strings[125]},Settings.getInstance().getString(strings[87]));
				}
				break;
			case 52: {
				String escaped = SqlHelper.escape(value);
				// With wildcards, the escaped value appears in several places, and an empty value
				// skips the last segment so only the closing fragment is added.
				if (SqlHelper.hasWildcards(escaped)) {
					text = strings[11] + escaped + strings[28] + strings[37] + strings[43] + escaped;
					if (escaped.equals(""))
						text = text + strings[96];
					else
						text = text + strings[145] + strings[35] + strings[40] + escaped + strings[96];
				}
				else {
					// Without wildcards, the value is inserted into three places, each with its
					// own prefix and suffix fragments.
					text = strings[115] + escaped + strings[139] + strings[38] + strings[76] + escaped + 
					strings[50] + strings[0] + strings[32] + escaped + strings[123];
				}
				break;
			}
			case 53:
				if (comboBox == null) {
					ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
					text = strings[99] + entry.getItemId() + 
					strings[46] + strings[44] + strings[142] + entry.getItemId() + "";
				}
				else {
					text = buildListCondition(publisherBox,new String[] {strings[14],strings[143]},
							Settings.getInstance().getString(strings[87]));
				}
				break;
			case 54:
				if (comboBox == null) {
					ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
					text = strings[4] + entry.getItemId() + 
					strings[46] + strings[22] + strings[142] + entry.getItemId() + "";
				}
				else {
					text = buildListCondition(editionBox,new String[] {strings[34],strings[132]},
							Settings.getInstance().getString(strings[87]));
				}
				break;
			case 55:
				if (comboBox == null) {
					ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
					text = strings[116] + entry.getItemId() + 
					strings[46] + strings[104] + strings[142] + entry.getItemId() + 
					strings[46] + strings[81] + strings[142] + entry.getItemId() + 
					strings[46] + strings[120] + strings[142] + entry.getItemId() + 
					strings[46] + strings[69] + strings[142] + entry.getItemId() + "";
				}
				else {
					text = buildListCondition(seriesBox,
							new String[] {strings[63],strings[86],strings[9],strings[77],strings[109]},
							Settings.getInstance().getString(strings[87]));
				}
				break;
			case 56:
				if (comboBox == null) {
					ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
					text = strings[58] + entry.getItemId() + 
					strings[46] + strings[3] + strings[142] + entry.getItemId() + "";
				}
				else {
					text = buildListCondition(dateBox,new String[] {strings[45],strings[20]},
							Settings.getInstance().getString(strings[87]));
				}
				break;
			case 57:
				if (comboBox == null) {
					ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
					text = strings[91] + entry.getItemId() + 
					strings[46] + strings[83] + strings[142] + entry.getItemId() + "";
				}
				else {
					text = buildListCondition(placeBox,new String[] {strings[90],strings[1]},
							Settings.getInstance().getString(strings[87]));
				}
				break;
			case 58:
				if (comboBox == null) {
					ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
					text = strings[17] + entry.getItemId() + 
					strings[46] + strings[15] + strings[142] + entry.getItemId() + "";
				}
				else {
					text = buildListCondition(languageBox,new String[] {strings[60],strings[147]},
							Settings.getInstance().getString(strings[87]));
				}
				break;
			case 71:
				if (comboBox == null) {
					ListEntry entry = ReaderDatabase.getEntryStore().findItem(value);
					text = strings[117] + entry.getItemId() + 
					strings[46] + strings[71] + strings[142] + entry.getItemId() + "";
				}
				else {
					text = buildListCondition(typeBox,new String[] {strings[9],strings[122]},
							Settings.getInstance().getString(strings[87]));
				}
				break;
			case 59: {
				String escaped = SqlHelper.escape(value);
				// Notes, ISBN and URL modes share the same shape: one prefix and suffix pair when
				// wildcards are present, and another pair otherwise.
				if (SqlHelper.hasWildcards(escaped))
					text = strings[6] + escaped + strings[96];
				else
					text = strings[10] + escaped + strings[64];
				break;
			}
			case 60:
				if (comboBox == null) {
					// Each lookup number here must match the one used to build the same box in
					// `buildFields`: 3 tag, 7 rating, 4 format, 2 material, 5 condition, 6
					// location and 1 read status.
					ListEntry entry = AppContext.getDatabase().getLookup(3).findItem(value);
					text = strings[51] + entry.getItemId() + "";
				}
				else {
					text = buildSelectionCondition(tagBox,new String[] {strings[106]});
				}
				break;
			case 72:
				if (comboBox == null) {
					ListEntry entry = AppContext.getDatabase().getLookup(7).findItem(value);
					text = strings[103] + entry.getItemId() + "";
				}
				else {
					text = buildSelectionCondition(ratingBox,new String[] {strings[110]});
				}
				break;
			case 61:
				if (comboBox == null) {
					ListEntry entry = AppContext.getDatabase().getLookup(4).findItem(value);
					text = strings[24] + entry.getItemId() + "";
				}
				else {
					text = buildSelectionCondition(formatBox,new String[] {strings[61]});
				}
				break;
			case 62:
				if (comboBox == null) {
					ListEntry entry = AppContext.getDatabase().getLookup(2).findItem(value);
					text = strings[89] + entry.getItemId() + "";
				}
				else {
					text = buildSelectionCondition(materialBox,new String[] {strings[26]});
				}
				break;
			case 63:
				if (comboBox == null) {
					ListEntry entry = AppContext.getDatabase().getLookup(5).findItem(value);
					text = strings[144] + entry.getItemId() + "";
				}
				else {
					text = buildSelectionCondition(conditionBox,new String[] {strings[12]});
				}
				break;
			case 64:
				if (comboBox == null) {
					ListEntry entry = AppContext.getDatabase().getLookup(6).findItem(value);
					text = strings[21] + entry.getItemId() + "";
				}
				else {
					text = buildSelectionCondition(locationBox,new String[] {strings[33]});
				}
				break;
			case 66:
				// Only the first two scope choices map to fragments; any other index leaves `text`
				// as the blank superclass result.
				switch (scopeBox.getSelectedIndex()) {
					case 0:
						text = strings[53];
						break;
					case 1:
						text = strings[48];
						break;
					default:
				}
				break;
			case 67:
				if (comboBox == null) {
					ListEntry entry = AppContext.getDatabase().getLookup(1).findItem(value);
					text = strings[137] + entry.getItemId() + "";
				}
				else {
					text = buildSelectionCondition(readStatusBox,new String[] {strings[128]});
				}
				break;
			case 68: {
				String escaped = SqlHelper.escape(value);
				if (SqlHelper.hasWildcards(escaped))
					text = strings[18] + escaped + strings[96];
				else
					text = strings[84] + escaped + strings[64];
				break;
			}
			case 65: {
				String escaped = SqlHelper.escape(value);
				if (SqlHelper.hasWildcards(escaped))
					text = strings[85] + escaped + strings[96];
				else
					text = strings[97] + escaped + strings[64];
				break;
			}
			case 69:
				// The four sort choices map by position to the labels built in `buildFields`, so
				// both lists must be reordered together.
				switch (sortBox.getSelectedIndex()) {
					case 0:
						text = strings[29];
						break;
					case 1:
						text = strings[118];
						break;
					case 2:
						text = strings[62];
						break;
					case 3:
						text = strings[111];
						break;
					default:
				}
				break;
			case 70: {
				Date searchDate = dateField.getDate();
				// With no date entered, a fixed fragment is used instead of a formatted date.
				if (searchDate != null)
					text = strings[141] + SqlHelper.formatDate(searchDate) + "";
				else
					text = strings[113];
				break;
			}
			case 26:
				text = strings[79] + SqlHelper.escape(value) + strings[96];
				break;
			case 38:
				// The value is first compared case-insensitively with two table entries; only if
				// neither matches is the fragment chosen by the option box index.
				if (value.equalsIgnoreCase(strings[52])) {
					text = strings[88];
				}
				else if (value.equalsIgnoreCase(strings[134])) {
					text = strings[30];
				}
				else {
					switch (optionBox.getSelectedIndex()) {
						case 0:
							text = strings[7];
							break;
						case 1:
							text = strings[100];
							break;
						case 2:
							text = strings[65];
							break;
						default:
					}
				}
				break;
			case 40: {
				String escaped = SqlHelper.escape(value);
				String pattern;
				// With wildcards, the escaped value follows one prefix; without them, it is
				// wrapped by a prefix and a suffix. The resulting pattern is then repeated across
				// seven fragments.
				if (SqlHelper.hasWildcards(escaped))
					pattern = strings[40] + escaped + "";
				else
					pattern = strings[32] + escaped + strings[42];
				String description = strings[98] + pattern + 
				strings[46] + strings[38] + pattern + 
				strings[46] + strings[70] + pattern + 
				strings[46] + strings[80] + pattern + 
				strings[46] + strings[133] + pattern + 
				strings[46] + strings[0] + pattern + 
				strings[46] + strings[124] + pattern;
				// Adds a match over 19 fragments using the author box, and joins it only when the
				// result is non-blank.
				String listCondition = buildMatchCondition(authorBox,escaped,
						new String[] {strings[125],strings[112],strings[16],strings[39],strings[121],
						strings[41],strings[78],strings[130],strings[135],strings[108],strings[66],
						strings[138],strings[82],strings[86],strings[55],strings[119],strings[126],
						strings[105],strings[9]});
				if (!StringUtil.isBlank(listCondition))
					description = description + strings[46] + listCondition;
				if (!StringUtil.isBlank(originalValue))
					description = description + strings[46] + originalValue;
				text = description + "";
				break;
			}
			case 47: {
				// The escaped value is passed through `PathUtils.normalize` before it is embedded.
				String converted = PathUtils.normalize(SqlHelper.escape(value));
				String condition = strings[114] + converted + "";
				String description = strings[49] + condition;
				if (!StringUtil.isBlank(originalValue))
					description = description + strings[46] + originalValue;
				text = description + "";
				break;
			}
			case 42:
				if (comboBox == null) {
					String key = ReaderDatabase.getEntryStore().findItem(value).getItemIdText();
					// Lists 21 fragments, each paired with the same key, in an order that differs
					// from the combo branch below.
					text = strings[95] + key + 
					strings[46] + strings[9] + strings[142] + key + 
					strings[46] + strings[82] + strings[142] + key + 
					strings[46] + strings[138] + strings[142] + key + 
					strings[46] + strings[86] + strings[142] + key + 
					strings[46] + strings[55] + strings[142] + key + 
					strings[46] + strings[105] + strings[142] + key + 
					strings[46] + strings[119] + strings[142] + key + 
					strings[46] + strings[126] + strings[142] + key + 
					strings[46] + strings[112] + strings[142] + key + 
					strings[46] + strings[16] + strings[142] + key + 
					strings[46] + strings[39] + strings[142] + key + 
					strings[46] + strings[121] + strings[142] + key + 
					strings[46] + strings[41] + strings[142] + key + 
					strings[46] + strings[78] + strings[142] + key + 
					strings[46] + strings[130] + strings[142] + key + 
					strings[46] + strings[135] + strings[142] + key + 
					strings[46] + strings[108] + strings[142] + key + 
					strings[46] + strings[66] + strings[142] + key + 
					strings[46] + strings[109] + strings[142] + key + 
					strings[46] + strings[77] + strings[142] + key + "";
				}
				else {
					// Uses the inherited `lookupBox` rather than one of the boxes built in this
					// class.
					text = buildListCondition(lookupBox,
							new String[] {strings[125],strings[9],strings[82],strings[138],strings[86],
							strings[55],strings[105],strings[119],strings[126],strings[112],strings[16],
							strings[39],strings[121],strings[41],strings[78],strings[130],strings[135],
							strings[108],strings[66],strings[109],strings[77]},
							Settings.getInstance().getString(strings[87]));
				}
				break;
			default:
				// An unhandled mode is only logged, and `text` keeps the superclass result.
				AppLog.rootLog.debug(strings[140]);
				break;
		}
		// Every built condition is logged at debug level before it is returned.
		AppLog.rootLog.debug(strings[8] + text);
		return text;
	}
	@Override
	public void reset() {
		// Restores the same help text on all 23 editors declared in this class before refreshing
		// each one; the superclass reset runs last.
		setHelpText(titleField,strings[92]);
		setHelpText(authorBox,strings[92]);
		setHelpText(subtitleField,strings[92]);
		setHelpText(urlField,strings[92]);
		setHelpText(publisherBox,strings[92]);
		setHelpText(editionBox,strings[92]);
		setHelpText(seriesBox,strings[92]);
		setHelpText(dateBox,strings[92]);
		setHelpText(placeBox,strings[92]);
		setHelpText(languageBox,strings[92]);
		setHelpText(typeBox,strings[92]);
		setHelpText(noteField,strings[92]);
		setHelpText(tagBox,strings[92]);
		setHelpText(ratingBox,strings[92]);
		setHelpText(formatBox,strings[92]);
		setHelpText(materialBox,strings[92]);
		setHelpText(conditionBox,strings[92]);
		setHelpText(locationBox,strings[92]);
		setHelpText(scopeBox,strings[92]);
		setHelpText(readStatusBox,strings[92]);
		setHelpText(isbnField,strings[92]);
		setHelpText(sortBox,strings[92]);
		setHelpText(dateField,strings[92]);
		refreshComponent((Component)titleField);
		refreshComponent((Component)authorBox);
		refreshComponent((Component)subtitleField);
		refreshComponent((Component)urlField);
		refreshComponent((Component)publisherBox);
		refreshComponent((Component)editionBox);
		refreshComponent((Component)seriesBox);
		refreshComponent((Component)dateBox);
		refreshComponent((Component)placeBox);
		refreshComponent((Component)languageBox);
		refreshComponent((Component)typeBox);
		refreshComponent((Component)noteField);
		refreshComponent((Component)tagBox);
		refreshComponent((Component)ratingBox);
		refreshComponent((Component)formatBox);
		refreshComponent((Component)materialBox);
		refreshComponent((Component)conditionBox);
		refreshComponent((Component)locationBox);
		refreshComponent((Component)scopeBox);
		refreshComponent((Component)readStatusBox);
		refreshComponent((Component)isbnField);
		refreshComponent((Component)sortBox);
		refreshComponent((Component)dateField);
		super.reset();
	}
	@Override
	public void actionPerformed(final ActionEvent event) {
		final Component component = (Component)event.getSource();
		// The mode box holds the index into `modeValues`; an unparsable code is logged and leaves
		// the mode unchanged.
		if (component == modeBox) {
			int index = modeBox.getSelectedIndex();
			if (index != -1) {
				String activeMode = (String)modeValues.elementAt(index);
				try {
					setMode(Integer.parseInt(activeMode));
				} catch (Exception e) {
					AppLog.rootLog.debug(e, e);
				}
			}
			return;
		}
		if (component instanceof ValidatedComboBox) {
			// One command runs the search only when the apply button is enabled, and the other
			// runs it unconditionally.
			if (event.getActionCommand().equals(strings[102])) {
				if (!applyButton.isEnabled()) {
					return;
				}
				search();
			}
			else if (event.getActionCommand().equals(strings[59])) {
				search();
			}
			return;
		}
		// Enter in the active editor and a click on apply share this path.
		if (component == currentEditor || component == applyButton) {
			if (currentEditor == titleField) {
				// A null result means the title text was rejected, so the text is reselected and
				// no search runs. Otherwise, the returned text replaces the field's content.
				String text = PathUtils.validate(titleField, titleField.getText());
				if (text == null) {
					titleField.selectAll();
					refresh();
					return;
				}
				titleField.setText(text);
				refresh();
			}
			// The button state set by `refreshApplyState` or `setMode` decides whether the search
			// runs.
			if (applyButton.isEnabled()) {
				search();
			}
			return;
		}
		super.actionPerformed(event);
	}
	@Override
	public void changedUpdate(DocumentEvent event) {
		// Each of the three document callbacks does the same thing, so any edit immediately
		// updates the apply button.
		if (currentEditor instanceof ContextTextField) {
			refreshApplyState((ContextTextField)currentEditor);
		}
	}
	@Override
	public void insertUpdate(DocumentEvent event) {
		if (currentEditor instanceof ContextTextField) {
			refreshApplyState((ContextTextField)currentEditor);
		}
	}
	@Override
	public void removeUpdate(DocumentEvent event) {
		if (currentEditor instanceof ContextTextField) {
			refreshApplyState((ContextTextField)currentEditor);
		}
	}		
	private void refreshApplyState(ContextTextField field) {
		// these modes need some text before a search can be applied
		if (mode == 52 || mode == 40 || mode == 47) {
			// A disabled field leaves the button as it is.
			if (!field.isEnabled()) {
				return;
			}
			String value = field.getText();
			boolean enabled = true;
			if (StringUtil.isBlank(value)) {
				enabled = false;
			}
			applyButton.setEnabled(enabled);
		}
		else {
			applyButton.setEnabled(true);
		}
	}
	@Override
	public void updateEditable() {
		editable = true;
		// Lookup entries can be edited only when the database access mode is 0; the result is
		// applied to the 15 lookup boxes and then to the superclass.
		if (AppContext.getDatabase().getAccessMode() != 0) {
			editable = false;
		}
		authorBox.setEntryEditable(editable);
		publisherBox.setEntryEditable(editable);
		editionBox.setEntryEditable(editable);
		seriesBox.setEntryEditable(editable);
		dateBox.setEntryEditable(editable);
		placeBox.setEntryEditable(editable);
		languageBox.setEntryEditable(editable);
		typeBox.setEntryEditable(editable);
		tagBox.setEntryEditable(editable);
		ratingBox.setEntryEditable(editable);
		formatBox.setEntryEditable(editable);
		materialBox.setEntryEditable(editable);
		conditionBox.setEntryEditable(editable);
		locationBox.setEntryEditable(editable);
		readStatusBox.setEntryEditable(editable);
		super.updateEditable();
	}
	private void buildFields() {
		// Each text field fires on Enter and is wired to this object. All of them except the URL
		// field also report document edits, so the URL field does not update the apply button
		// while typing.
		titleField = new ContextTextField(20);
		addSearchField(titleField);
		titleField.addActionListener(this);
		titleField.setEnterFiresAction(true);
		titleField.getDocument().addDocumentListener(this);
		titleField.setTooltip(strings[5],strings[27]);
		// Assigned to a field of type `EditableLookupComboBox`, so `SearchComboBox` must be one of
		// its subtypes. The number picks which kind of entry the box lists from the store.
		authorBox = new SearchComboBox(context,ReaderDatabase.getEntryStore(),10);
		addSearchField(authorBox);
		authorBox.addActionListener(this);
		authorBox.setEditable(true);
		authorBox.setTooltip(strings[92],strings[13]);
		// Uses the `editable` value at construction time; `updateEditable` recomputes it later.
		authorBox.setEntryEditable(editable);
		// Starting with no selection, the box's value comes from what the user selects or types.
		authorBox.setSelectedIndex(-1);
		subtitleField = new ContextTextField(20);
		addSearchField(subtitleField);
		subtitleField.addActionListener(this);
		subtitleField.setEnterFiresAction(true);
		subtitleField.getDocument().addDocumentListener(this);
		subtitleField.setTooltip(strings[92],strings[13]);
		urlField = new ContextTextField(20);
		addSearchField(urlField);
		urlField.addActionListener(this);
		urlField.setEnterFiresAction(true);
		urlField.setTooltip(strings[92],strings[13]);
		publisherBox = new SearchComboBox(context,ReaderDatabase.getEntryStore(),11);
		addSearchField(publisherBox);
		publisherBox.addActionListener(this);
		publisherBox.setEditable(true);
		publisherBox.setTooltip(strings[92],strings[13]);
		publisherBox.setEntryEditable(editable);
		publisherBox.setSelectedIndex(-1);
		editionBox = new SearchComboBox(context,ReaderDatabase.getEntryStore(),13);
		addSearchField(editionBox);
		editionBox.addActionListener(this);
		editionBox.setEditable(true);
		editionBox.setTooltip(strings[92],strings[13]);
		editionBox.setEntryEditable(editable);
		editionBox.setSelectedIndex(-1);
		seriesBox = new SearchComboBox(context,ReaderDatabase.getEntryStore(),15);
		addSearchField(seriesBox);
		seriesBox.addActionListener(this);
		seriesBox.setEditable(true);
		seriesBox.setTooltip(strings[92],strings[13]);
		seriesBox.setEntryEditable(editable);
		seriesBox.setSelectedIndex(-1);
		dateBox = new SearchComboBox(context,ReaderDatabase.getEntryStore(),6);
		addSearchField(dateBox);
		dateBox.addActionListener(this);
		dateBox.setEditable(true);
		dateBox.setTooltip(strings[92],strings[13]);
		dateBox.setEntryEditable(editable);
		dateBox.setSelectedIndex(-1);
		placeBox = new SearchComboBox(context,ReaderDatabase.getEntryStore(),12);
		addSearchField(placeBox);
		placeBox.addActionListener(this);
		placeBox.setEditable(true);
		placeBox.setTooltip(strings[92],strings[13]);
		placeBox.setEntryEditable(editable);
		placeBox.setSelectedIndex(-1);
		languageBox = new SearchComboBox(context,ReaderDatabase.getEntryStore(),2);
		addSearchField(languageBox);
		languageBox.addActionListener(this);
		languageBox.setEditable(true);
		languageBox.setTooltip(strings[92],strings[13]);
		languageBox.setEntryEditable(editable);
		languageBox.setSelectedIndex(-1);
		typeBox = new SearchComboBox(context,ReaderDatabase.getEntryStore(),1);
		addSearchField(typeBox);
		typeBox.addActionListener(this);
		typeBox.setEditable(true);
		typeBox.setTooltip(strings[92],strings[13]);
		typeBox.setEntryEditable(editable);
		typeBox.setSelectedIndex(-1);
		noteField = new ContextTextField(20);
		addSearchField(noteField);
		noteField.addActionListener(this);
		noteField.setEnterFiresAction(true);
		noteField.getDocument().addDocumentListener(this);
		noteField.setTooltip(strings[92],strings[13]);
		// Editable lookup boxes are built on numbered lookups without resetting the selection
		// index, unlike the entry-store boxes above.
		tagBox = new EditableLookupComboBox(AppContext.getDatabase().getLookup(3));
		addSearchField(tagBox);
		tagBox.addActionListener(this);
		tagBox.setEditable(true);
		tagBox.setTooltip(strings[92],strings[13]);
		tagBox.setEntryEditable(editable);
		ratingBox = new EditableLookupComboBox(AppContext.getDatabase().getLookup(7));
		addSearchField(ratingBox);
		ratingBox.addActionListener(this);
		ratingBox.setEditable(true);
		ratingBox.setTooltip(strings[92],strings[13]);
		ratingBox.setEntryEditable(editable);
		formatBox = new EditableLookupComboBox(AppContext.getDatabase().getLookup(4));
		addSearchField(formatBox);
		formatBox.addActionListener(this);
		formatBox.setEditable(true);
		formatBox.setTooltip(strings[92],strings[13]);
		formatBox.setEntryEditable(editable);
		materialBox = new EditableLookupComboBox(AppContext.getDatabase().getLookup(2));
		addSearchField(materialBox);
		materialBox.addActionListener(this);
		materialBox.setEditable(true);
		materialBox.setTooltip(strings[92],strings[13]);
		materialBox.setEntryEditable(editable);
		conditionBox = new EditableLookupComboBox(AppContext.getDatabase().getLookup(5));
		addSearchField(conditionBox);
		conditionBox.addActionListener(this);
		conditionBox.setEditable(true);
		conditionBox.setTooltip(strings[92],strings[13]);
		conditionBox.setEntryEditable(editable);
		locationBox = new EditableLookupComboBox(AppContext.getDatabase().getLookup(6));
		addSearchField(locationBox);
		locationBox.addActionListener(this);
		locationBox.setEditable(true);
		locationBox.setTooltip(strings[92],strings[13]);
		locationBox.setEntryEditable(editable);
		// Labels are read from settings by key, and their positions are what case 66 of
		// `buildCriteria` switches on.
		String[] scopeStrings = 
				new String[] {Settings.getInstance().getString(strings[129]),Settings.getInstance().getString(strings[68])};
		// Fixed-choice boxes get no action listener here, so choosing an item does not trigger
		// this class's handler.
		scopeBox = new ValidatedComboBox(scopeStrings);
		addSearchField(scopeBox);
		scopeBox.setSelectedIndex(0);
		scopeBox.updateTooltip(strings[92],strings[13]);
		readStatusBox = new EditableLookupComboBox(AppContext.getDatabase().getLookup(1));
		addSearchField(readStatusBox);
		readStatusBox.addActionListener(this);
		readStatusBox.setEditable(true);
		readStatusBox.setTooltip(strings[92],strings[13]);
		readStatusBox.setEntryEditable(editable);
		isbnField = new ContextTextField(20);
		addSearchField(isbnField);
		isbnField.addActionListener(this);
		isbnField.setEnterFiresAction(true);
		isbnField.getDocument().addDocumentListener(this);
		isbnField.setTooltip(strings[92],strings[13]);
		String[] sortStrings = 
				new String[] {Settings.getInstance().getString(strings[2]),Settings.getInstance().getString(strings[93]),
				Settings.getInstance().getString(strings[73]),Settings.getInstance().getString(strings[25])};
		sortBox = new ValidatedComboBox(sortStrings);
		addSearchField(sortBox);
		sortBox.setSelectedIndex(0);
		sortBox.updateTooltip(strings[92],strings[13]);
		dateField = new DateField(true);
		addSearchField(dateField);
		dateField.setTooltip(strings[92],strings[13]);
		// The initial mode is 52, which requires `modeValues` to contain "52" for the subtitle
		// field to become active.
		setMode(52);
	}

	/**
	 * Each field is created once in `buildFields` and stays for the life of the form. `setMode`
	 * selects among them, and `reset` and `updateEditable` process them as a group.
	 */
	private ContextTextField titleField;
	/**
	 * Serves modes 51 and 73 and also supplies the match condition for mode 40.
	 */
	private EditableLookupComboBox authorBox;
	private ContextTextField subtitleField;
	private EditableLookupComboBox publisherBox;
	private EditableLookupComboBox editionBox;
	private EditableLookupComboBox seriesBox;
	private EditableLookupComboBox dateBox;
	private EditableLookupComboBox placeBox;
	private EditableLookupComboBox languageBox;
	private EditableLookupComboBox typeBox;
	private ContextTextField noteField;
	private EditableLookupComboBox tagBox;
	private EditableLookupComboBox ratingBox;
	private EditableLookupComboBox formatBox;
	private EditableLookupComboBox materialBox;
	private EditableLookupComboBox conditionBox;
	private EditableLookupComboBox locationBox;
	private ContextTextField urlField;
	/**
	 * Its index is read directly by mode 66 in `buildCriteria`.
	 */
	private ValidatedComboBox scopeBox;
	private EditableLookupComboBox readStatusBox;
	private ContextTextField isbnField;
	/**
	 * Its index is read directly by mode 69 in `buildCriteria`.
	 */
	private ValidatedComboBox sortBox;
	/**
	 * Read directly by mode 70, where an empty date selects a fixed fragment.
	 */
	private DateField dateField;
}
