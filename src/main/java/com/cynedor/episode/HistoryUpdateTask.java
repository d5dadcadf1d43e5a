/*
 * Builds and records one history step for a panel after a page is chosen, then reports the
 * outcome. computeResult starts from the panel's current history entry, or from a fresh one if
 * there is none. It appends the panel's bookmark and loads media for the whole bookmark list
 * through the SqlHelper database. It then stores the results on the panel and adds the entry to
 * the panel's history. onFinished reads that shared panel state through HistoryPanel's static
 * accessors, shows a status, may wait on the panel's other tasks, and clears the frame's busy
 * state on every exit path.
 */
package com.cynedor.episode;

import com.cynedor.history.HistoryEntry;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui2.AppContext;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

import java.awt.Point;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * A worker class to update the history after a page has been selected.
 */
class HistoryUpdateTask extends CancellableTask {
	/**
	 * Panel whose history, bookmark, results, status bar and frame both methods read and write.
	 */
	final HistoryPanel owner;
	/**
	 * Filled once by the static block; onFinished uses slot 1 as a status pattern, slot 3 as
	 * status text, and slots 0, 2 and 4 as settings keys.
	 */
	private static final String[] strings;

	// decodes the string table
	static {
		// Five slots, filled in order; count is the next free slot.
		String[] table = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk; each later length is read from the packed character just past
		// the previous chunk.
		char chunkLength = '\u0014';
		int offset = -1;
		outer: while (true) {
			int key = 95;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int currentKey = key;
				int phase;
				if (charCount <= 1) {
					phase = 0;
				} else {
					phase = 1;
				}
				while (true) {
					if (phase != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy = currentKey;
						limit = limitCopy;
						if (limitCopy <= index) {
							String value = new String(buffer).intern();
							int limitAgain = limit;
							// Mode -1 (default branch) takes chunks from the first source; when
							// that runs out, decoding restarts on a second source with key 7 in
							// mode 0, whose branch publishes the table once its source is
							// exhausted.
							switch (currentMode) {
								case 0:
									table[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									strings = table;
									break outer;
								default:
									table[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u0011';
									offset = -1;
									break;
							}
							key = 7;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							mode = 0;
							break;
						}
						phase = 0;
						continue;
					}
					int keyValue = currentKey;
					char[] target = buffer;
					int position = index;
					while (true) {
						char[] out = target;
						int slot = position;
						int xorKey = keyValue;
						char ch = target[position];
						int mask;
						// The mask cycles with period 7 over the position, and each character
						// becomes ch ^ key ^ mask; for example, position 9 gives 9 % 7 = 2, so
						// mask 80.
						switch (index % 7) {
							case 0:
								mask = 116;
								break;
							case 1:
								mask = 8;
								break;
							case 2:
								mask = 80;
								break;
							case 3:
								mask = 118;
								break;
							case 4:
								mask = 109;
								break;
							case 5:
								mask = 14;
								break;
							default:
								mask = 72;
								break;
						}
						out[slot] = (char) (ch ^ (xorKey ^ mask));
						index++;
						// Returns after each character so the phase branch can compare index with
						// limit before the next one.
						if (currentKey != 0) {
							phase = 1;
							break;
						}
						keyValue = currentKey;
						target = buffer;
						position = currentKey;
					}
				}
			}
		}
	}

	/**
	 * Construct a worker object to update the history of the given panel.
	 */
	HistoryUpdateTask(HistoryPanel panel) {
		owner = panel;
	}

	/**
	 * Handle update operations outside the EDT.
	 * @see	com.cynedor.util.CancellableTask#computeResult()
	 */
	@Override
	public Object computeResult() {
		// Opaque flag from SqlHelper that decides whether the labelled blocks below exit early.
		int flag = SqlHelper.initialFlag();
		try {
			// A null current entry is replaced by one at scroll (0,0) with an empty bookmark list;
			// when flag is nonzero, that fresh entry skips the copy and zoom reset.
			HistoryEntry history = (HistoryEntry) HistoryPanel.getHistory(owner).current();
			prepare: {
				if (history == null) {
					history = new HistoryEntry();
					history.scrollPoint = new Point(0, 0);
					history.bookmarks = new Vector<>();
					if (flag != 0)
						break prepare;
				}
				// The copy is the entry that is changed and later added, starting at scroll (0,0)
				// with zoom 0.
				history = history.copy();
				history.scrollPoint = new Point(0, 0);
				history.zoom = 0;
			}
			// The new bookmark is appended first, so loadMedia receives the full trail including
			// it.
			history.bookmarks.addElement(HistoryPanel.getBookmark(owner));
			Vector results = ((SqlHelper) AppContext.getDatabase()).loadMedia(history.bookmarks);
			try {
				// A cancelled run returns before touching the panel and adds no history entry.
				if (isCancelled()) {
					return null; 	
				}
				// Null results leave the panel's count and results unchanged, but the entry is
				// still recorded.
				if (results != null) {
					HistoryPanel.setCount(owner, results.size());
					HistoryPanel.setResults(owner, results);
				}
			}
			catch (Exception e) {
				// Rethrown to the outer catch, which skips the rest of the method, including
				// addEntry.
				throw passThrough(e);
			}
			history.links = HistoryPanel.getLinks(owner);
			history.page = HistoryPanel.getPage(owner);
			HistoryPanel.getHistory(owner).addEntry(history);
		}
		catch (Exception e) {
			// Failures are only logged, so this method always returns null.
			AppLog.rootLog.debug(e, e);
		}
		return null;
	}
	
	/**
	 * Reports the result in the status bar and releases the busy state of the frame.
	 * @see	com.cynedor.util.CancellableTask#onFinished()
	 */
	@Override
	public void onFinished() {
		int flag = SqlHelper.initialFlag();
		// After cancellation only the busy state is cleared; no status is shown.
		if (isCancelled()) {
			HistoryPanel.getFrame(owner).setBusy(false);
			return;
		}
		// Index 0 takes the reporting path; any other index goes straight to the formatted status
		// below.
		if (HistoryPanel.getIndex(owner) == 0) {
			HistoryPanel.getStatusBar(owner).setStatus(HistoryUpdateTask.strings[3]);
			// Unless silent, either a beep (if the setting is on) or an error dialog is given;
			// with flag 0 the dialog follows the beep too.
			if (!HistoryPanel.isSilent(owner)) {
				report: {
					if (HistoryPanel.getSettings().getBoolean(HistoryUpdateTask.strings[2], false)) {
						Toolkit.getDefaultToolkit().beep();
						if (flag != 0)
							break report;
					}
					Dialogs.reportError(HistoryPanel.getFrame(owner), null, HistoryPanel.getSettings().getString(HistoryUpdateTask.strings[4]), HistoryPanel.getSettings().getString(HistoryUpdateTask.strings[0]));
				}
				// Without a task to wait for, the method ends here.
				if (HistoryPanel.getTask(owner) == null) {
					HistoryPanel.getFrame(owner).setBusy(false);
					return;
				}
				awaitQuietly(HistoryPanel.getTask(owner));
				if (flag != 0) {
					HistoryPanel.getFrame(owner).setBusy(false);
					return;
				}
			}
			// The pending task is awaited only while the frame is active.
			if (HistoryPanel.getPendingTask(owner) == null || !HistoryPanel.getFrame(owner).isActive()) {
				HistoryPanel.getFrame(owner).setBusy(false);
				return;
			}
			awaitQuietly(HistoryPanel.getPendingTask(owner));
			if (flag != 0) {
				HistoryPanel.getFrame(owner).setBusy(false);
				return;
			}
		}
		// The index is the single format argument, so an index of 3 passes 3.
		Object[] objects = {new Integer(HistoryPanel.getIndex(owner))};
		HistoryPanel.getStatusBar(owner).showFormatted(HistoryUpdateTask.strings[1], objects);
		// The change notification is sent only to an active frame, although pending is set either
		// way.
		HistoryPanel.setPending(owner, true);
		if (HistoryPanel.getFrame(owner).isActive())
			owner.notifyChanged();
		HistoryPanel.getFrame(owner).setBusy(false);
	}

	// waits for a task; an interruption ends the wait
	private static void awaitQuietly(CancellableTask task) {
		try {
			task.awaitCompletion();
		}
		catch (InterruptedException e) {
			AppLog.rootLog.debug(e, e);
		}
	}

	// returns the exception unchanged so that it can be rethrown
	private static Exception passThrough(Exception e) {
		return e;
	}
}
