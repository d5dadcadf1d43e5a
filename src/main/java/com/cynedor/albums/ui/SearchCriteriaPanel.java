/*
 * Lets the user pick one search field from a mode box, enter a criterion in that field's editor,
 * and turn the entry into a query clause. buildFields creates fifteen editors, registers each with
 * addSearchField and starts in mode 51. setMode maps a numeric field code to its editor. getValue,
 * setValue, setIndex and buildQuery dispatch on the runtime type of currentEditor. buildCriteria
 * first defers to the superclass, then assembles the clause for the code from entries of the
 * static string table. Action events switch modes or run search(), and document events keep the
 * apply button in step with the text typed.
 */
package com.cynedor.albums.ui;

import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.SearchForm;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.SearchComboBox;
import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.ListEntry;
import com.cynedor.lookup.LookupComboBox;
import com.cynedor.util.AppLog;
import com.cynedor.util.PathUtils;
import com.cynedor.util.StringUtil;
import com.cynedor.util.Settings;
import com.cynedor.widgets.ChoiceBox;
import com.cynedor.ui.DateField;
import com.cynedor.widgets.InputField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel for entering the search criterion of one selectable field.
 *
 */
public class SearchCriteriaPanel extends SearchForm implements ActionListener, DocumentListener {

    /**
     * Each editor below is created once in buildFields and registered with addSearchField; setMode
     * chooses which one becomes current by field code.
     */
    private InputField isbnField;
    private EditableLookupComboBox artistLookup;
    private InputField titleField;
    private ChoiceBox sourceCombo;
    private DateField dateField;
    private EditableLookupComboBox musicLabelLookup;
    private EditableLookupComboBox formatLookup;
    private EditableLookupComboBox languageLookup;
    private EditableLookupComboBox itemTypeLookup;
    private InputField genreField;
    private EditableLookupComboBox ratingLookup;
    private EditableLookupComboBox grooveGradeLookup;
    /**
     * Plain text editors that stand beside the lookup boxes: mode 53 uses musicLabelField and mode
     * 64 uses artistField, while modes 54 and 51/63 use the matching lookups.
     */
    private InputField musicLabelField;
    private InputField artistField;
    private InputField songField;
    /**
     * Text pieces read by index throughout the class; filled once by the static initializer below
     * and shared by every instance.
     */
    private static final String[] strings;

    // decodes the packed string tables
    static {
        // Sized for 99 entries. The first unpack call fills from index 0 and returns the next free
        // index, so the second table continues right after the first.
        String[] decoded = new String[99];
        // The char argument is the length of the first entry ('\f' is 12, '\r' is 13); later entry
        // lengths come from the packed text itself.
        int count = unpack("", '\f', 15, decoded, 0);
        unpack("", '\r', 33, decoded, count);
        // Assigned only after both tables are filled, so no reader sees a partly filled array.
        strings = decoded;
    }

    /**
     * Creates an instance for the given window.
     *
     * @param window the parent window
     */
    public SearchCriteriaPanel(LibraryWindow window) {
        // buildFields reads the inherited context and editable fields, so it has to run after the
        // superclass constructor.
        super(window);
        buildFields();
    }

    private void buildFields() {
        // The cast gives access to getLookup, which the rating and grade boxes use further down.
        DbSession database = (DbSession) AppContext.getDatabase();
        isbnField = new InputField(20);
        // Text editors get this panel as action listener and as document listener, so Enter
        // reaches actionPerformed and every edit re-evaluates the apply button.
        addSearchField(isbnField);
        isbnField.addActionListener(this);
        isbnField.setSelectAllOnFocus(true);
        isbnField.getDocument().addDocumentListener(this);
        isbnField.setTooltip(strings[84], strings[60]);

        // The SearchComboBox lookups share the entry store, each with its own number (5, 6, 7, 9,
        // 8). setSelectedIndex(-1) leaves them with no selection, so getValue falls back to typed
        // text until an entry is chosen.
        artistLookup = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 5);
        addSearchField(artistLookup);
        artistLookup.addActionListener(this);
        artistLookup.setEditable(true);
        artistLookup.setTooltip(strings[84], strings[14]);
        artistLookup.setEntryEditable(editable);
        artistLookup.setSelectedIndex(-1);

