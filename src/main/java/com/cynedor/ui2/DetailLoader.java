package com.cynedor.ui2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

/**
 * Runs the command of the process dialog and shows its output line by line
 * as it comes; when the command ends the dialog shows its exit code.
 */
class DetailLoader extends CancellableTask {
    final ProcessDialog dialog;

    DetailLoader(ProcessDialog dialog) {
        this.dialog = dialog;
    }

    public Object computeResult() {
        ProcessDialog.setRunning(dialog, true);
        try {
            ProcessBuilder builder = new ProcessBuilder(dialog.arguments);
            builder.redirectErrorStream(true);
            Process process = ProcessDialog.setProcess(dialog, builder.start());
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                append(line);
            }
            reader.close();
            return Integer.valueOf(process.waitFor());
        } catch (IOException e) {
            AppLog.rootLog.debug(e, e);
            append(e.getMessage());
            // the command may still run: stopping it closes its output too
            Process process = ProcessDialog.getProcess(dialog);
            if (process != null) {
                process.destroy();
            }
            return Integer.valueOf(-1);
        } catch (InterruptedException e) {
            Process process = ProcessDialog.getProcess(dialog);
            if (process != null) {
                process.destroy();
            }
            return Integer.valueOf(-1);
        }
    }

    /** Adds a line of output to the dialog's text, on the event thread. */
    private void append(final String line) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.outputArea.append(line + "\n");
                dialog.count++;
            }
        });
    }

    public void onFinished() {
        ProcessDialog.setRunning(dialog, false);
        Integer exit = (Integer) getValue();
        dialog.toolbar.setProgressIndeterminate(false);
        dialog.toolbar.setProgressValue(dialog.toolbar.getProgressMaximum());
        dialog.messageLabel.setText(String.valueOf(exit));
        dialog.actionButton.setEnabled(false);
    }
}
