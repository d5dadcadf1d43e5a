/*
 * A wizard panel that, on refresh, starts a BackupTask with itself as payload and shows progress
 * in a RangeProgressBar that it stores in the owning ToolsDialog's tabPane field. Progress events
 * are passed to ResultRunner on the Swing event thread, and the task thread waits until each one
 * has run. Failures are shown in error dialogs parented on the owner. The panel starts with back
 * navigation off and ready false; setDone changes ready and refreshes the owner's controls, and
 * canClose stops the bar and cancels any task it started.
 */
package com.cynedor.ui2;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui2.AppContext;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel that shows a progress bar while a task runs.
 */
class TaskProgressDialog extends BasePanel implements ActionListener, ProgressListener {
    private CancellableTask task;
    /**
     * Shared with the wizard: the constructor replaces its tabPane, and fail and getComponent use
     * it as the parent window.
     */
    final ToolsDialog owner;
    private static final String[] STRINGS;

    static {
        // decode the string table
        int[] mask = {113, 20, 17, 92, 90, 101, 39};
        String[] decoded = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 3;
        int position = -1;
        int key = 64;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= key ^ mask[index % 7];
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = 14;
            position = -1;
            key = 109;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Construct
     * @param owner the ToolsDialog
     */
    public TaskProgressDialog(ToolsDialog owner) {
        super(com.cynedor.util.Settings.getInstance().getString(
                STRINGS[15]), com.cynedor.util.Settings.getInstance().getString(STRINGS[16]));
        this.owner = owner;
        // add the progress bar

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new BorderLayout(0, 10));
        // Overwrites the owner's field, so from here on the owner's progress bar is this panel's
        // bar, with a range of 0 to 100.
        owner.tabPane = new RangeProgressBar(0, 100);
        progressPanel.add(owner.tabPane, STRINGS[13]);
        add(progressPanel, STRINGS[7]);
        // Going back is disabled, and the panel stays not ready until setDone is called with true.
        backEnabled = false;
        ready = false;
        getSettings().put(STRINGS[11], STRINGS[1]);
    }

    @Override
    public void refresh() {
        // When the settings map holds any value under this key, refresh returns without starting a
        // task.
        if (getSettings().get(STRINGS[3]) != null) {
            return;
        }
        // Each refresh that gets past the check creates a new task and replaces the stored
        // reference, so canClose cancels only the latest task.
        task = new BackupTask(this);
        task.setPayload(this);
        task.start();
    }

    @Override
    public String getTitle() {
        return STRINGS[5];
    }

    @Override
    public boolean apply(boolean aggressive) {
        return true;
    }

    @Override
    public void onProgress(ResultEvent e) {
        ResultRunner r = new ResultRunner(this, e);
        try {
            // invokeAndWait blocks the task thread until ResultRunner has run on the event thread;
            // any checked exception, such as an interrupt or a failure inside the runner, is
            // dropped.
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            // ignored
        }
    }

    @Override
    public void fail(ResultEvent result) {
        // The prefix joins table strings, the current application's title and a value from the
        // panel's settings.
        String msgPrefix = STRINGS[12] + AppContext.getCurrent().getTitle() + STRINGS[8] + getSettings().get(STRINGS[0])
                + STRINGS[2];
        if (result.getError() != null) {
            AppLog.rootLog.debug(result.getError(), result.getError());
            String msg = result.getError().getMessage();
            // When the error message contains the table's marker text, a short configured message
            // and title are shown; otherwise the full error dialog shows the throwable itself.
            if (!StringUtil.isBlank(msg) && msg.indexOf(STRINGS[9]) != -1) {
                msgPrefix = msgPrefix
                    + Settings.getInstance().getString(STRINGS[4]);
                String title = Settings.getInstance().getString(STRINGS[14]);
                Dialogs.reportError(owner, null, msgPrefix,
                    title);
            } else {
                ErrorDialog.showErrorIn(owner, msgPrefix + result.getMessage(), result.getError());
            }
        } else {
            // With no throwable, only the result's message is added to the prefix.
            Dialogs.reportError(owner, null, msgPrefix + result.getMessage(),
                Settings.getInstance().getString(STRINGS[6]));
        }
    }

    @Override
    public java.awt.Component getComponent() {
        return owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Component source = (Component) e.getSource();
    }

    /**
     * Lets the wizard move on once the task is done.
     */
    static boolean setDone(TaskProgressDialog dialog, boolean done) {
        // Static helper that stores the flag on the panel and asks the owner's controls to update
        // so the navigation buttons reflect it; it returns the flag unchanged.
        dialog.ready = done;
        ToolsDialog.getControls(dialog.owner).update();
        return done;
    }

    /**
     * Cancel the running task.
     * @return always true
     */
    @Override
    public boolean canClose() {
        // The bar is stopped and given a message before the task is cancelled; task is null if
        // refresh never started one, and returning true lets the close go ahead.
        owner.tabPane.setMessage(STRINGS[10]);
        owner.tabPane.stop();
        if (task != null) {
            task.cancel();
        }
        return true;
    }
}
