package com.cynedor.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Selects the text of a field when the field gains the focus, once the focus
 * event is over (FieldFocusTask), so a new value types over the old one.
 */
public class FocusOwner extends FocusAdapter {
    private final JTextField field;

    public FocusOwner(JTextField field) {
        this.field = field;
    }

    public void focusGained(FocusEvent e) {
        if (!e.isTemporary()) {
            SwingUtilities.invokeLater(new FieldFocusTask(this, field));
        }
    }
}
