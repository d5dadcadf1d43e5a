package com.cynedor.ui2;

/**
 * Puts the protection mode back to the one chosen before, after the
 * password to change it was refused; runs on the event thread once the
 * combo box has finished its own event.
 */
class DeferredUpdate implements Runnable {
    final PasswordSettingsPanel panel;

    DeferredUpdate(PasswordSettingsPanel panel) {
        this.panel = panel;
    }

    public void run() {
        int previous = PasswordSettingsPanel.getLastSelectedIndex(panel);
        if (previous >= 0) {
            PasswordSettingsPanel.getModeCombo(panel).setSelectedIndex(previous);
        }
    }
}
