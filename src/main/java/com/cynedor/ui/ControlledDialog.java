package com.cynedor.ui;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import com.cynedor.state.TabbedPane;

/**
 * Dialog that needs access to the controller.
 *
 * @see com.cynedor.state.TabbedPane
 */
public class ControlledDialog extends BaseDialog {
    protected TabbedPane controller;

    public ControlledDialog(MainWindow parent, String title, boolean modal) {
        super(parent, title, modal);
        bindEscape();
    }

    private void bindEscape() {
        // Handle Escape
        ResetActionListener resetAction = new ResetActionListener(this);
        getRootPane().registerKeyboardAction(
                resetAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /** @return true if the dialog is ready for use */
    public boolean isReady() {
        return controller.getState().isReady();
    }
}
