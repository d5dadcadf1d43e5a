/*
 * Runs one step of a search as a cancellable task. computeResult works off the UI thread: it
 * builds a history entry, loads the records that match its bookmarks, and merges them into the
 * owning SearchState's results and count. onFinished then updates the UI from that state. It beeps
 * or shows error dialogs, moves focus, and clears the frame's busy flag. The two phases share only
 * the owner's state and the decoded strings table. onFinished therefore relies on the searching
 * flag and count that computeResult left behind.
 */
package com.cynedor.chapter;

import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.history.HistoryEntry;
import com.cynedor.ui.Dialogs;

import java.awt.Point;
import java.awt.Toolkit;
import java.util.Vector;

class ResultCollector extends CancellableTask {

    /**
     * Holds the search state that both phases read and write: its frame, history model, count,
     * results and searching flag.
     */
    final SearchState owner;

    /**
     * Existing results, if any
     */
    final Vector results;

    /**
     * Start of results
     */
    final int offset;

    ResultCollector(final SearchState anOwner, final Vector theResults, final int theOffset) {
        owner = anOwner;
        results = theResults;
        offset = theOffset;
    }

    @Override
    public Object computeResult() {
        final Settings[] settings0 = com.cynedor.ui2.AppContext.getSettingsArray();
        try {
            // create a view history entry for the search results step
            HistoryEntry entry = (HistoryEntry) SearchState.getFrame(owner).getModel().current();
            boolean created = false;
            // When the history model has no current entry, a blank one is built with a scroll
            // point at the origin and an empty bookmark list.
            if (entry == null) {
                entry = new HistoryEntry();
                entry.scrollPoint = new Point(0, 0);
                entry.bookmarks = new Vector<>();
                created = true;
            }
            // An existing entry is replaced by the result of copy() before its scroll point and
            // zoom are reset, so the resets and the new bookmark apply to that copy.
            if (!created || settings0 != null) {
                // clone the last history entry
                entry = entry.copy();
                // reset the scroll position to the top
                entry.scrollPoint = new Point(0, 0);
                entry.zoom = 0;
            }
            // include the current page
            entry.bookmarks.addElement(SearchState.getQuery(owner));
            // get a set of record references matching any new selections
            final Vector newSelections = com.cynedor.ui2.AppContext.getDatabase().loadMedia(entry.bookmarks);
            // Cancellation is tested after the load but before any owner state is touched, so a
            // cancelled step changes neither the results nor the history.
            if (isCancelled()) {
                return null;
            }
            // The flags chain together: append can turn on replace, and replace can turn on
            // checkOther, but only when the settings array is non-null.
            boolean append = false;
            boolean replace = false;
            boolean checkOther = false;
            if (newSelections != null) {
                // In single mode with this setting on, a first page is installed as it is, and a
                // later page sets append. Outside that case, the new selections replace the old
                // ones.
                if (SearchState.isSingleMode(owner) && SearchState.getSettings().getBoolean(strings[1], false)) {
                    if (results == null) {
                        SearchState.setCount(owner, newSelections.size());
                        SearchState.setResults(owner, newSelections);
                        append = settings0 != null;
                    } else {
                        append = true;
                    }
                } else {
                    replace = true;
                }
            } else {
                checkOther = true;
            }
            if (append) {
                // more results - append to existing results
                SearchState.setCount(owner, offset + newSelections.size());
                SearchState.setResults(owner, results);
                SearchState.getResults(owner).addAll(newSelections);
                replace = settings0 != null;
            }
            if (replace) {
                // normal search - replace existing results
                SearchState.setCount(owner, newSelections.size());
                SearchState.setResults(owner, newSelections);
                checkOther = settings0 != null;
            }
            // When nothing was loaded, single mode with this setting on restores the earlier
            // results, with count equal to offset. It also marks the owner as searching, which
            // onFinished reports.
            if (checkOther) {
                if (SearchState.isSingleMode(owner) && SearchState.getSettings().getBoolean(strings[3], false)) {
                    if (results != null) {
                        SearchState.setCount(owner, offset);
                        SearchState.setResults(owner, results);
                        SearchState.setSearching(owner, true);
                    }
                }
            }
            // The entry records whatever results and count the owner ends with, and only then is
            // it added to the frame's history.
            entry.links = SearchState.getResults(owner);
            entry.page = owner.getCount();
            SearchState.getFrame(owner).getModel().addEntry(entry);
        } catch (Exception e) {
            AppLog.rootLog.debug(e, e);
        }
        return null;
    }

