/*
 * Runs a background task as a step panel inside an options dialog and shows its progress in a bar
 * it creates and hands to that dialog. refresh starts a StartTask unless a settings entry is
 * present, and execute does the work through StartTask.copyTo with a string taken from the panel's
 * settings. Progress events are moved onto the Swing event thread before they update anything.
 * Closing before the task is done is refused and becomes a cancellation request: canClose raises
 * the cancelled flag, which package-level static accessors expose alongside setDone and
 * setPending.
 */
package com.cynedor.ui2;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WorkerDialog extends BasePanel implements ActionListener, ProgressListener {

    /**
     * Holds the StartTask started by the latest refresh.
     */
    private CancellableTask task;
    /**
     * The owner's shortcutsTab field is replaced by this panel's progress bar, so both classes
     * work on the same bar.
     */
    final OptionsDialog2 owner;
    /**
     * cancelled is raised by canClose and cleared by refresh. done changes through setDone, and
     * while it is false canClose refuses to close.
     */
    private boolean cancelled;
    private boolean done;

    private static final String strings[];
    static {
        // The second block starts at the index returned by the first.
        String as[] = new String[19];
        int n = 0;
        n = decode("", '\006', 19, as, n);
        decode("", '\b', 99, as, n);
        strings = as;
    }

    // Decodes one block of the string table into out, starting at index n;
    // returns the next free index.
    private static int decode(String blob, int firstLength, int key, String[] out, int n) {
        // Each chunk is XORed char by char with key combined with a mask cycling over seven
        // values, and the char after a chunk gives the next chunk's length.
        int length = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char chars[] = blob.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            out[n++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length())
                return n;
            length = blob.charAt(pos);
        }
    }

    public WorkerDialog(OptionsDialog2 optionsDialog) {
        super(Settings.getInstance().getString(strings[3]), Settings.getInstance().getString(strings[12]));
        owner = optionsDialog;
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new BorderLayout());
        // The bar is stored in the owner's field before it is added here, so the owner and
        // canClose can update its message directly.
        optionsDialog.shortcutsTab = new RangeProgressBar();
        optionsDialog.shortcutsTab.setMessage(strings[11]);
        jpanel.add(optionsDialog.shortcutsTab, strings[2]);
        add(jpanel, strings[6]);
        // backEnabled and ready start false; ready is later changed through setPending.
        backEnabled = false;
        ready = false;
        getSettings().put(strings[10], strings[13]);
    }

    @Override
    public void refresh() {
        // When the settings hold a value under entry 7, refresh does nothing. Otherwise it clears
        // any earlier cancel request and starts a new StartTask, passing this panel.
        if (getSettings().get(strings[7]) != null)
            return;
        cancelled = false;
        AppContext.getCurrent().getStatusBar().setStatus(strings[16]);
        task = new StartTask(this);
        task.start();
    }

    protected int execute() {
        // The setting under entry 18 is cast to String, so a value of another type fails here with
        // ClassCastException.
        return StartTask.copyTo((String) getSettings().get(strings[18]), this);
    }

    @Override
    public String getTitle() {
        return strings[14];
    }

    @Override
    public boolean apply(boolean flag) {
        return true;
    }

    @Override
    public void onProgress(ResultEvent resultEvent) {
        // invokeAndWait blocks the calling thread until the update has run on the event thread,
        // which keeps the updates in order with the work. Called from the event thread itself it
        // throws an Error.
        ProgressUpdater updater = new ProgressUpdater(this, resultEvent);
        try {
            SwingUtilities.invokeAndWait(updater);
        } catch (Exception exception) {
        }
    }

    @Override
    public void fail(ResultEvent resultEvent) {
        // The prefix mixes fixed table entries with two values from the panel's settings. Both
        // branches below append the event message to it.
        String s = (new StringBuilder()).append(strings[4]).append(
                getSettings().get(strings[17])).append(
                strings[5]).append(getSettings().get(strings[0])).append(
                strings[15]).toString();
        // When the event carries a throwable, it is passed to the error dialog; otherwise a plain
        // report is shown with a resource string as its detail.
        if (resultEvent.getError() != null) {
            ErrorDialog.showErrorIn(owner,
                    (new StringBuilder()).append(s).append(resultEvent.getMessage()).toString(),
                    resultEvent.getError());
            return;
        } else {
            Dialogs.reportError(owner, null,
                    (new StringBuilder()).append(s).append(resultEvent.getMessage()).toString(),
                    Settings.getInstance().getString(strings[8]));
            return;
        }
    }

    @Override
    public Component getComponent() {
        return owner;
    }

    // implement ActionListener
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Component component = (Component) actionEvent.getSource();
    }

    @Override
    public boolean canClose() {
        // Until done is set, closing is refused: the bar shows a new message, cancelled is raised
        // for readers of isCancelled, and the owner's controls are updated.
        if (done)
            return true;
        AppLog.rootLog.debug(strings[1]);
        owner.shortcutsTab.setMessage(strings[9]);
        cancelled = true;
        OptionsDialog2.getControls(owner).update();
        return false;
    }

    /**
     * Package-level accessors for the private flags. Each setter returns the flag it was given, so
     * it can be used inside an expression.
     */
    static boolean setDone(WorkerDialog workerDialog, boolean flag) {
        workerDialog.done = flag;
        return flag;
    }

    static boolean setPending(WorkerDialog workerDialog, boolean flag) {
        workerDialog.ready = flag;
        return flag;
    }

    static boolean isCancelled(WorkerDialog workerDialog) {
        return workerDialog.cancelled;
    }
}
