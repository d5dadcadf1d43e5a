package com.cynedor.ui2;

import java.io.File;
import java.io.IOException;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

/**
 * Copies the open catalogue to the file chosen in the copy wizard, then
 * shows the counts on the wizard's last page.
 */
class StartTask extends CancellableTask {
    final WorkerDialog panel;
    /** The copy that copyTo made; it becomes the open database when the task ends. */
    private static ReaderDatabase copy;

    StartTask(WorkerDialog panel) {
        this.panel = panel;
    }

    /**
     * Copies the open database to a new database at the path: the records are
     * written to a temporary archive, which a new database is built from.
     *
     * @return the number of records copied, -1 on failure (the listener is told why)
     */
    static int copyTo(String path, ProgressListener listener) {
        ReaderDatabase source = AppContext.getDatabase();
        if (source == null || path == null) {
            return -1;
        }
        File archive = null;
        try {
            archive = File.createTempFile("copy", ".zip");
            if (!source.exportArchive(archive.getPath(), listener)) {
                return -1;
            }
            copy = source.importZip(archive.getPath(), path, false, listener);
            if (copy == null) {
                return -1;
            }
            return source.getRecordCount();
        } catch (IOException e) {
            AppLog.rootLog.debug(e, e);
            ResultEvent event = new ResultEvent(source);
            event.setMessage(e.getMessage());
            event.setError(e);
            listener.fail(event);
            return -1;
        } finally {
            if (archive != null) {
                archive.delete();
            }
        }
    }

    public Object computeResult() {
        return Integer.valueOf(panel.execute());
    }

    public void onFinished() {
        OptionsDialog2 dialog = panel.owner;
        int copied = ((Integer) getValue()).intValue();
        if (copied < 0 || WorkerDialog.isCancelled(panel)) {
            dialog.retryCount = -1;
            if (copied >= 0) {
                copy.disconnect(false);
            }
            // the copy, made or half made, holds the shared lists: read them again for the open catalogue
            AppContext.getDatabase().onOpened();
        } else {
            dialog.retryCount = 0;
            dialog.pageSize = copied;
            dialog.rowCount = AppContext.getDatabase().getCurrentRowIndex();
            AppContext.setDatabase(copy);
            dialog.modified = true;
        }
        dialog.shortcutsTab.stop();
        WorkerDialog.setDone(panel, true);
        WorkerDialog.setPending(panel, true);
        OptionsDialog2.getControls(dialog).update();
    }
}
