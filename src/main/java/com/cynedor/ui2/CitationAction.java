package com.cynedor.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.ValidatedComboBox;

/**
 * Preference page for the field summary: the fields, in order, that make the
 * one-line description of a record (shown for the record selected in the
 * results list and above the record in the browse view), and the text put
 * between them.
 */
public class CitationAction extends SettingsPage {

    /** Setting: the summary's fields, comma-separated, in order. */
    public static final String KEY_SUMMARY_FIELDS = "summary.fields";
    /** Setting: the text between the summary's fields. */
    public static final String KEY_SUMMARY_SEPARATOR = "summary.separator";
    /** The number of fields a summary can have. */
    public static final int SLOTS = 4;

    private final BookCollection collection;
    private final ValidatedComboBox[] slots = new ValidatedComboBox[SLOTS];
    private final ContextTextField separatorField;

    public CitationAction(BookCollection collection) {
        super("view.group", "summary.title");
        this.collection = collection;
        String[] headings = collection.getColumnNames();
        // the first entry of each box leaves the slot empty
        String[] choices = new String[headings.length + 1];
        choices[0] = "";
        System.arraycopy(headings, 0, choices, 1, headings.length);
        Vector fields = CopyAction.splitFields(settings.getString(KEY_SUMMARY_FIELDS, null));

        JPanel options = new JPanel(new GridBagLayout());
        for (int i = 0; i < SLOTS; i++) {
            place(options, new LocalizedLabel(settings.formatMessage("summary.slot", new Object[] { Integer.valueOf(i + 1) })), 0, i);
            slots[i] = new ValidatedComboBox(choices);
            int column = i < fields.size() ? indexOfField((String) fields.elementAt(i)) : -1;
            slots[i].setSelectedIndex(column + 1);
            place(options, slots[i], 1, i);
        }
        place(options, new LocalizedLabel("summary.separator.label"), 0, SLOTS);
        separatorField = new ContextTextField(getSeparator(settings.getString(KEY_SUMMARY_SEPARATOR, null)), 5);
        place(options, separatorField, 1, SLOTS);
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = SLOTS + 1;
        filler.weightx = 1.0;
        filler.weighty = 1.0;
        options.add(new JPanel(), filler);
        add(options, "Center");
    }

    // adds a component at a cell of the page's grid
    private static void place(JPanel panel, JComponent component, int x, int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        panel.add(component, c);
    }

    // the column of a field in the collection, or -1
    private int indexOfField(String field) {
        String[] headings = collection.getColumnNames();
        for (int i = 0; i < headings.length; i++) {
            if (field.equals(collection.getColumnField(i))) {
                return i;
            }
        }
        return -1;
    }

    /** @return the stored separator, or " - " when none is stored */
    public static String getSeparator(String stored) {
        return stored == null ? " - " : stored;
    }

    /**
     * Makes the summary of a record: the non-empty values of the fields,
     * joined by the separator; the title when no field is chosen.
     */
    public static String summarize(MediaObject item, Vector fields, String separator) {
        if (fields.isEmpty()) {
            return item.getTitle() == null ? "" : item.getTitle();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            String value = item.getFormattedColumnValue((String) fields.elementAt(i));
            if (value == null || value.trim().length() == 0) {
                continue;
            }
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(value.trim());
        }
        return text.toString();
    }

    @Override
    public boolean save() {
        if (!validateInput()) {
            return false;
        }
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < SLOTS; i++) {
            int column = slots[i].getSelectedIndex() - 1;
            if (column < 0) {
                continue;
            }
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(collection.getColumnField(column));
        }
        settings.setString(KEY_SUMMARY_FIELDS, list.toString());
        settings.setString(KEY_SUMMARY_SEPARATOR, separatorField.getText());
        return true;
    }

    @Override
    public String getHelpTopic() {
        return "summary";
    }
}
