package com.cynedor.ui2;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

/**
 * Fits the path on the summary page of the export wizard to the page's
 * width whenever the dialog is resized.
 */
class BoundsListener implements HierarchyBoundsListener {
    final StatusPanel panel;

    BoundsListener(StatusPanel panel, OptionsDialog dialog) {
        this.panel = panel;
    }

    public void ancestorResized(HierarchyEvent event) {
        panel.refitPage();
    }

    public void ancestorMoved(HierarchyEvent event) {
    }
}
