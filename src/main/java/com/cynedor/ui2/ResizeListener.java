package com.cynedor.ui2;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;

/**
 * Fits the source path on the summary page of the import wizard to the
 * page's width whenever the dialog is resized.
 */
class ResizeListener implements HierarchyBoundsListener {
    final DetailsPanel2 panel;

    ResizeListener(DetailsPanel2 panel, SettingsFrame frame) {
        this.panel = panel;
    }

    public void ancestorResized(HierarchyEvent event) {
        LocalizedLabel label = DetailsPanel2.getPathLabel(panel);
        String path = DetailsPanel2.getSourcePath(panel);
        if (label.isShowing() && path != null) {
            label.setText(FontUtil.fitText(label, path));
        }
    }

    public void ancestorMoved(HierarchyEvent event) {
    }
}
