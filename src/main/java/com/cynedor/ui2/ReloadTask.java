package com.cynedor.ui2;

import java.util.Collections;
import java.util.Vector;

import com.cynedor.util.CancellableTask;

/**
 * Reads the entries of the name list dialog from its store, sorts them, and
 * shows them with the entry that was selected before selected again.
 */
class ReloadTask extends CancellableTask {
    final EntryListDialog dialog;

    ReloadTask(EntryListDialog dialog) {
        this.dialog = dialog;
    }

    public Object computeResult() {
        Vector entries = new Vector();
        for (int i = 0; i < dialog.listModel.getSize(); i++) {
            entries.addElement(dialog.listModel.getElementAt(i));
        }
        Collections.sort(entries);
        return entries;
    }

    public void onFinished() {
        dialog.entries = (Vector) getValue();
        dialog.entryList.setListData(dialog.entries);
        if (dialog.selectedTitle != null) {
            for (int i = 0; i < dialog.entries.size(); i++) {
                Object entry = dialog.entries.elementAt(i);
                if (entry instanceof SortableName
                        && dialog.selectedTitle.equals(((SortableName) entry).getName())) {
                    dialog.entryList.setSelectedValue(entry, true);
                    break;
                }
            }
        }
        dialog.setBusy(false);
    }
}
