package com.cynedor.ui2;

import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

/**
 * Imports the file chosen in the import wizard into the open catalogue,
 * reporting progress to the wizard's progress page; when done the wizard
 * may move on to its summary.
 */
class BackgroundTask extends CancellableTask {
    final ProgressPanel panel;

    BackgroundTask(ProgressPanel panel) {
        this.panel = panel;
    }

    public Object computeResult() {
        String path = panel.owner.searchTab.pathField.getText();
        ReaderDatabase database = AppContext.getDatabase();
        if (database == null) {
            return Integer.valueOf(-1);
        }
        try {
            return Integer.valueOf(database.importFile(path, panel));
        } catch (RuntimeException e) {
            AppLog.rootLog.debug(e, e);
            ResultEvent event = new ResultEvent(this);
            event.setMessage(e.toString());
            event.setError(e);
            panel.fail(event);
            return Integer.valueOf(-1);
        }
    }

    public void onFinished() {
        panel.owner.footer.setProgressValue(panel.owner.footer.getProgressMaximum());
        if (!isCancelled()) {
            ProgressPanel.setDone(panel);
        }
        ProgressPanel.setNextEnabled(panel, true);
        SettingsFrame.getControls(panel.owner).update();
    }
}
