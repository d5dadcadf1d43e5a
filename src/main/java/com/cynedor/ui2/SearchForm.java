package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.ListEntry;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.widgets.ChoiceBox;
import com.cynedor.widgets.InputField;

/**
 * The search form of a program window: a choice of the search field (the
 * mode, a field code), the control of that field and the search button.
 * Subclasses build the controls of their fields, pick the control of a mode
 * in setMode and turn the value entered into query criteria; the form tells
 * its listeners when the user asks for the search.
 * <p>
 * The modes offered are read from the settings: the list
 * <code>key.modes</code> holds the field codes in their order, and
 * <code>key.mode.CODE</code> the text shown for a code (the key is
 * {@link #DEFAULT_KEY}).
 */
public abstract class SearchForm extends JPanel implements ActionListener {
    /** The settings key of the modes. */
    public static final String DEFAULT_KEY = "search";
    /** The setting that names the file of the lookup's sites (see FileListComboBox). */
    public static final String SITES_KEY = "lookup.sites";

    protected final AppContext context;
    /** The field code of the control shown (-1 before the first setMode). */
    protected int mode = -1;
    /** True while the lookup lists of the database may be edited. */
    protected boolean editable = true;
    /** The choice of the search field; its entries are the texts of modeValues. */
    protected ValidatedComboBox modeBox;
    /** The field codes (as text) of the entries of modeBox. */
    protected Vector modeValues = new Vector();
    /** Runs the search. */
    protected ActionButton applyButton;
    /** The control chosen for the new mode; setMode shows it. */
    protected JComponent currentField;
    /** The control shown. */
    protected JComponent currentEditor;
    /** The text of the any-text search (mode 40). */
    protected InputField keywordField;
    /** The number of the number searches (modes 47 and 43). */
    protected InputField numberField;
    /** The choice of the option search (mode 38): the texts of key.options, in the choice box every form reads. */
    protected ChoiceBox optionBox;
    /** The name of the name-list search (mode 42); null while no database is open. */
    protected EditableLookupComboBox lookupBox;
    /** The sites of the internet lookup, from the file the settings name; null when none is named. */
    protected FileListComboBox options;

    private final JPanel fieldPanel = new JPanel(new BorderLayout());
    /** The controls of the fields: the panel keeps the width of the widest. */
    private final Vector fields = new Vector();
    private int fieldWidth;
    private final Vector listeners = new Vector();

    protected SearchForm(AppContext context) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        this.context = context;
        ReaderDatabase db = AppContext.getDatabase();
        editable = db != null && db.getAccessMode() == 0;
        Settings settings = Settings.getInstance();

        modeBox = new ValidatedComboBox();
        modeBox.setMaximumRowCount(25);
        add(modeBox);
        add(fieldPanel);
        applyButton = new ActionButton();
        applyButton.setText(settings.getString("search.button", "Search"));
        applyButton.setToolTipText(settings.getString("search.button.tip", null));
        applyButton.setEnabled(false);
        applyButton.addActionListener(this);
        add(applyButton);

