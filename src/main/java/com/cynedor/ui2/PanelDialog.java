package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import com.cynedor.ui.BaseDialog;

/**
 * Shows an image panel (a viewer that exports its items) in a dialog of its
 * own, with the panel's title; the viewer's layout is kept when it closes.
 */
class PanelDialog extends BaseDialog {
    final ImagePanel panel;

    PanelDialog(ImagePanel panel) {
        super(AppContext.getCurrent(), panel.getTitle(), true);
        this.panel = panel;
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
        Dimension size = getSize();
        setSize(Math.max(size.width, 500), Math.max(size.height, 400));
    }

    /** Shows the dialog until it is closed, then keeps the viewer's layout. */
    void open() {
        if (getOwner() != null && getOwner().isShowing()) {
            centerOnWindow(getOwner());
        } else {
            recenter();
        }
        setVisible(true);
        panel.confirmViewerClose();
        getContentPane().remove(panel);
        dispose();
    }
}
