package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;

/**
 * Gives the name field of the configuration page the focus, with its text
 * selected, once the page is shown.
 */
class PreferencesLoader extends CancellableTask {
    final PreferencesPanel panel;

    PreferencesLoader(PreferencesPanel panel) {
        this.panel = panel;
    }

    public Object computeResult() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {}
        return null;
    }

    public void onFinished() {
        panel.nameField.requestFocus();
        panel.nameField.selectAll();
    }
}
