package com.cynedor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import com.cynedor.util.Settings;

/**
 * Base of the editable combo boxes over a list of entries (the lookup lists).
 * The editor is a text field with a "..." button that opens the list editor
 * (editSelected). Pressing Enter selects the entry of the typed text; when the
 * list is editable, a text that is no entry yet becomes a new entry (createItem).
 * The editor field's menu renames the selected entry (validateItem, renameItem).
 */
public abstract class BaseEditableComboBox extends JComboBox {

    protected static Settings resources;

    /** the longest text an entry may have, -1 for no limit */
    protected int maxLength = -1;

    /** opens the list editor */
    protected ActionButton lookupButton;

    private final ContextTextField editorField;
    private boolean listEditable;
    private boolean newItem;

    public BaseEditableComboBox() {
        super();
        resources = Settings.getInstance();
        editorField = new ContextTextField();
        editorField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        editorField.setEnterFiresAction(true);
        editorField.addPopupSeparator();
        editorField.addPopupItem(text("combo.rename", "Rename..."), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renameSelected();
            }
        });
        lookupButton = new ActionButton("...");
        lookupButton.setMargin(new Insets(0, 2, 0, 2));
        lookupButton.setFocusable(false);
        lookupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editSelected();
            }
        });
        setEditor(new FieldEditor());
        setEditable(true);
    }

    /** Sets the longest text of an entry (the column length of the list). */
    protected void configure(int maxLength) {
        this.maxLength = maxLength;
        editorField.setMaxLength(maxLength);
    }

    /** A new entry for a typed text, or null when none was made. */
    public abstract Object createItem(Object item);

    /** Whether the entry may be changed. */
    public abstract boolean validateItem(Object item);

    /** Gives an entry a new name. */
    public abstract void renameItem(Object original, Object resolved);

    /** Opens the editor of the whole list. */
    public abstract void editSelected();

    /** Whether a typed text that is no entry becomes a new entry. */
    public void setEntryEditable(boolean editable) {
        listEditable = editable;
    }

    /** True when the editor shows a selected entry, false for free text. */
    public boolean hasSelectedEntry() {
        Object item = getSelectedItem();
        if (item == null || getSelectedIndex() == -1) {
            return false;
        }
        String text = editorField.getText();
        return text != null && text.trim().equals(item.toString().trim());
    }

    /** Whether a new entry was made since the flag was last cleared. */
    public boolean hasNewItem() {
        return newItem;
    }

    public void setNewItemFlag(boolean added) {
        newItem = added;
    }

    /** The text field of the default editor. */
    public ContextTextField getEditorField() {
        return editorField;
    }

    /** Enables the box; a disabled box still shows its text, read-only. */
    public void applyEnabled(boolean enable) {
        super.setEnabled(enable);
        editorField.setEnabled(true);
        editorField.setEditable(enable);
        lookupButton.setEnabled(enable);
    }

    /** Tooltip from a settings key, shown when the boolean setting prefsKey is on. */
    public void setTooltip(String key, String prefsKey) {
        getEditorField().setTooltip(key, prefsKey);
        setToolTipText(getEditorField().getToolTipText());
    }

    /** Enter in the editor: select the typed entry, or make a new one. */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof ContextTextField) {
            resolveTypedText(((ContextTextField) e.getSource()).getText());
        }
        super.actionPerformed(e);
    }

    private void resolveTypedText(String text) {
        String typed = text == null ? "" : text.trim();
        if (typed.length() == 0) {
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            Object item = getItemAt(i);
            if (item != null && item.toString().trim().equalsIgnoreCase(typed)) {
                if (getSelectedIndex() != i) {
                    setSelectedIndex(i);
                }
                return;
            }
        }
        if (!listEditable) {
            return;
        }
        if (maxLength > 0 && typed.length() > maxLength) {
            typed = typed.substring(0, maxLength).trim();
        }
        Object created = createItem(typed);
        if (created != null) {
            newItem = true;
            setSelectedItem(created);
        }
    }

    /** Asks for a new name of the selected entry and renames it. */
    private void renameSelected() {
        Object item = getSelectedItem();
        if (!listEditable || item == null || getSelectedIndex() == -1) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        if (!validateItem(item)) {
            return;
        }
        String name = Dialogs.askInput(this, text("combo.newName", "New name:"), text("combo.rename", "Rename"));
        if (name != null && name.trim().length() > 0) {
            renameItem(item, name.trim());
        }
    }

    private static String text(String key, String def) {
        Settings settings = Settings.getInstance();
        return settings == null ? def : settings.getString(key, def);
    }

    /** The default editor: the text field and the list editor button. */
    private class FieldEditor implements ComboBoxEditor {
        private final JPanel panel = new JPanel(new BorderLayout());

        FieldEditor() {
            panel.setOpaque(false);
            panel.add(editorField, BorderLayout.CENTER);
            panel.add(lookupButton, BorderLayout.EAST);
        }

        public Component getEditorComponent() {
            return panel;
        }

        public void setItem(Object item) {
            editorField.setText(item == null ? "" : item.toString());
        }

        public Object getItem() {
            return editorField.getText();
        }

        public void selectAll() {
            editorField.selectAll();
            editorField.requestFocus();
        }

        public void addActionListener(ActionListener l) {
            editorField.addActionListener(l);
        }

        public void removeActionListener(ActionListener l) {
            editorField.removeActionListener(l);
        }
    }
}
