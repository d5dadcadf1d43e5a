package com.cynedor.ui;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Keeps the focus in a text field until its text matches a pattern: when
 * the field loses the focus with a text that doesn't match, it beeps and
 * puts the focus back with the text selected.
 */
public class FocusOwner extends FocusAdapter {
    private final JTextField field;
    private final Pattern pattern;

    /**
     * @param field the field to check
     * @param regex the pattern the whole text must match
     */
    public FocusOwner(JTextField field, String regex) {
        this.field = field;
        this.pattern = Pattern.compile(regex);
        field.addFocusListener(this);
    }

    @Override
    public void focusLost(FocusEvent e) {
        // a temporary loss (another window) is no leaving of the field
        if (e.isTemporary() || pattern.matcher(field.getText()).matches()) return;
        Toolkit.getDefaultToolkit().beep();
        SwingUtilities.invokeLater(new FieldFocusTask(this, field));
    }
}
