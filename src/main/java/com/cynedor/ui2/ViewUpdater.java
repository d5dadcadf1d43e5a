package com.cynedor.ui2;

import java.io.File;

import javax.swing.DefaultListModel;

import com.cynedor.util.CancellableTask;

/**
 * Fills the list page of the lookup wizard as it is shown: an empty list is
 * read from the list file, and the wizard's buttons follow.
 */
class ViewUpdater extends CancellableTask {
    final SourcePanel panel;

    ViewUpdater(SourcePanel panel) {
        this.panel = panel;
    }

    public Object computeResult() {
        StatisticsDialog dialog = panel.owner;
        if (dialog.listModel.isEmpty() && new File(dialog.listPath).isFile()) {
            return dialog.readLines(dialog.listPath);
        }
        return null;
    }

    public void onFinished() {
        StatisticsDialog dialog = panel.owner;
        DefaultListModel loaded = (DefaultListModel) getValue();
        if (loaded != null) {
            for (int i = 0; i < loaded.getSize(); i++) {
                dialog.listModel.addElement(loaded.getElementAt(i));
            }
            dialog.currentDocument = new File(dialog.listPath);
        }
        if (!dialog.listModel.isEmpty()) {
            dialog.handler.setSelectedIndex(0);
        }
        StatisticsDialog.getControls(dialog).update();
    }
}
