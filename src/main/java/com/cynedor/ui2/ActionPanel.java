/*
 * Runs a background UpdateTask from a wizard step and shows its progress and outcome. The
 * constructor puts a new RangeProgressBar into the owning DatabaseWizard's progressBar field, and
 * canClose later resets that same bar. refresh starts the task with this panel as payload,
 * onProgress hands each event to the Swing event thread, and fail shows the outcome in a dialog.
 * The static setters let other code change the inherited ready and busy flags. Display text comes
 * from a string table built once when the class loads.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui.ResultEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel that runs a background task with a progress bar and reports its
 * result.
 */
class ActionPanel extends BasePanel implements ActionListener, ProgressListener {

    /**
     * Holds the most recently started task; refresh replaces it each time, so canClose cancels
     * only the latest one.
     */
    private CancellableTask task;

    final DatabaseWizard owner;

    public ActionPanel(DatabaseWizard owner) {
        // Both base-class texts are settings looked up by keys taken from the string table, not
        // the table entries themselves.
        super(Settings.getInstance().getString(strings[1]), Settings.getInstance().getString(strings[6]));
        this.owner = owner;
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The bar is stored on the owner rather than here, so the wizard and canClose work on the
        // same instance; building a second panel replaces it.
        owner.progressBar = new RangeProgressBar();
        owner.progressBar.setMessage(strings[5]);
        panel.add(owner.progressBar, strings[10]);
        add(panel, strings[4]);
        // A new panel starts neither ready nor busy; setDone and setBusy change these flags
        // afterwards.
        ready = false;
        busy = false;
    }

    @Override
    public void refresh() {
        // While the owner has something running, no second task is started and the current task
        // field is left as it is.
        if (owner.running != null) {
            return;
        }
        task = new UpdateTask(this);
        task.setPayload(this);
        task.start();
    }

    @Override
    public String getTitle() {
        return strings[9];
    }

    @Override
    public boolean apply(boolean stop) {
        return true;
    }

    @Override
    public void onProgress(ResultEvent event) {
        ResultDisplay init = new ResultDisplay(this, event);
        try {
            // invokeAndWait blocks the reporting thread until ResultDisplay has run on the event
            // thread, so events are shown one after another; Swing does not allow this call from
            // the event thread itself.
            SwingUtilities.invokeAndWait(init);
        } catch (Exception e) {
        }
    }

    /**
     * Reports the result of a task: an error dialog when the event carries
     * an error, otherwise a message dialog.
     * 
     * @param event
     *            the event.
     */
    @Override
    public void fail(ResultEvent event) {
        // The dialog title joins table entries with the owner's application name and version, and
        // the event message is appended after it.
        String title = strings[8] + owner.appName + strings[2]
                + owner.version + strings[0];
        boolean parse = false;
        // The parse flag makes the two branches exclusive: an event with an error gets only the
        // error dialog, and any other event gets only the message dialog.
        if (event.getError() != null) {
            ErrorDialog.showErrorIn(owner, title
                    + event.getMessage(), event.getError());
            parse = true;
        }
        if (!parse) {
            Dialogs.reportError(owner, null, title
                    + event.getMessage(), Settings.getInstance().getString(strings[3]));
        }
    }

    @Override
    public Component getComponent() {
        return owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Component source = (Component) event.getSource();
    }

    @Override
    public boolean canClose() {
        // The shared bar is reset before any cancel, so it is cleared even when no task was ever
        // started.
        owner.progressBar.setMessage(strings[7]);
        owner.progressBar.reset();
        if (task != null) {
            task.cancel();
        }
        return true;
    }

    /**
     * Returns its argument so a caller can set the flag and test it in one expression; setBusy
     * below works the same way.
     */
    static boolean setDone(ActionPanel panel, boolean done) {
        panel.ready = done;
        return done;
    }

    static boolean setBusy(ActionPanel panel, boolean busy) {
        panel.busy = busy;
        return busy;
    }

    /**
     * Builds the 11 table entries from two encoded blocks in turn. Each chunk's characters are
     * XORed with the block's key combined with one of seven masks chosen by the character's index
     * modulo 7, and the character after a chunk gives the length of the next chunk. When the first
     * block runs out the loop switches to the second block with its own key and starting length,
     * and it stops when that one runs out.
     */
    private static final String[] strings;
    static {
        String[] decoded = new String[11];
        int stringIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 2;
        int position = -1;
        int key = 33;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[stringIndex++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second encoded block
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 8;
            position = -1;
            key = 64;
            secondPart = true;
        }
        strings = decoded;
    }
}
