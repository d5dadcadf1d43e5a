package com.cynedor.ui2;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.DateField;
import com.cynedor.ui.Dialogs;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

/**
 * The detail view of a list: one item at a time, with an editor for each of
 * its fields (pictures and the key excepted). Changes are written to the
 * item and saved to the catalogue database when the view is left and the
 * user agrees. Each catalogue may extend it.
 */
public class MediaObjectEditor extends JPanel {

    /** Settings key of the font of the field editors. */
    private static final String FONT_KEY = "font.editor";

    protected MediaObject item;
    private final JLabel titleLabel = new JLabel(" ");
    private final JPanel fieldPanel = new JPanel(new GridBagLayout());
    /** The fields shown, their editors and the values the editors started with. */
    private String[] fields = new String[0];
    private JComponent[] editors = new JComponent[0];
    private Object[] shownValues = new Object[0];

    public MediaObjectEditor() {
        super(new BorderLayout());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(titleLabel, BorderLayout.NORTH);
        add(new JScrollPane(fieldPanel), BorderLayout.CENTER);
    }

    /** @return the font of a default text field */
    public static Font defaultFont() {
        return new ContextTextField().getFont();
    }

    /** @return the font of the field editors as set in the preferences, or the default font */
    public static Font loadFont() {
        Font font = Settings.getInstance().getFont(FONT_KEY);
        return font != null ? font : defaultFont();
    }

    /** Shows an item (null for none); changes to the item shown before are dropped. */
    public void setItem(MediaObject item) {
        this.item = item;
        showItem();
    }

    /** Builds the editors again from the item (new font or fields); unsaved changes are dropped. */
    public void refresh() {
        showItem();
    }

    @Override
    public void requestFocus() {
        super.requestFocus();
        for (int i = 0; i < editors.length; i++) {
            if (editors[i] != null && editors[i].isEnabled()) {
                editors[i].requestFocus();
                return;
            }
        }
    }

    /**
     * Asks whether to save the changes, if any.
     * @return false when the user cancels (the view should stay), true otherwise
     */
    public boolean isSaveable() {
        if (item == null || !isChanged()) {
            return true;
        }
        Settings settings = Settings.getInstance();
        int answer = Dialogs.confirmYesNoCancel(this, settings.getString("editor.save.question", "Save the changes?"),
                settings.getString("editor.save.title", "Changes"));
        if (answer == JOptionPane.YES_OPTION) {
            return save();
        }
        if (answer == JOptionPane.NO_OPTION) {
            showItem();
            return true;
        }
        return false;
    }

    /** Deletes the item shown from the catalogue, after the user agrees, and loads the list again. */
    public void deleteItem() {
        ReaderDatabase db = AppContext.getDatabase();
        if (item == null || db == null) {
            return;
        }
        Settings settings = Settings.getInstance();
        if (!Dialogs.confirmYesNo(this, settings.getString("editor.delete.question", "Delete this item?"),
                settings.getString("editor.delete.title", "Delete"))) {
            return;
        }
        if (!db.deleteRecordByKey(item.getRowKey())) {
            Dialogs.reportError(this, null, settings.getString("editor.delete.failed", "The item could not be deleted."),
                    settings.getString("editor.delete.title", "Delete"));
            return;
        }
        setItem(null);
        AppContext frame = AppContext.getCurrent();
        if (frame != null) {
            frame.reloadPage();
        }
    }

    /**
     * Writes the editors' values to the item and stores it in the database.
     * @return true if stored
     */
    protected boolean save() {
        ReaderDatabase db = AppContext.getDatabase();
        if (item == null || db == null) {
            return false;
        }
        for (int i = 0; i < fields.length; i++) {
            if (editors[i] != null) {
                item.setValue(fields[i], readEditor(i));
            }
        }
        try {
            db.saveItem(item, db.getTableName());
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            ErrorDialog.showError(Settings.getInstance().getString("editor.save.failed", "The item could not be saved."), e);
            return false;
        }
        showItem();
        return true;
    }

    /** @return true if an editor holds another value than the item */
    private boolean isChanged() {
        for (int i = 0; i < editors.length; i++) {
            if (editors[i] != null) {
                Object value = readEditor(i);
                if (value == null ? shownValues[i] != null : !value.equals(shownValues[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    // builds the title and an editor per field of the item
    private void showItem() {
        fieldPanel.removeAll();
        Vector shown = new Vector();
        if (item != null) {
            for (int i = 0; i < item.columns.length; i++) {
                String name = item.columns[i][0];
                if (!name.equals(MediaObject.KEY) && !item.columns[i][1].equals(MediaObject.IMAGE)) {
                    shown.addElement(name);
                }
            }
        }
        fields = (String[]) shown.toArray(new String[shown.size()]);
        editors = new JComponent[fields.length];
        shownValues = new Object[fields.length];
        titleLabel.setText(item == null ? " " : item.getShortItemTitle());
        Font font = loadFont();
        ReaderDatabase db = AppContext.getDatabase();
        boolean writable = db == null || db.getAccessMode() == 0;
        Settings settings = Settings.getInstance();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.NORTHWEST;
        for (int i = 0; i < fields.length; i++) {
            editors[i] = item.getColumnComponent(fields[i]);
            if (editors[i] == null) {
                continue;
            }
            editors[i].setFont(font);
            editors[i].setEnabled(writable);
            shownValues[i] = readEditor(i);
            JLabel label = new JLabel(settings.getString(BookCollection.HEADING_PREFIX + fields[i], fields[i]));
            c.gridy = i;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            fieldPanel.add(label, c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            fieldPanel.add(editors[i], c);
        }
        c.gridy = fields.length;
        c.weighty = 1;
        fieldPanel.add(new JLabel(), c);
        fieldPanel.revalidate();
        fieldPanel.repaint();
    }

    // the value of an editor, in the type the field keeps
    private Object readEditor(int i) {
        JComponent editor = editors[i];
        if (editor instanceof DateField) {
            return ((DateField) editor).getDate();
        }
        if (editor instanceof JTextComponent) {
            return BookCollection.toColumnType(item.getColumnKind(fields[i]), ((JTextComponent) editor).getText());
        }
        if (editor instanceof JSpinner) {
            return ((JSpinner) editor).getValue();
        }
        if (editor instanceof JCheckBox) {
            return Boolean.valueOf(((JCheckBox) editor).isSelected());
        }
        return null;
    }
}
