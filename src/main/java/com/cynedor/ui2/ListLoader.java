package com.cynedor.ui2;

import javax.swing.DefaultListModel;

import com.cynedor.util.CancellableTask;

/**
 * Reads a list file of item codes in the background (the file name is the
 * payload) and puts its entries into the dialog's list; for the list page
 * of the code wizard it reads the wizard's list file when the page is shown.
 */
class ListLoader extends CancellableTask {
    final FileListDialog dialog;
    final ListEditorPanel panel;

    ListLoader(FileListDialog dialog) {
        this.dialog = dialog;
        this.panel = null;
    }

    ListLoader(ListEditorPanel panel) {
        this.dialog = panel.window;
        this.panel = panel;
        setPayload(panel.window.listPath);
    }

    public Object computeResult() {
        String filename = (String) getPayload();
        if (filename == null || !new java.io.File(filename).isFile()) {
            return null;
        }
        return dialog.readLines(filename);
    }

    public void onFinished() {
        DefaultListModel model = (DefaultListModel) getValue();
        if (model != null && dialog.listModel != null) {
            for (int i = 0; i < model.getSize(); i++) {
                Object entry = model.getElementAt(i);
                if (!dialog.listModel.contains(entry)) {
                    dialog.listModel.addElement(entry);
                }
            }
        }
        dialog.setBusy(false);
        if (panel != null) {
            if (dialog.handler != null && !dialog.listModel.isEmpty()) {
                dialog.handler.setSelectedIndex(0);
            }
            MainWindow.getControls(panel.window).update();
        }
    }
}
