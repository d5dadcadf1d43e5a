package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Imports a data file into the open loan database. The user picks the file,
 * OK runs the database's import in the background with its progress in the
 * dialog, and the number of records read is shown at the end. When the
 * dialog closes the window is unlocked and its list read again.
 */
public class ImportDialog extends ButtonDialog implements Runnable, ActionListener, ProgressListener {

    /** Settings key of the folder last imported from. */
    private static final String FOLDER_KEY = "import.folder";

    private final MainFrame frame;
    private ContextTextField pathField;
    private ActionButton browseButton;
    private JProgressBar progressBar;
    private LocalizedLabel statusLabel;
    private ImportTask task;
    /** Records read by the import, -1 while none ran. */
    private int imported = -1;

    public ImportDialog(MainFrame frame) {
        super(frame, "Import", true);
        this.frame = frame;
        JPanel filePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        filePanel.add(new LocalizedLabel("File"));
        pathField = new ContextTextField(30);
        filePanel.add(pathField);
        browseButton = new ActionButton("...");
        browseButton.addActionListener(this);
        filePanel.add(browseButton);
        JPanel progressPanel = new JPanel(new BorderLayout(5, 5));
        progressBar = new JProgressBar(0, 100);
        statusLabel = new LocalizedLabel(" ");
        progressPanel.add(progressBar, BorderLayout.NORTH);
        progressPanel.add(statusLabel, BorderLayout.SOUTH);
        JPanel main = new JPanel(new BorderLayout(5, 5));
        main.add(filePanel, BorderLayout.NORTH);
        main.add(progressPanel, BorderLayout.CENTER);
        getContentPane().add(main, BorderLayout.CENTER);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.setVisible(false);
        pack();
        centerOnScreen(getSize());
    }

    /** Shows the dialog; when it closes, the window is unlocked and shows the imported records. */
    public void run() {
        setVisible(true);
        frame.setLocked(false);
        if (imported >= 0 && frame.currentDocument != null) {
            frame.currentDocument.reload(true);
        }
    }

    public void actionPerformed(ActionEvent e) {
        Component source = (Component) e.getSource();
        if (source == browseButton) {
            choose();
        } else if (source == okButton) {
            startImport();
        } else if (source == cancelButton) {
            if (task != null && task.isRunning()) {
                task.cancel();
            }
            dispose();
        }
    }

    private void choose() {
        Settings settings = Settings.getInstance();
        JFileChooser chooser = new JFileChooser(settings.getString(FOLDER_KEY, Settings.getDataDirectory()));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            pathField.setText(chooser.getSelectedFile().getAbsolutePath());
            settings.setString(FOLDER_KEY, chooser.getSelectedFile().getParent());
        }
    }

    private void startImport() {
        String path = pathField.getText() == null ? "" : pathField.getText().trim();
        if (path.length() == 0 || !new File(path).isFile()) {
            Dialogs.reportError(this, null, Settings.getInstance().getString("import.noFile", "Choose a file to import"),
                    getTitle());
            return;
        }
        if (AppContext.getDatabase() == null) {
            dispose();
            return;
        }
        okButton.setEnabled(false);
        browseButton.setEnabled(false);
        pathField.setEnabled(false);
        progressBar.setValue(0);
        task = new ImportTask(this, path);
        task.start();
    }

    /** The import reports how many records of how many it has read. */
    public void onProgress(final ResultEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (event.getIndex() > 0) {
                    progressBar.setMaximum(event.getIndex());
                    progressBar.setValue(Math.min(event.getCode(), event.getIndex()));
                }
                if (event.getMessage() != null) {
                    statusLabel.setText(event.getMessage());
                }
            }
        });
    }

    public void fail(final ResultEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setText(event.getMessage() == null ? "" : event.getMessage());
            }
        });
    }

    public Component getComponent() {
        return this;
    }

    /** Called on the event thread when the import is over. */
    void finished(int count) {
        imported = count;
        if (task.isCancelled()) {
            return;
        }
        if (count < 0) {
            Dialogs.reportError(this, null, Settings.getInstance().getString("import.failed", "The import failed"),
                    getTitle());
            okButton.setEnabled(true);
            browseButton.setEnabled(true);
            pathField.setEnabled(true);
            return;
        }
        Dialogs.showInformation(this, null, count + " " + Settings.getInstance().getString("import.done",
                "records imported"), getTitle());
        dispose();
    }

    /** Runs the database's import of one file. */
    static class ImportTask extends CancellableTask {
        private final ImportDialog dialog;
        private final String path;

        ImportTask(ImportDialog dialog, String path) {
            this.dialog = dialog;
            this.path = path;
        }

        /** @return the number of records read, -1 on a failure */
        @Override
        public Object computeResult() {
            try {
                return Integer.valueOf(AppContext.getDatabase().importFile(path, dialog));
            } catch (RuntimeException e) {
                AppLog.rootLog.debug(e, e);
                return Integer.valueOf(-1);
            }
        }

        @Override
        public void onFinished() {
            Integer count = (Integer) getValue();
            dialog.finished(count == null ? -1 : count.intValue());
        }
    }
}
