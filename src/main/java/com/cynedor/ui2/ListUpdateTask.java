/*
 * Applies one ResultEvent to a BrowserPanel's progress bar and list. It first sets a status
 * message: a cancel message when the event is cancelled or a stop was requested, otherwise the
 * event's own message or a formatted message built from the event's code and index. It then sets
 * the progress value to the code minus one and selects and scrolls to that list row. Nothing
 * happens when the owner's frame has no progress bar.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ResultEvent;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

// Updates the status text and the list selection for a result event.
class ListUpdateTask implements Runnable {
    ListUpdateTask(BrowserPanel browser, ResultEvent event) {
        owner = browser;
        entry = event;
        // Two-slot argument array for formatMessage, refilled on each run with the event's code
        // and index.
        counts = new Object[2];
    }

    @Override
    public void run() {
        Settings[] settingsList = AppContext.getSettingsArray();
        // Without a progress bar there is nothing to update, so the list selection is left alone
        // as well.
        if (owner.frame.progressBar == null) {
            return;
        }
        counts[0] = new Integer(entry.getCode());
        counts[1] = new Integer(entry.getIndex());
        status: {
            // A cancelled event or a stop request on the owner shows the cancel message and marks
            // the event itself as cancelled.
            if (entry.isCancelled() || BrowserPanel.isStopRequested(owner)) {
                owner.frame.progressBar.setMessage(messages[0]);
                entry.setCancelled(true);
                if (settingsList == null) {
                    break status;
                }
            }
            String s = entry.getMessage();
            // A non-blank event message is shown as is; a blank one is replaced by the message
            // formatted with the code and index.
            if (!StringUtil.isBlank(s)) {
                owner.frame.progressBar.setMessage(s);
                if (settingsList != null) {
                    owner.frame.progressBar.setMessage(Settings.getInstance().formatMessage(messages[1], counts));
                }
            } else {
                owner.frame.progressBar.setMessage(Settings.getInstance().formatMessage(messages[1], counts));
            }
        }
        // The code is treated as one-based: a code of 3 sets the progress value to 2 and selects
        // list row 2.
        int i = entry.getCode() - 1;
        owner.frame.progressBar.setValue(i);
        // setSelectedIndex and scrolling are skipped when that row is already selected.
        if (BrowserPanel.getList(owner).getSelectedIndex() != i)
        {
            BrowserPanel.getList(owner).setSelectedIndex(i);
            BrowserPanel.getList(owner).ensureIndexIsVisible(i);
        }
        // The list is repainted on every run, even when the selection did not change.
        BrowserPanel.getList(owner).repaint();
    }

    final BrowserPanel owner;
    final ResultEvent entry;
    Object counts[];
    private static final String messages[];

    static {
        // Fills the two messages with the same chunk-and-XOR scheme as the EntryEditPanel table,
        // using one block, its own key and its own seven-step mask cycle.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0012';
        int pos = -1;
        int key = 110;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        messages = decoded;
    }
}
