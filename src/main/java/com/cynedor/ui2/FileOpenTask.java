package com.cynedor.ui2;

import java.io.File;

import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

/**
 * Runs the export that the export wizard set up, reporting progress to the
 * wizard's progress page: an exporting view writes the items to a file, or
 * their images (type 5) to a folder; any other view exports the whole
 * catalogue to an archive at the chosen path.
 */
class FileOpenTask extends CancellableTask {
    final FileOpenPanel panel;

    FileOpenTask(FileOpenPanel panel) {
        this.panel = panel;
        FileOpenPanel.setBusy(panel, true);
    }

    public Object computeResult() {
        String path = FileOpenPanel.getExportPath(panel);
        int type = FileOpenPanel.getExportType(panel);
        File target = new File(path == null ? "" : path);
        String folder = target.getParent();
        if (folder == null) {
            folder = Settings.getDefaultDirectory();
        }
        try {
            ViewController model = panel.owner.model;
            if (model instanceof ImagePanel) {
                ImagePanel exporter = (ImagePanel) model;
                if (type == 5) {
                    exporter.exportImages(folder, panel);
                } else {
                    exporter.exportFile(folder, panel);
                }
            } else if (AppContext.getDatabase() != null) {
                AppContext.getDatabase().exportArchive(target.getAbsolutePath(), panel);
            }
        } catch (RuntimeException e) {
            AppLog.rootLog.debug(e, e);
            ResultEvent event = new ResultEvent(this);
            event.setMessage(e.toString());
            event.setError(e);
            panel.fail(event);
        }
        return null;
    }

    public void onFinished() {
        FileOpenPanel.setBusy(panel, false);
        FileOpenPanel.setDone(panel, true);
        panel.owner.buttonPanel.setProgressValue(panel.owner.buttonPanel.getProgressMaximum());
        OptionsDialog.getControls(panel.owner).update();
    }
}
