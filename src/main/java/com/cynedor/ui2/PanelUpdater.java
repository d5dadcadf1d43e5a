package com.cynedor.ui2;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Opens the criteria field that is shown for editing: a list field drops its
 * list down, a text field takes the focus with its text selected.
 */
class PanelUpdater {
    final CriteriaPanel panel;

    PanelUpdater(CriteriaPanel panel) {
        this.panel = panel;
    }

    void update() {
        if (panel.displayedField == null) {
            return;
        }
        panel.displayedField.requestFocus();
        if (panel.displayedField instanceof JComboBox) {
            JComboBox combo = (JComboBox) panel.displayedField;
            if (combo.isShowing()) {
                combo.showPopup();
            }
        } else if (panel.displayedField instanceof JTextComponent) {
            ((JTextComponent) panel.displayedField).selectAll();
        }
    }
}
