package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.util.Collections;
import java.util.Vector;

/**
 * Searches the borrowers that match the criteria of the borrower form's
 * search bar (a condition on the borrower table) in the background, then
 * shows them, sorted, in the form's list.
 */
class SearchWorker extends CancellableTask {

    private final BookEditPanel panel;
    private final String criteria;

    SearchWorker(BookEditPanel panel, String criteria) {
        this.panel = panel;
        this.criteria = criteria;
    }

    /** @return the matching borrowers (Item2), sorted by name */
    @Override
    public Object computeResult() {
        Vector found = new Vector();
        ReaderDatabase db = AppContext.getDatabase();
        if (db == null) {
            return found;
        }
        Vector ids = db.queryKeys(db.getTableName(), criteria);
        for (int i = 0; ids != null && i < ids.size() && !isCancelled(); i++) {
            Item2 borrower = Item2.findById(db, ((Number) ids.elementAt(i)).longValue());
            if (borrower != null) {
                found.addElement(borrower);
            }
        }
        Collections.sort(found);
        return found;
    }

    /** Shows the borrowers found and their number. */
    @Override
    public void onFinished() {
        Vector found = (Vector) getValue();
        if (found == null) {
            found = new Vector();
        }
        panel.getBookList().setItems(found);
        panel.mainWindow.getStatusBar().setStatus(found.size() + " "
                + Settings.getInstance().getString("search.found", "found"));
        panel.mainWindow.setBusy(false);
    }
}
