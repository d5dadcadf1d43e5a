package com.cynedor.ui;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Moves the focus to a field after a message box has closed: the request is
 * queued on the event thread, and a spinner hands it to its text field with the
 * value selected for typing over.
 */
public class FocusUtil {

    private FocusUtil() {
    }

    public static void requestFocus(final JComponent component) {
        if (component == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JComponent target = component;
                if (component instanceof JSpinner
                        && ((JSpinner) component).getEditor() instanceof JSpinner.DefaultEditor) {
                    target = ((JSpinner.DefaultEditor) ((JSpinner) component).getEditor()).getTextField();
                }
                target.requestFocusInWindow();
                if (target instanceof JTextField) {
                    ((JTextField) target).selectAll();
                }
            }
        });
    }
}
