package com.cynedor.app.lifecycle;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui2.ReaderDatabase;

import java.awt.Component;
import java.util.Properties;
import javax.swing.SwingUtilities;

/**
 * Backs up one database that the running server serves. A BackupTask asks the server, through
 * its control port, to lock the database, checks the database file, records its size, then
 * unlocks and restarts it; its progress goes to a progress bar (ProgressUpdater) and a failure
 * to an error message (ProgressNotifier).
 */
public class BackupController implements ProgressListener {

    /**
     * Opens the file of a served database for the check.
     */
    public interface Opener {
        ReaderDatabase open(String name, String path) throws Exception;
    }

    /**
     * The served database that a backup works on.
     */
    public static class Target {
        /** parent window of the messages (null: the active window) */
        Component frame;
        /** the control port of the running server, as text (ServerLookup takes it so) */
        String settings;
        /** opens the database file */
        Opener database;
        String databaseName;
        /** path of the database file */
        String dbPath;
        /** size of the database file, recorded by the backup */
        long fileSize;
        /** the served catalogue; its status records the outcome */
        ReaderDatabase server;

        /**
         * @param frame parent window of the messages, or null
         * @param controlPort the control port of the running server
         * @param server the served catalogue
         * @param databaseName the name the server serves it under
         * @param dbPath path of its database file
         */
        public Target(Component frame, String controlPort, ReaderDatabase server,
                String databaseName, String dbPath) {
            this.frame = frame;
            this.settings = controlPort;
            this.server = server;
            this.databaseName = databaseName;
            this.dbPath = dbPath;
            this.database = new CatalogueOpener(server);
        }
    }

    // opens the file through the served catalogue, embedded and without creating it
    private static class CatalogueOpener implements Opener {
        private final ReaderDatabase catalogue;

        CatalogueOpener(ReaderDatabase catalogue) {
            this.catalogue = catalogue;
        }

        public ReaderDatabase open(String name, String path) throws Exception {
            return catalogue.open(path, true, true);
        }
    }

    /**
     * Where the progress shows; bar is null when none is shown.
     */
    static class ProgressView {
        RangeProgressBar bar;
    }

    final Target app;
    final ProgressView progressUi;

    // the results that the task leaves behind
    private final Properties results = new Properties();
    private boolean running;
    private boolean finished;

    /**
     * @param app the served database to back up
     * @param bar the progress bar to show the steps on, or null
     */
    public BackupController(Target app, RangeProgressBar bar) {
        this.app = app;
        this.progressUi = new ProgressView();
        this.progressUi.bar = bar;
    }

    Properties getSettings() {
        return results;
    }

    static void setRunning(BackupController controller, boolean running) {
        synchronized (controller) {
            controller.running = running;
        }
    }

    static void setFinished(BackupController controller, boolean finished) {
        synchronized (controller) {
            controller.finished = finished;
        }
    }

    @Override
    public void onProgress(ResultEvent event) {
        SwingUtilities.invokeLater(new ProgressUpdater(this, event));
    }

    @Override
    public void fail(ResultEvent event) {
        SwingUtilities.invokeLater(new ProgressNotifier(this, event));
    }

    @Override
    public Component getComponent() {
        return AppUtils.getParentFrame(app);
    }
}
