/*
 * Work is split in two: computeResult runs in the background and only reads the list file, while
 * onFinished appends what was read to the wizard's list, checks every code against the catalogue,
 * and writes the results into the wizard's fields. It then clears the busy state and updates the
 * buttons.
 */
package com.cynedor.ui2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.DefaultListModel;

import com.cynedor.ui.ValueItem;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.FileUtils;
import com.cynedor.util.PathUtils;
import com.cynedor.util.Settings;

/**
 * Checks the codes of the list page against the open catalogue as the page
 * is shown: an empty list is first read from the list file; each code found
 * in the catalogue is marked, and the wizard's counts and log are written.
 */
class ImportTask extends CancellableTask {
    final ImportSourcePanel panel;

    ImportTask(ImportSourcePanel panel) {
        this.panel = panel;
    }

    public Object computeResult() {
        ImportWizard wizard = panel.owner;
        DefaultListModel loaded = null;
        // The file is read only into an empty list, so codes already typed or scanned are not
        // mixed with the file's.
        if (wizard.listModel.isEmpty() && new File(wizard.listPath).isFile()) {
            loaded = wizard.readLines(wizard.listPath);
        }
        return loaded;
    }

    public void onFinished() {
        ImportWizard wizard = panel.owner;
        // This is computeResult's return value, null when no file was read.
        DefaultListModel loaded = (DefaultListModel) getValue();
        if (loaded != null) {
            for (int i = 0; i < loaded.getSize(); i++) {
                wizard.listModel.addElement(loaded.getElementAt(i));
            }
        }
        long start = System.currentTimeMillis();
        ReaderDatabase database = AppContext.getDatabase();
        int found = 0;
        PrintWriter log = null;
        try {
            // If the log cannot be opened, log stays null and the check still runs, just without
            // writing a log.
            log = new PrintWriter(new FileWriter(FileUtils.joinPath(Settings.getInstance().getWorkDirectory(), "codes.log")));
        } catch (IOException e) {
            AppLog.rootLog.debug(e, e);
        }
        // Once wizard.cancelled is set, the loop stops and complete is left false below.
        for (int i = 0; i < wizard.listModel.getSize() && !wizard.cancelled; i++) {
            ValueItem item = (ValueItem) wizard.listModel.getElementAt(i);
            String code = PathUtils.check(String.valueOf(item.getValue()));
            // A null from PathUtils.check, or having no open database, makes the code count as
            // new.
            boolean known = code != null && database != null && database.existsByText(code);
            if (known) {
                found++;
                item.setIndex(8);
            }
            if (log != null) {
                log.println(item.getValue() + "\t" + (known ? "found" : "new"));
            }
        }
        // The log is not closed here; the wizard keeps it open.
        wizard.writeQueue = log;
        wizard.pageCount = wizard.listModel.getSize();
        wizard.chapterCount = found;
        wizard.noteCount = wizard.pageCount - found;
        wizard.imageCount = 0;
        File list = new File(wizard.listPath);
        wizard.rootFolder = list.getParentFile();
        wizard.path = wizard.listPath;
        wizard.size = list.isFile() ? list.length() : 0;
        long millis = System.currentTimeMillis() - start;
        // The rate is in codes per second: 500 codes checked in 250 ms gives 500*1000/250 = 2000.
        // Math.max keeps the divisor at least 1 when the check takes under a millisecond.
        wizard.rate = (int) (wizard.pageCount * 1000L / Math.max(1L, millis));
        wizard.complete = !wizard.cancelled;
        DetailsPage.setSummary(wizard.detailsPage, wizard.pageCount + " codes",
                found + " in the catalogue, " + wizard.noteCount + " new");
        wizard.handler.repaint();
        wizard.setBusy(false);
        ImportWizard.getControls(wizard).update();
    }
}
