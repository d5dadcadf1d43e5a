package com.cynedor.ui2;

import java.io.File;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.FileUtils;

/**
 * Restores the database folder found in the backup next to the chosen
 * output path, under a temporary name; the wizard renames it when it is
 * finished. Progress and failure go to the payload, the progress page.
 */
class TaskRunner extends CancellableTask {
    /** The suffix of the restored copy until the wizard finishes (4 characters). */
    static final String TEMP_SUFFIX = ".tmp";

    final ProgressPage page;

    TaskRunner(ProgressPage page) {
        this.page = page;
    }

    public Object computeResult() {
        ProgressListener listener = (ProgressListener) getPayload();
        ResultEvent event = new ResultEvent(this);
        String source = LocationPage.getDatabasePath(page.owner.searchTab);
        String target = page.owner.historyTab.pathField.getText();
        try {
            event.setCode(0);
            event.setIndex(100);
            listener.onProgress(event);
            String temp = target + TEMP_SUFFIX;
            File copy = new File(temp);
            if (copy.exists()) {
                FileUtils.deleteRecursively(copy);
            }
            FileUtils.copyDirectory(source, temp);
            ProgressPage.setFilePath(page, temp);
            ProgressPage.setRenamePending(page, !isCancelled());
            event.setCode(100);
            listener.onProgress(event);
            return Boolean.TRUE;
        } catch (Exception e) {
            AppLog.rootLog.debug(e, e);
            event.setMessage(source);
            event.setError(e);
            listener.fail(event);
            return Boolean.FALSE;
        }
    }

    public void onFinished() {
        boolean restored = ((Boolean) getValue()).booleanValue();
        if (restored) {
            page.owner.optionsTab.saveItems();
        }
        ProgressPage.setDone(page, restored);
        SearchDialog.getControls(page.owner).update();
    }
}
