/*
 * Reloads the media of a flagged history entry into the shared SearchState, writes the results
 * back onto the entry, then reports the outcome. computeResult fills the state's results and
 * count, and onFinished uses that count to show either a nothing-found report or a formatted count
 * before clearing the frame's busy flag.
 */
package com.cynedor.chapter;

import java.awt.Toolkit;
import java.util.Vector;

import com.cynedor.ui.Dialogs;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

/**
 * Restores the search results of a history entry.
 */
class SqlHelper extends com.cynedor.util.CancellableTask {
	/**
	 * Set from the payload in computeResult and read again in onFinished for the focus check.
	 */
	com.cynedor.history.HistoryEntry entry = null;
	final SearchState state;

	SqlHelper(SearchState state) {
		this.state = state;
	}

	private static final String[] strings;

	// The strings are stored encoded and are decoded when the class is loaded
	static {
		String[] decoded = new String[5];
		int count = 0;
		String source = "";
		int length = source.length();
		char partLength = '\u0013';
		int key = 121;
		boolean lastSource = false;
		int position = -1;
		// After the first part, each part is preceded by a char holding its length. The first part
		// spans 0 to 19, and the char at 19 gives the length of the part read from 20. Once the
		// first source is used up, the loop runs one more time over a second source with key 97.
		while (true) {
			position++;
			decoded[count++] = decode(source.substring(position, position + partLength), key);
			position += partLength;
			if (position < length) {
				partLength = source.charAt(position);
				continue;
			}
			if (lastSource)
				break;
			lastSource = true;
			source = "";
			length = source.length();
			partLength = '\u0012';
			key = 97;
			position = -1;
		}
		strings = decoded;
	}

	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 64;
				break;
			case 1:
				mask = 8;
				break;
			case 2:
				mask = 37;
				break;
			case 3:
				mask = 18;
				break;
			case 4:
				mask = 105;
				break;
			case 5:
				mask = 119;
				break;
			default:
				mask = 122;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	@Override
	public Object computeResult() {
		try {
			entry = (com.cynedor.history.HistoryEntry) getPayload();
			// An unflagged entry was already loaded, so state is left as it was.
			if (!entry.flagged) {
				return null;
			}

			Vector links = ((BookDatabase) com.cynedor.ui2.AppContext.getDatabase())
					.loadMedia(entry.bookmarks);
			if (isCancelled()) {
				return null;
			}

			SearchState.setResults(state, links);
			SearchState.setCount(state, 0);
			// A null result leaves the count at 0, which onFinished reports as nothing found.
			if (links != null) {
				SearchState.setCount(state, links.size());
			}

			if (isCancelled()) {
				return null;
			}

			entry.page = state.getCount();
			entry.links = SearchState.getResults(state);
			// Clearing the flag makes a later run for this entry skip the database.
			entry.flagged = false;
			return null;
		} catch (Exception e) {
			AppLog.rootLog.debug(e, e);
			return null;
		}
	}

	@Override
	public void onFinished() {
		Settings[] flags = com.cynedor.ui2.AppContext.getSettingsArray();
		// A cancelled task leaves the UI untouched.
		if (isCancelled()) {
			return;
		}

		// Nothing found
		if (state.getCount() == 0) {
			SearchState.getStatusBar(state).setStatus(strings[1]);

			boolean beep = SearchState.getSettings().getBoolean(strings[0], false);
			if (beep)
				Toolkit.getDefaultToolkit().beep();
			// The error dialog is skipped only when the beep played and flags is null.
			if (!beep || flags != null)
				Dialogs.reportError(SearchState.getFrame(state), null,
						SearchState.getSettings()
								.getString(strings[3]),
						SearchState.getSettings().getString(strings[2]));

			SearchState.getTable(state).clearSelection();
			if (flags == null) {
				SearchState.getFrame(state).setBusy(false);
				return;
			}
		}

		java.lang.Object[] objs = { new Integer(state.getCount()) };
		SearchState.getStatusBar(state).showFormatted(strings[4], objs);

		state.showProgress(true);

		// restore focus
		if (!entry.isFrozen())
			state.getHost().requestFocus();

		SearchState.getFrame(state).setBusy(false);
		return;
	}
}