        keywordField = createTextField();
        numberField = createTextField();
        optionBox = new ChoiceBox(settings.getList(DEFAULT_KEY + ".options"));
        optionBox.addActionListener(this);
        addSearchField(optionBox);
        if (ReaderDatabase.getEntryStore() != null) {
            lookupBox = new SearchComboBox(context, ReaderDatabase.getEntryStore(), 0);
            lookupBox.addActionListener(this);
            lookupBox.setEditable(true);
            lookupBox.setEntryEditable(editable);
            lookupBox.setSelectedIndex(-1);
            addSearchField(lookupBox);
        }
        loadModes();
        String sites = settings.getFile(SITES_KEY);
        if (sites != null) {
            options = new FileListComboBox(sites);
            options.addActionListener(this);
            add(options);
        }
    }

    // a text control of the form's own modes: Enter runs the search
    private InputField createTextField() {
        InputField field = new InputField(20);
        field.addActionListener(this);
        field.setEnterFiresAction(true);
        field.setSelectAllOnFocus(true);
        if (this instanceof DocumentListener) {
            field.getDocument().addDocumentListener((DocumentListener) this);
        }
        addSearchField(field);
        return field;
    }

    // fills the mode choice from the settings
    private void loadModes() {
        Settings settings = Settings.getInstance();
        Vector codes = settings.getList(DEFAULT_KEY + ".modes");
        modeBox.removeActionListener(this);
        modeBox.removeAllItems();
        modeValues.removeAllElements();
        for (int i = 0; i < codes.size(); i++) {
            String code = ((String) codes.elementAt(i)).trim();
            try {
                Integer.parseInt(code);
            } catch (NumberFormatException e) {
                continue;
            }
            modeValues.addElement(code);
            modeBox.addItem(settings.getString(DEFAULT_KEY + ".mode." + code, code));
        }
        int index = modeValues.indexOf("" + mode);
        if (index != -1) {
            modeBox.setSelectedIndex(index);
        }
        modeBox.addActionListener(this);
    }

    /**
     * Shows the control of a search field. The subclass has chosen the
     * control of its own modes in currentField; the form picks those of the
     * modes every form has (38, 42, 43).
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
        case 38:
            currentField = optionBox;
            applyButton.setEnabled(true);
            break;
        case 42:
            currentField = lookupBox;
            applyButton.setEnabled(true);
            break;
        case 43:
            currentField = numberField;
            numberField.selectAll();
            applyButton.setEnabled(!StringUtil.isBlank(numberField.getText()));
            break;
        default:
            break;
        }
        int index = modeValues.indexOf("" + mode);
        if (index != -1 && modeBox.getSelectedIndex() != index) {
            modeBox.setSelectedIndex(index);
        }
        if (currentField == null) {
            return;
        }
        if (currentField != currentEditor) {
            if (currentEditor != null) {
                fieldPanel.remove(currentEditor);
            }
            currentEditor = currentField;
            Dimension size = currentEditor.getPreferredSize();
            fieldPanel.setPreferredSize(new Dimension(Math.max(fieldWidth, size.width), size.height));
            fieldPanel.add(currentEditor, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
        currentEditor.requestFocusInWindow();
    }

    public int getMode() {
        return mode;
    }

    /** @return the text entered in the control shown */
    public abstract String getValue();

    public abstract void setValue(String value);

    /** Selects an entry of the list control shown. */
    public abstract void setIndex(int index);

    /** @return the criteria for the value entered in the control shown */
    public abstract String buildQuery();

    /** @return the criteria for a value of a field */
    public abstract String formatValue(int mode, String value);

    /**
     * The criteria of the modes every form has; the subclasses add theirs.
     * Mode 43 finds the record with the number as its key; the any-text
     * and number searches (40, 47) also find it when the value is a number.
     *
     * @param editor the lookup control the value comes from, or null
     * @return the criteria, or "" for the other modes
     */
    protected String buildCriteria(int mode, String value, EditableLookupComboBox editor) {
        ReaderDatabase db = AppContext.getDatabase();
        String number = value == null ? "" : value.trim();
        if (db == null || (mode != 40 && mode != 43 && mode != 47)) {
            return "";
        }
        if (!isNumber(number)) {
            // no record has a key that is not a number
            return mode == 43 ? "1 = 0" : "";
        }
        return db.getTableName() + "." + db.getKeyName() + " = " + QueryParameters.mark(Long.parseLong(number));
    }

    private static boolean isNumber(String text) {
        if (text.length() == 0 || text.length() > 18) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The criteria for the name chosen in a lookup control, in any of the
     * columns: each term is the pattern with {0} the column and {1} the id of
     * the name, bound (a pattern without {0} gives "column = ?"). A name typed but
     * not chosen stands for every name of the list that matches it; an empty
     * control finds the records without a name in the first column.
     */
    protected String buildListCondition(EditableLookupComboBox box, String[] columns, String pattern) {
        String[] ids;
        if (box.hasSelectedEntry()) {
            ids = new String[] { String.valueOf(((ListEntry) box.getSelectedItem()).getItemId()) };
        } else {
            String text = box.getEditorField().getText().trim();
            if (text.length() == 0) {
                return "(" + columns[0] + " IS NULL)";
            }
            ids = box.getStore().findValues(text);
            if (ids == null || ids.length == 0) {
                ids = new String[] { "-1" };
            }
        }
        return joinTerms(columns, ids, pattern);
    }

    /** The criteria for the entry chosen in a lookup control: "column = id" in any of the columns. */
    protected String buildSelectionCondition(EditableLookupComboBox box, String[] columns) {
        return buildListCondition(box, columns, null);
    }

    /**
     * The criteria for the names of a lookup control's list that match the
     * text, in any of the columns.
     *
     * @return the criteria, or "" if no name matches
     */
    protected String buildMatchCondition(EditableLookupComboBox box, String text, String[] columns) {
        if (StringUtil.isBlank(text) || box.getStore() == null) {
            return "";
        }
        String[] ids = box.getStore().findValues(text.trim());
        if (ids == null || ids.length == 0) {
            return "";
        }
        return joinTerms(columns, ids, null);
    }

    // "(t1 OR t2 ...)" for each column and id
    private static String joinTerms(String[] columns, String[] ids, String pattern) {
        boolean formatted = pattern != null && pattern.indexOf("{0}") != -1;
        StringBuffer criteria = new StringBuffer("(");
        for (int i = 0; i < ids.length; i++) {
            long id = Long.parseLong(ids[i].trim());
            for (int j = 0; j < columns.length; j++) {
                if (criteria.length() > 1) {
                    criteria.append(" OR ");
                }
                if (formatted) {
                    criteria.append(MessageFormat.format(pattern, new Object[] { columns[j], QueryParameters.mark(id) }));
                } else {
                    criteria.append(columns[j]).append(" = ").append(QueryParameters.mark(id));
                }
            }
        }
        return criteria.append(")").toString();
    }

    /**
     * Takes a control into the fields of the form: the place of the control
     * keeps the width of the widest, so the form does not jump when the mode
     * changes.
     */
    protected void addSearchField(JComponent field) {
        if (field == null || fields.contains(field)) {
            return;
        }
        fields.addElement(field);
        fieldWidth = Math.max(fieldWidth, field.getPreferredSize().width);
    }

    /**
     * Brings a control that is not shown up to date with the look and the
     * fonts; the one shown is updated with the window.
     */
    protected void refreshComponent(Component component) {
        if (component != null && !isAncestorOf(component)) {
            SwingUtilities.updateComponentTreeUI(component);
        }
    }

    /** Sets the texts of the form again (after a settings change) and whether the lists may be edited. */
    public void reset() {
        Settings settings = Settings.getInstance();
        loadModes();
        applyButton.setText(settings.getString("search.button", "Search"));
        setHelpText(modeBox, "search.mode.tip");
        setHelpText(keywordField, "search.field.tip");
        setHelpText(numberField, "search.field.tip");
        for (int i = 0; i < fields.size(); i++) {
            refreshComponent((Component) fields.elementAt(i));
        }
        updateEditable();
        refresh();
    }

    /** Allows editing of the lookup lists only when the database is writable. */
    public void updateEditable() {
        ReaderDatabase db = AppContext.getDatabase();
        editable = db != null && db.getAccessMode() == 0;
        if (lookupBox != null) {
            lookupBox.setEntryEditable(editable);
        }
    }

    /** Shows the help text of a key as the control's tool tip. */
    protected void setHelpText(JComponent control, String key) {
        if (control != null) {
            control.setToolTipText(Settings.getInstance().getString(key, null));
        }
    }

    /** The focus goes to the control shown. */
    @Override
    public void requestFocus() {
        if (currentEditor != null) {
            currentEditor.requestFocus();
        } else {
            super.requestFocus();
        }
    }

    public void addListener(BookEditListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /** Asks the listeners to run the search for the criteria entered. */
    public void search() {
        StateEvent state = new StateEvent(this);
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((BookEditListener) copy.elementAt(i)).onStateChanged(state);
        }
    }

    /** Lays the form out again after a control changed. */
    public void refresh() {
        revalidate();
        repaint();
    }

    /**
     * Events that the subclass did not handle: the mode choice shows its
     * field, the controls of the form's own modes run the search.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == options) {
            // the site chosen in the list (the cursor moved onto it): its page and its script are the lookup's (ScriptIndex)
            options.resetHighlight();
            options.selectNext();
            Settings.getInstance().setString(ScriptIndex.URL_KEY, options.selectedUrl());
            Settings.getInstance().setString(ScriptIndex.SCRIPT_KEY, options.selectedTag());
            return;
        }
        if (source == modeBox) {
            int index = modeBox.getSelectedIndex();
            if (index != -1 && !("" + mode).equals(modeValues.elementAt(index))) {
                setMode(Integer.parseInt((String) modeValues.elementAt(index)));
            }
            return;
        }
        if ((source == applyButton || source == currentEditor) && applyButton.isEnabled()) {
            search();
            return;
        }
        refresh();
    }
}
