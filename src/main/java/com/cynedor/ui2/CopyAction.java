package com.cynedor.ui2;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;

/**
 * Preference page for the field list: which columns of the catalogue the
 * results list shows. Each column of the collection has a check box; the
 * columns chosen are stored, in the collection's order, as a comma-separated
 * list of field names.
 */
public class CopyAction extends SettingsPage {

    /** Setting: the fields the results list shows, comma-separated. */
    public static final String KEY_LIST_COLUMNS = "list.columns";

    private final BookCollection collection;
    private final LocalizedCheckBox[] boxes;

    public CopyAction(BookCollection collection) {
        super("view.group", "list.columns.title");
        this.collection = collection;
        String[] headings = collection.getColumnNames();
        Vector shown = getListFields(settings.getString(KEY_LIST_COLUMNS, null), collection);
        JPanel boxPanel = new JPanel(new GridLayout(0, 2, 10, 2));
        boxes = new LocalizedCheckBox[headings.length];
        for (int i = 0; i < headings.length; i++) {
            boxes[i] = new LocalizedCheckBox(headings[i], shown.contains(collection.getColumnField(i)));
            boxPanel.add(boxes[i]);
        }
        add(new LocalizedLabel("list.columns.hint"), "North");
        add(new JScrollPane(boxPanel), "Center");
    }

    /**
     * The fields a list shows: those stored that the collection has, in the
     * stored order; all of the collection's fields when none is stored.
     * @param stored the stored comma-separated list, or null
     * @return the field names
     */
    public static Vector getListFields(String stored, BookCollection collection) {
        Vector all = new Vector();
        String[] headings = collection.getColumnNames();
        for (int i = 0; i < headings.length; i++) {
            all.addElement(collection.getColumnField(i));
        }
        Vector chosen = splitFields(stored);
        chosen.retainAll(all);
        return chosen.isEmpty() ? all : chosen;
    }

    /** @return the non-blank, trimmed names of a comma-separated list, without repeats */
    public static Vector splitFields(String list) {
        Vector fields = new Vector();
        if (list == null) {
            return fields;
        }
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++) {
            String name = parts[i].trim();
            if (name.length() > 0 && !fields.contains(name)) {
                fields.addElement(name);
            }
        }
        return fields;
    }

    /** At least one column must stay in the list. */
    @Override
    public boolean validateInput() {
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].isSelected()) {
                return true;
            }
        }
        Dialogs.reportError(this, null, settings.getString("list.columns.none"),
                settings.getString("list.columns.title"));
        return false;
    }

    @Override
    public boolean save() {
        if (!validateInput()) {
            return false;
        }
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].isSelected()) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(collection.getColumnField(i));
            }
        }
        settings.setString(KEY_LIST_COLUMNS, list.toString());
        return true;
    }

    @Override
    public String getHelpTopic() {
        return "list.columns";
    }
}
