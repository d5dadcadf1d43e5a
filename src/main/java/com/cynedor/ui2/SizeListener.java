package com.cynedor.ui2;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;

/**
 * Fits the archive path on the summary page of the build wizard to the
 * page's width whenever the dialog is resized.
 */
class SizeListener implements HierarchyBoundsListener {
    final StorageOptionsPanel panel;
    final DatabaseWizard wizard;

    SizeListener(StorageOptionsPanel panel, DatabaseWizard wizard) {
        this.panel = panel;
        this.wizard = wizard;
    }

    public void ancestorResized(HierarchyEvent event) {
        LocalizedLabel label = StorageOptionsPanel.getSourceField(panel);
        if (label.isShowing() && wizard.selectedPath != null) {
            label.setText(FontUtil.fitText(label, wizard.selectedPath));
        }
    }

    public void ancestorMoved(HierarchyEvent event) {
    }
}
