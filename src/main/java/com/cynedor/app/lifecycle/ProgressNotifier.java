package com.cynedor.app.lifecycle;

import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.Dialogs;
import com.cynedor.util.Settings;

/**
 * Shows an error dialog from a Runnable. The dialog uses the progress event's message as its text
 * and a localized title looked up by a decoded key. It is parented on the application's frame, so
 * it can be handed to another thread and still reach the backup controller's application.
 */
class ProgressNotifier implements Runnable {
    private static final String key;

    // Decodes the title key.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XORed with 8 ^ mask, where mask cycles through seven constants by
        // position modulo 7.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 82;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 28;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (8 ^ mask));
            index++;
        } while (index < chars.length);
        key = new String(chars).intern();
    }

    Object[] args;

    final BackupController controller;

    final ResultEvent progress;

    ProgressNotifier(BackupController controller, ResultEvent progress) {
        this.controller = controller;
        this.progress = progress;
        args = new Object[2];
    }

    @Override
    public void run() {
        // The message is read when run executes, not when the notifier is built. Any change made
        // to the shared event before then appears in the dialog.
        Dialogs.reportError(AppUtils.getParentFrame(controller.app), null, progress.getMessage(), Settings.getInstance().getString(key));
    }
}