        titleField = new InputField(20);
        addSearchField(titleField);
        titleField.addActionListener(this);
        titleField.setSelectAllOnFocus(true);
        titleField.getDocument().addDocumentListener(this);
        titleField.setTooltip(strings[84], strings[14]);

        // The labels come from Settings, keyed by table entries. Their order matters:
        // buildCriteria case 61 maps selected index 0 to 3 to one clause each, in this same order.
        String[] sources = new String[]{
                Settings.getInstance().getString(strings[72]),
                Settings.getInstance().getString(strings[37]),
                Settings.getInstance().getString(strings[10]),
                Settings.getInstance().getString(strings[81])
        };
        sourceCombo = new ChoiceBox(sources);
        addSearchField(sourceCombo);
        // The first choice is the default; setMode(61) resets to it each time the source field is
        // chosen.
        sourceCombo.setSelectedIndex(0);
        sourceCombo.updateTooltip(strings[84], strings[14]);

        dateField = new DateField(true);
        addSearchField(dateField);
        dateField.setTooltip(strings[84], strings[14]);

        musicLabelLookup = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 6);
        addSearchField(musicLabelLookup);
        musicLabelLookup.addActionListener(this);
        musicLabelLookup.setEditable(true);
        musicLabelLookup.setTooltip(strings[84], strings[14]);
        musicLabelLookup.setEntryEditable(editable);
        musicLabelLookup.setSelectedIndex(-1);

        formatLookup = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 7);
        addSearchField(formatLookup);
        formatLookup.addActionListener(this);
        formatLookup.setEditable(true);
        formatLookup.setTooltip(strings[84], strings[14]);
        formatLookup.setEntryEditable(editable);
        formatLookup.setSelectedIndex(-1);

        languageLookup = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 9);
        addSearchField(languageLookup);
        languageLookup.addActionListener(this);
        languageLookup.setEditable(true);
        languageLookup.setTooltip(strings[84], strings[14]);
        languageLookup.setEntryEditable(editable);
        languageLookup.setSelectedIndex(-1);

        itemTypeLookup = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 8);
        addSearchField(itemTypeLookup);
        itemTypeLookup.addActionListener(this);
        itemTypeLookup.setEditable(true);
        itemTypeLookup.setTooltip(strings[84], strings[14]);
        itemTypeLookup.setEntryEditable(editable);
        itemTypeLookup.setSelectedIndex(-1);

        genreField = new InputField(20);
        addSearchField(genreField);
        genreField.addActionListener(this);
        genreField.setSelectAllOnFocus(true);
        genreField.getDocument().addDocumentListener(this);
        genreField.setTooltip(strings[84], strings[14]);

        // Built on database lookups 2 and 1, the same lookups buildCriteria cases 59 and 60 search
        // by name when no box is passed. Unlike the SearchComboBoxes, these two are not cleared to
        // index -1.
        ratingLookup = new EditableLookupComboBox(database.getLookup(2));
        addSearchField(ratingLookup);
        ratingLookup.addActionListener(this);
        ratingLookup.setEditable(true);
        ratingLookup.setTooltip(strings[84], strings[14]);
        ratingLookup.setEntryEditable(editable);

        grooveGradeLookup = new EditableLookupComboBox(database.getLookup(1));
        addSearchField(grooveGradeLookup);
        grooveGradeLookup.addActionListener(this);
        grooveGradeLookup.setEditable(true);
        grooveGradeLookup.setTooltip(strings[84], strings[14]);
        grooveGradeLookup.setEntryEditable(editable);

        musicLabelField = new InputField(20);
        addSearchField(musicLabelField);
        musicLabelField.addActionListener(this);
        musicLabelField.setSelectAllOnFocus(true);
        musicLabelField.getDocument().addDocumentListener(this);
        musicLabelField.setTooltip(strings[84], strings[14]);

        artistField = new InputField(20);
        addSearchField(artistField);
        artistField.addActionListener(this);
        artistField.setSelectAllOnFocus(true);
        artistField.getDocument().addDocumentListener(this);
        artistField.setTooltip(strings[84], strings[14]);

        songField = new InputField(20);
        addSearchField(songField);
        songField.addActionListener(this);
        songField.setSelectAllOnFocus(true);
        songField.getDocument().addDocumentListener(this);
        songField.setTooltip(strings[84], strings[14]);

        // select the initial field
        setMode(51);
    }

    @Override
    public void setEnabled(boolean enabled) {
        modeBox.setEnabled(enabled);
        currentEditor.setEnabled(enabled);
        applyButton.setEnabled(enabled);
    }

    @Override
    public void setMode(int code) {
        // modeValues holds the codes as strings, so the code is turned into text before the
        // lookup. The index found is also the row to select in modeBox, and a code that isn't
        // listed is ignored.
        int index = modeValues.indexOf("" + code);
        if (index == -1) {
            return;
        }
        // if reselect current then ignore
        if (mode == code) {
            return;
        }

        // mode must be set before the switch, because updateEnabledState reads it to decide
        // whether blank text disables the apply button.
        mode = code;
        // Text editors get selectAll and have the apply button set from their content. Lookup,
        // choice and date editors always enable the button. keywordField and numberField (40, 47)
        // are inherited. Codes 51 and 63 share artistLookup and differ only in the clause
        // buildCriteria builds. A listed code not handled here still updates mode.
        switch (mode) {
            case 0:
                isbnField.selectAll();
                currentField = isbnField;
                updateEnabledState(isbnField);
                modeBox.setSelectedIndex(index);
                break;
            case 40:
                keywordField.selectAll();
                currentField = keywordField;
                updateEnabledState(keywordField);
                modeBox.setSelectedIndex(index);
                break;
            case 47:
                numberField.selectAll();
                currentField = numberField;
                updateEnabledState(numberField);
                modeBox.setSelectedIndex(index);
                break;
            case 51:
            case 63:
                currentField = artistLookup;
                applyButton.setEnabled(true);
                modeBox.setSelectedIndex(index);
                break;
            case 52:
                titleField.selectAll();
                currentField = titleField;
                updateEnabledState(titleField);
                modeBox.setSelectedIndex(index);
                break;
            case 53:
                musicLabelField.selectAll();
                currentField = musicLabelField;
                updateEnabledState(musicLabelField);
                modeBox.setSelectedIndex(index);
                break;
            case 54:
                currentField = musicLabelLookup;
                applyButton.setEnabled(true);
                modeBox.setSelectedIndex(index);
                break;
            case 55:
                currentField = formatLookup;
                applyButton.setEnabled(true);
                modeBox.setSelectedIndex(index);
                break;
            case 56:
                currentField = languageLookup;
                applyButton.setEnabled(true);
                modeBox.setSelectedIndex(index);
                break;
            case 57:
                currentField = itemTypeLookup;
                applyButton.setEnabled(true);
                modeBox.setSelectedIndex(index);
                break;
            case 58:
                genreField.selectAll();
                currentField = genreField;
                updateEnabledState(genreField);
                modeBox.setSelectedIndex(index);
                break;
            case 59:
                currentField = ratingLookup;
                applyButton.setEnabled(true);
                modeBox.setSelectedIndex(index);
                break;
            case 60:
                currentField = grooveGradeLookup;
                applyButton.setEnabled(true);
                modeBox.setSelectedIndex(index);
                break;
            case 61:
                currentField = sourceCombo;
                sourceCombo.setSelectedIndex(0);
                applyButton.setEnabled(true);
                modeBox.setSelectedIndex(index);
                break;
            case 62:
                currentField = dateField;
                applyButton.setEnabled(true);
                modeBox.setSelectedIndex(index);
                break;
            case 64:
                artistField.selectAll();
                currentField = artistField;
                updateEnabledState(artistField);
                modeBox.setSelectedIndex(index);
                break;
            case 65:
                songField.selectAll();
                currentField = songField;
                updateEnabledState(songField);
                modeBox.setSelectedIndex(index);
                break;
            default:
                break;
        }
        // The superclass is told the new mode after the local editor has been chosen.
        super.setMode(mode);
    }

    @Override
    public String getValue() {
        // delegate to the appropriate component
        String value = null;
        // isbnField is itself an InputField, so it is tested before the general InputField branch
        // to get its special handling.
        if (currentEditor == isbnField) {
            value = isbnField.getText().trim();
            isbnField.selectAll();
            // a 13 character value loses its leading digit
            if (value.length() == 13) {
                try {
                    int type = Integer.parseInt(value.substring(0, 1));
                    if (type >= 0 && type <= 9) {
                        value = value.substring(1);  // remove the leading digit
                    }
                } catch (Exception ex) {
                    // not numeric: keep the value as entered
                }
            }
        } else if (currentEditor instanceof InputField) {
            value = ((InputField) currentEditor).getText().trim();
            ((InputField) currentEditor).selectAll();
        } else if (currentEditor instanceof EditableLookupComboBox) {
            EditableLookupComboBox lookup = (EditableLookupComboBox) currentEditor;
                // A chosen list entry wins over typed text. With no selection, as right after
                // setSelectedIndex(-1), the editor's trimmed text is used instead.
                if (lookup.hasSelectedEntry()) {

                    value = ((ListEntry) lookup.getSelectedItem()).getLabel();

                } else {

                    value = lookup.getEditorField().getText().trim();
                }
        } else if (currentEditor instanceof ChoiceBox) {
            // The source choices built in buildFields are plain strings, so they take the cast
            // branch; ListEntry items return their label.
            Object selected = ((ChoiceBox) currentEditor).getSelectedItem();
            if (selected instanceof ListEntry) {
                value = ((ListEntry) selected).getLabel();
            } else {
                value = (String) selected;
            }

        } else if (currentEditor instanceof DateField) {
            // The date comes back as the field's own text, not reformatted here.
            value = ((DateField) currentEditor).getDateText();
        }
        return value;
    }

    @Override
    public void setValue(String value) {
        // delegate to the appropriate component
        if (currentEditor instanceof InputField) {
            ((InputField) currentEditor).setText(value);
            return;
        }
        if (currentEditor instanceof EditableLookupComboBox) {
            ((EditableLookupComboBox) currentEditor).setSelectedText(value);
            return;
        }
        if (currentEditor instanceof ChoiceBox) {
            ((ChoiceBox) currentEditor).setSelectedItem(value);
        }
    }

    @Override
    public void setIndex(int index) {
        if (currentEditor instanceof EditableLookupComboBox) {
            ((EditableLookupComboBox) currentEditor).setSelectedIndex(index);
            return;
        }
        if (currentEditor instanceof LookupComboBox) {
            ((LookupComboBox) currentEditor).setSelectedIndex(index);
        }
    }

    @Override
    public String buildQuery() {
        // build the clause for the current field from its component
        if (currentEditor instanceof InputField) {
            return buildCriteria(mode, ((InputField) currentEditor).getText(), null);
        }
        if (currentEditor instanceof EditableLookupComboBox) {
            return buildCriteria(mode, null, (EditableLookupComboBox) currentEditor);
        }
        if (currentEditor instanceof ChoiceBox) {
            Object value = ((ChoiceBox) currentEditor).getSelectedItem();
            return buildCriteria(mode, value.toString(), null);
        }
        if (currentEditor instanceof DateField) {
            return buildCriteria(mode, null, null);
        }
        // unsupported component type
        AppLog.rootLog.debug(strings[1] + currentEditor.getClass().getName());
        return "";
    }

    @Override
    public String formatValue(int code, String value) {
        return buildCriteria(code, value, null);
    }

    @Override
    protected String buildCriteria(int fieldCode, String value, EditableLookupComboBox lookup) {

        Date date;
        String restriction = "";
        String null_list = null;
        String result = super.buildCriteria(fieldCode, value, lookup);
        if (!StringUtil.isBlank(result)) {
            // fields 40 and 47 add the inherited clause to their own
            if (fieldCode == 40 || fieldCode == 47) {
                null_list = result;
                result = "";
            } else {
                // normal return
                return result;
            }
        }

        switch (fieldCode) {
            case 0:
                // The text goes through DbSession.escape before it is placed between table pieces;
                // a blank result selects a separate fixed clause.
                String barcode = DbSession.escape(value);
                if (!StringUtil.isBlank(barcode)) {
                    result = strings[71] + barcode + strings[68];
                } else {
                    result = strings[90];
                }
                break;
            case 38:
                // Two values matched without regard to case get fixed clauses; any other value
                // uses the inherited optionBox index 0 to 2. Any other index leaves result as the
                // blank value the superclass returned.
                if (value.equalsIgnoreCase(strings[3])) {
                    result = strings[91];
                } else if (value.equalsIgnoreCase(strings[36])) {
                    result = strings[66];
                } else {
                    switch (optionBox.getSelectedIndex()) {
                        case 0:
                            result = strings[43];
                            break;
                        case 1:
                            result = strings[80];
                            break;
                        case 2:
                            result = strings[59];
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 40:
                barcode = DbSession.escape(value);
                String clause = null;
                String menu_value = null;
                // The wildcard test decides which of two forms wraps the value. That single clause
                // is then repeated five times, with strings[18] between each pair, the same joiner
                // used between conditions throughout.
                if (DbSession.hasWildcards(barcode)) {
                    clause = strings[85] + barcode + "";
                } else {
                    clause = strings[4] + barcode + strings[26];
                }
                restriction = strings[16] + clause + strings[18] + strings[75] + clause +
                        strings[18] + strings[44] + clause + strings[18] + strings[53] + clause + strings[18] +
                        strings[77] + clause;
                // A condition over six table columns, taken from artistLookup's state, is added
                // only when non-blank. The superclass clause kept in null_list comes last.
                menu_value = buildMatchCondition(artistLookup, barcode, new String[]{strings[51], strings[69], strings[15],
                        strings[7], strings[63], strings[54]});
                if (!StringUtil.isBlank(menu_value)) {
                    restriction = restriction + strings[18] + menu_value;
                }
                if (!StringUtil.isBlank(null_list)) {
                    restriction = restriction + strings[18] + null_list;
                }

                result = restriction + "";
                break;
            case 42:
                // Without a box, the value is resolved by name in the entry store and its item id
                // is repeated across six pieces. With a box, the inherited lookupBox builds a list
                // condition over the same six columns, using the setting named by strings[55].
                if (lookup == null) {
                    ListEntry media_type = ReaderDatabase.getEntryStore().findItem(value);
                    result = strings[83] + media_type.getItemId() + strings[18] + strings[69] + strings[94] + media_type.getItemId() +
                            strings[18] + strings[15] + strings[94] + media_type.getItemId() +
                            strings[18] + strings[7] + strings[94] + media_type.getItemId() +
                            strings[18] + strings[63] + strings[94] + media_type.getItemId() +
                            strings[18] + strings[54] + strings[94] + media_type.getItemId() + "";
                } else {
                    result = buildListCondition(lookupBox, new String[]{strings[51], strings[69], strings[15],
                            strings[7], strings[63], strings[54]}, Settings.getInstance().getString(strings[55]));
                }
                break;
            case 47:
                // The value is escaped first and then normalized, so the normalization sees the
                // escaped text.
                barcode = PathUtils.normalize(DbSession.escape(value));
                String cellValue = strings[67] + barcode + "";
                clause = strings[79] + cellValue + strings[18] + strings[70] + cellValue;
                if (!StringUtil.isBlank(null_list)) {
                    clause = clause + strings[18] + null_list;
                }
                result = clause + "";
                break;
            case 51:
                // Case 51 matches the artist id in two places, while case 63 below uses a single
                // piece; both use artistLookup when a box is passed.
                if (lookup == null) {
                    ListEntry artist = ReaderDatabase.getEntryStore().findItem(value);
                    result = strings[50] + artist.getItemId() +
                            strings[42] +
                            strings[35] + strings[21] + artist.getItemId() +
                            "";
                } else {
                    result = buildListCondition(artistLookup, new String[]{strings[33], strings[54]}, Settings.getInstance().getString(strings[25]));
                }
                break;
            case 52:
                barcode = DbSession.escape(value);
                if (DbSession.hasWildcards(barcode)) {
                    result = strings[40] + barcode;
                    // When the escaped value is empty, only the closing piece follows; otherwise a
                    // second condition that repeats the value is joined in before it.
                    if (barcode.equals("")) {
                        result = result + strings[17];
                    } else {
                        result += strings[76] + strings[41] + strings[87] + barcode + strings[17];
                    }
                } else {
                    result = strings[64] + barcode + strings[74] + strings[98] + strings[8] + barcode + strings[49];
                }
                break;
            case 53:
                barcode = DbSession.escape(value);
                if (DbSession.hasWildcards(barcode)) {
                    result = strings[9] + barcode + strings[17];
                } else {
                    result = strings[23] + barcode + strings[20];
                }
                break;
            case 54:
                if (lookup == null) {
                    ListEntry label = ReaderDatabase.getEntryStore().findItem(value);
                    result = strings[38] + label.getItemId() + strings[18] + strings[0] +
                            strings[94] + label.getItemId() + "";
                } else {
                    result = buildListCondition(musicLabelLookup, new String[]{strings[12], strings[45]}, Settings.getInstance().getString(strings[55]));
                }
                break;
            case 55:
                if (lookup == null) {
                    ListEntry format = ReaderDatabase.getEntryStore().findItem(value);
                    result = strings[29] + format.getItemId() + strings[18] + strings[73] + strings[94] + format.getItemId() + "";
                } else {
                    result = buildListCondition(formatLookup, new String[]{strings[61], strings[62]}, Settings.getInstance().getString(strings[55]));
                }
                break;
            case 56:
                if (lookup == null) {
                    ListEntry language = ReaderDatabase.getEntryStore().findItem(value);
                    result = strings[58] + language.getItemId() + strings[18] + strings[88] +
                            strings[94] + language.getItemId() + "";
                } else {
                    result = buildListCondition(languageLookup, new String[]{strings[65], strings[57]}, Settings.getInstance().getString(strings[55]));
                }
                break;
            case 57:
                if (lookup == null) {
                    ListEntry itemType = ReaderDatabase.getEntryStore().findItem(value);
                    result = strings[28] + itemType.getItemId() + strings[18] + strings[56] +
                            strings[94] + itemType.getItemId() + "";
                } else {
                    result = buildListCondition(itemTypeLookup, new String[]{strings[93], strings[24]}, Settings.getInstance().getString(strings[55]));
                }
                break;
            case 58:
                barcode = DbSession.escape(value);
                if (DbSession.hasWildcards(barcode)) {
                    result = strings[6] + barcode + strings[95] + strings[39] +
                            strings[85] + barcode + strings[17];
                } else {
                    result = strings[22] + barcode + strings[5] + strings[2] + strings[4] + barcode + strings[20];
                }
                break;
            case 59:
                if (lookup == null) {
                    // The rating is looked up by name in database lookup 2, the list behind
                    // ratingLookup. With a box, buildSelectionCondition works on one column.
                    ListEntry rating = AppContext.getDatabase().getLookup(2).findItem(value);
                    result = strings[48] + rating.getItemId() + "";
                } else {
                    result = buildSelectionCondition(ratingLookup, new String[]{strings[34]});
                }
                break;
            case 60:
                if (lookup == null) {
                    ListEntry grade = AppContext.getDatabase().getLookup(1).findItem(value);
                    result = strings[19] + grade.getItemId() + "";
                } else {
                    result = buildSelectionCondition(grooveGradeLookup, new String[]{strings[30]});
                }
                break;
            case 61:
                // Index 0 to 3 follow the label order built in buildFields. Any other index leaves
                // result as the blank value from the superclass.
                switch (sourceCombo.getSelectedIndex()) {
                    case 0:
                        result = strings[47];
                        break;
                    case 1:
                        result = strings[46];
                        break;
                    case 2:
                        result = strings[52];
                        break;
                    case 3:
                        result = strings[27];
                        break;
                    default:
                        break;
                }
                break;
            case 62:
                // A date is formatted by DbSession.formatDate into the clause; with no date, a
                // separate fixed clause is used.
                date = dateField.getDate();
                if (date != null) {
                    result = strings[89] + DbSession.formatDate(date) + "";
                    break;
                }
                result = strings[82];
                break;
            case 63:
                if (lookup == null) {
                    ListEntry artist = ReaderDatabase.getEntryStore().findItem(value);
                    result = strings[83] + artist.getItemId() + "";
                } else {
                    result = buildListCondition(artistLookup, new String[]{strings[51]}, Settings.getInstance().getString(strings[55]));
                }
                break;
            case 64:
                barcode = DbSession.escape(value);
                if (DbSession.hasWildcards(barcode)) {
                    result = strings[78] + barcode + strings[17];
                } else {
                    result = strings[96] + barcode + strings[17];
                }
                break;
            case 65:
                barcode = DbSession.escape(value);
                if (DbSession.hasWildcards(barcode)) {
                    result = strings[13] + barcode + strings[17];
                } else {
                    result = strings[31] + barcode + strings[20];
                }
                break;

            // An unknown code is only logged, so the blank value from the superclass, or "" for
            // codes 40 and 47, is returned.
            default:
                AppLog.rootLog.debug(strings[32] + fieldCode);
                break;
        }
        // Every clause built here is written to the debug log before it is returned.
        AppLog.rootLog.debug(strings[86] + result);
        return result;
    }

    @Override
    public void reset() {
        setHelpText(isbnField, strings[97]);
        setHelpText(artistLookup, strings[84]);
        setHelpText(titleField, strings[84]);
        setHelpText(sourceCombo, strings[84]);
        setHelpText(dateField, strings[84]);
        setHelpText(musicLabelLookup, strings[84]);
        setHelpText(formatLookup, strings[84]);
        setHelpText(languageLookup, strings[84]);
        setHelpText(itemTypeLookup, strings[84]);
        setHelpText(genreField, strings[84]);
        setHelpText(ratingLookup, strings[84]);
        setHelpText(grooveGradeLookup, strings[84]);
        setHelpText(musicLabelField, strings[84]);
        setHelpText(artistField, strings[84]);
        setHelpText(songField, strings[84]);
        refreshComponent((Component) isbnField);
        refreshComponent((Component) artistLookup);
        refreshComponent((Component) titleField);
        refreshComponent((Component) sourceCombo);
        refreshComponent((Component) dateField);
        refreshComponent((Component) musicLabelLookup);
        refreshComponent((Component) formatLookup);
        refreshComponent((Component) languageLookup);
        refreshComponent((Component) itemTypeLookup);
        refreshComponent((Component) genreField);
        refreshComponent((Component) ratingLookup);
        refreshComponent((Component) grooveGradeLookup);
        refreshComponent((Component) musicLabelField);
        refreshComponent((Component) artistField);
        refreshComponent((Component) songField);
        super.reset();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Component source = (Component) event.getSource();
        // first, handle the modeBox choices by selecting that field
        if (source == modeBox) {
            int index = modeBox.getSelectedIndex();
            if (index != -1) {
                // modeValues holds codes as text; a value that fails to parse is logged and the
                // mode stays as it was.
                String searchCode = (String) modeValues.elementAt(index);
                try {
                    setMode(Integer.parseInt(searchCode));
                } catch (Exception ex) {
                    AppLog.rootLog.debug(ex, ex);
                }
            }
            return;
        }
        // commands from the choice boxes
        if (source instanceof ChoiceBox) {
            // One command runs the search only while the apply button is enabled; the other runs
            // it regardless. Any other command from a choice box is ignored.
            if (event.getActionCommand().equals(strings[92])) {
                if (applyButton.isEnabled()) {
                    search();
                }
                return;
            }
            if ((event.getActionCommand().equals(strings[11]))) {
                search();
            }
            return;
        }
        // the current component or the action button runs the search
        if (source == currentEditor || (source == applyButton)) {
            // The ISBN text is checked by PathUtils.validate. A null result selects the text and
            // refreshes without searching. Otherwise the field is rewritten with the returned
            // text, which fires the document listener and updates the apply button before the
            // check below.
            if (currentEditor == isbnField) {
                String isbn = PathUtils.validate(context, isbnField.getText());

                if (isbn == null) {
                    isbnField.selectAll();
                    refresh();
                    return;
                } else {
                    isbnField.setText(isbn);
                    refresh();
                }
            }

            // A disabled apply button blocks the search, for example with a blank title in mode
            // 52.
            if (!applyButton.isEnabled()) {
                return;
            }

            search();
            return;
        }
        super.actionPerformed(event);
    }
    /*========================================================
    * DocumentListener support
    =========================================================*/

    @Override
    public void changedUpdate(DocumentEvent event) {
        // All three document callbacks do the same thing. An event from any registered field
        // re-evaluates the current editor, and only when that editor is an InputField.
        if (currentEditor instanceof InputField) {
            updateEnabledState((InputField) currentEditor);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        if (currentEditor instanceof InputField) {
            updateEnabledState((InputField) currentEditor);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        if (currentEditor instanceof InputField) {
            updateEnabledState((InputField) currentEditor);
        }
    }

    /*========================================================
    * internal API
    =========================================================*/
    private void updateEnabledState(InputField field) {
        // make sure were enabled if the field is not empty
        switch (mode) {
            case 52:
            case 53:
            case 40:
            case 47:
                if (!field.isEnabled()) {
                    return;
                }
                applyButton.setEnabled(!StringUtil.isBlank(field.getText()));
                break;
            default:
                applyButton.setEnabled(true);
                break;
        }
    }

    @Override
    public void updateEditable() {
        // the lookup lists are editable only when the access mode is 0
        editable=true;
        if( AppContext.getDatabase().getAccessMode() != 0 ) editable=false;
        artistLookup.setEntryEditable(editable);
        musicLabelLookup.setEntryEditable(editable);
        formatLookup.setEntryEditable(editable);
        languageLookup.setEntryEditable(editable);
        itemTypeLookup.setEntryEditable(editable);
        ratingLookup.setEntryEditable(editable);
        grooveGradeLookup.setEntryEditable(editable);
        super.updateEditable();
    }

    // splits a table of entries, each preceded by its length, into the given array
    private static int unpack(String packed, int length, int key, String[] into, int count) {
        int pos = 0;
        while (true) {
            into[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Each char is XORed with key ^ mask, and the mask cycles with the position modulo 7 (position
     * 8 uses 84). Applying the same key again restores the text. Results are interned, so equal
     * entries share one instance.
     */
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 80;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 83;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
