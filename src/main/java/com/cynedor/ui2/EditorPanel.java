/*
 * Acts as a combo box editor by putting a text field and a small "..." button side by side in one
 * panel. The combo box works only through the text field, which holds the item as plain text. The
 * button is handed out through its getter for callers to attach actions to.
 */
package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JPanel;

import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;

/**
 * The editor of a name or lookup combo box: its text field, with a button
 * beside it that opens the list of names, or the properties of the entry.
 */
class EditorPanel extends JPanel implements ComboBoxEditor {
    private final ContextTextField textField;
    private final ActionButton editButton = new ActionButton("...");

    EditorPanel(EditableLookupComboBox combo, ContextTextField textField) {
        super(new BorderLayout());
        this.textField = textField;
        setOpaque(false);
        // Thin side margins keep the button narrow, and making it unfocusable lets a click on it
        // leave the focus in the text field.
        editButton.setMargin(new Insets(0, 2, 0, 2));
        editButton.setFocusable(false);
        add(textField, BorderLayout.CENTER);
        add(editButton, BorderLayout.EAST);
    }

    public ContextTextField getTextField() {
        return textField;
    }

    public ActionButton getEditButton() {
        return editButton;
    }

    public Component getEditorComponent() {
        // The whole panel is returned so the combo box shows the button along with the field.
        return this;
    }

    public void setItem(Object item) {
        // A null item shows as an empty field.
        textField.setText(item == null ? "" : item.toString());
    }

    public Object getItem() {
        // Returns the typed String, not the object last passed to setItem.
        return textField.getText();
    }

    public void selectAll() {
        textField.selectAll();
        textField.requestFocus();
    }

    public void addActionListener(ActionListener listener) {
        // Listeners go to the text field, so pressing Enter there fires them.
        textField.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        textField.removeActionListener(listener);
    }
}