    @Override
    public void onFinished() {
        final Settings[] settings = com.cynedor.ui2.AppContext.getSettingsArray();
        // update the ui with the search results
        if (isCancelled()) {
            SearchState.getFrame(owner).setBusy(false);
            return;
        }
        // A search left marked as searching on an editable view beeps when the setting is on.
        // Otherwise it shows an error dialog. Either way, focus returns to the search form when
        // there is one.
        if (SearchState.isSearching(owner) && !SearchState.isReadOnly(owner)) {
            final boolean flag = SearchState.getSettings().getBoolean(strings[7], false);
            if (flag) {
                Toolkit.getDefaultToolkit().beep();
            }
            if (!flag || settings != null) {
                Dialogs.reportError(SearchState.getFrame(owner), null, SearchState.getSettings().getString(strings[5]), SearchState.getSettings().getString(strings[6]));
            }
            if (SearchState.getSearchForm(owner) != null) {
                SearchState.getSearchForm(owner).requestFocus();
            }
        }
        // With a count of zero, the table selection is cleared and the status is set. On an
        // editable view, the code beeps or shows a dialog, then returns early if there is no
        // search form or if the settings array is null.
        if (owner.getCount() == 0) {
            SearchState.getTable(owner).clearSelection();
            SearchState.getStatusBar(owner).setStatus(strings[2]);
            if (!SearchState.isReadOnly(owner)) {
                final boolean flag = SearchState.getSettings().getBoolean(strings[4], false);
                if (flag) {
                    Toolkit.getDefaultToolkit().beep();
                }
                if (!flag || settings != null) {
                    Dialogs.reportError(SearchState.getFrame(owner), null, SearchState.getSettings().getString(strings[8]), SearchState.getSettings().getString(strings[0]));
                }
                if (SearchState.getSearchForm(owner) == null) {
                    SearchState.getFrame(owner).setBusy(false);
                    return;
                }
                SearchState.getSearchForm(owner).requestFocus();
                if (settings == null) {
                    SearchState.getFrame(owner).setBusy(false);
                    return;
                }
            }
            // Execution continues past this point only when a search form exists and the frame is
            // active.
            if (SearchState.getSearchForm(owner) == null || !SearchState.getFrame(owner).isActive()) {
                SearchState.getFrame(owner).setBusy(false);
                return;
            }
            SearchState.getSearchForm(owner).requestFocus();
            if (settings == null) {
                SearchState.getFrame(owner).setBusy(false);
                return;
            }
        }
        // Reached with a non-zero count, or with a count of zero when the settings array is
        // non-null.
        owner.showProgress(true);
        if (SearchState.getSearchForm(owner) != null && SearchState.getFrame(owner).isActive()) {
            SearchState.getSearchForm(owner).requestFocus();
        }
        SearchState.getFrame(owner).updateActions();
        SearchState.getFrame(owner).setBusy(false);
    }

    /**
     * Filled once at class load and indexed by both phases as setting keys, status text and dialog
     * messages.
     */
    private static final String[] strings;

    static {
        String[] value = new String[9];
        int count = decode(value, 0, "", '\u0014', 87);
        decode(value, count, "", '\u0013', 109);
        strings = value;
    }

    /**
     * Decodes the length-prefixed segments of a packed string into the target array,
     * starting at the given index, and returns the next free index.
     */
    private static int decode(String[] target, int index, String packed, int firstLength, int key) {
        // Each segment's characters are XORed with key ^ mask(j % 7) and interned. The character
        // after a segment gives the next segment's length, and decoding stops when position
        // reaches the end.
        int length = firstLength;
        int position = 0;
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j % 7)));
                j++;
            } while (j < chars.length);
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    /**
     * Seven slots: j % 7 keeps the argument in 0..6, and slot 6 takes the default.
     */
    private static int mask(int slot) {
        switch (slot) {
            case 0:
                return 30;
            case 1:
                return 33;
            case 2:
                return 100;
            case 3:
                return 51;
            case 4:
                return 106;
            case 5:
                return 64;
            default:
                return 102;
        }
    }
}
