package com.cynedor.ui2;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;

/**
 * Fits the path of the new database on the summary page of the build wizard to the
 * page's width whenever the dialog is resized.
 */
class LayoutListener implements HierarchyBoundsListener {
    final StorageOptionsPanel panel;
    final DatabaseWizard wizard;

    LayoutListener(StorageOptionsPanel panel, DatabaseWizard wizard) {
        this.panel = panel;
        this.wizard = wizard;
    }

    public void ancestorResized(HierarchyEvent event) {
        LocalizedLabel label = StorageOptionsPanel.getValueField(panel);
        if (label.isShowing() && wizard.outputPath != null) {
            label.setText(FontUtil.fitText(label, wizard.outputPath));
        }
    }

    public void ancestorMoved(HierarchyEvent event) {
    }
}
