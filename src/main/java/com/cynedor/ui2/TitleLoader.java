/*
 * Looks up, on a worker task, a title for each entry of the lookup wizard's list, trying the table
 * of recent titles first and then the open catalogue, and sends one progress event per entry to
 * the payload. The constructor raises the dialog's count of running lookups and onFinished lowers
 * it, so each loader must be finished once. The loop's counts, the recent-title lines it appends
 * and the totals it writes at the end all go to fields of the owning StatisticsDialog, which the
 * statistics pages read.
 */
package com.cynedor.ui2;

import java.util.Hashtable;

import javax.swing.ListModel;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.ValueItem;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.PathUtils;

/**
 * Looks up the title of each entry of the progress page's list: a title read
 * before comes from the table of recent titles, else the code is looked up in
 * the open catalogue. Each step goes to the payload (the page) as progress.
 */
class TitleLoader extends CancellableTask {
    final FileListPanel panel;
    final Hashtable recent;

    TitleLoader(FileListPanel panel, Hashtable recent) {
        this.panel = panel;
        this.recent = recent;
        panel.owner.pending++;
    }

    public Object computeResult() {
        ProgressListener listener = (ProgressListener) getPayload();
        StatisticsDialog dialog = panel.owner;
        ListModel model = dialog.handler.getModel();
        ReaderDatabase database = AppContext.getDatabase();
        int total = model.getSize();
        int found = 0;
        ResultEvent event = new ResultEvent(this);
        for (int i = 0; i < total && !isCancelled(); i++) {
            Object entry = model.getElementAt(i);
            // A ValueItem is keyed by its value; any other entry by its text.
            String code = String.valueOf(entry instanceof ValueItem ? ((ValueItem) entry).getValue() : entry);
            // A title in the recent table counts as a hit; a miss falls through to the catalogue.
            String title = (String) recent.get(code);
            if (title != null) {
                dialog.hitCount++;
            } else {
                dialog.missCount++;
                // Only a code that PathUtils accepts and that the catalogue holds gets a title,
                // and that title is also added to the dialog's recent list.
                String checked = PathUtils.check(code);
                if (checked != null && database != null && database.existsByText(checked)) {
                    title = PathUtils.toDisplay(checked);
                    dialog.recentFiles.addElement("code;" + code + ";" + title + FileListPanel.getRecentSuffix());
                }
            }
            if (title != null) {
                found++;
                // Example: the title "War and Peace" adds 3 words and 13 characters.
                dialog.totalWords += title.split("\\s+").length;
                dialog.totalSize += title.length();
                if (entry instanceof ValueItem) {
                    ((ValueItem) entry).setIndex(8);
                }
            }
            // Progress is the entry's place out of the total, so the third of four entries reports
            // 3 of 4.
            event.setCode(i + 1);
            event.setIndex(total);
            event.setMessage(title);
            listener.onProgress(event);
        }
        // The list's size is written even if cancelling stopped the loop early.
        dialog.itemCount = total;
        dialog.entryCount = found;
        dialog.pageCount = total;
        dialog.totalPages = found;
        dialog.cacheSize = recent.size();
        return null;
    }

    public void onFinished() {
        StatisticsDialog dialog = panel.owner;
        dialog.pending--;
        dialog.progressBar.stop();
        FileListPanel.setDone(panel);
        StatisticsDialog.getControls(dialog).update();
    }
}
