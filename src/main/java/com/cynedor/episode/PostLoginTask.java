package com.cynedor.episode;

import com.cynedor.ui.MainWindow;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

/**
 * A worker that fetches the data again and then restores the listing.
 */
class PostLoginTask extends CancellableTask {
	final LoginTask parent;
	private static final String label;

	// decodes the settings key
	static {
		char[] chars = "".toCharArray();
		int charCount = chars.length;
		int index = 0;
		int limit = charCount;
		char[] buffer = chars;
		int key = 26;
		int phase;
		if (charCount <= 1) {
			phase = 0;
		} else {
			phase = 1;
		}
		while (true) {
			if (phase == 0) {
				int keyValue = key;
				char[] target = buffer;
				int position = index;
				while (true) {
					char[] out = target;
					int slot = position;
					int xorKey = keyValue;
					char ch = target[position];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 40;
							break;
						case 1:
							mask = 4;
							break;
						case 2:
							mask = 124;
							break;
						case 3:
							mask = 6;
							break;
						case 4:
							mask = 13;
							break;
						case 5:
							mask = 91;
							break;
						default:
							mask = 76;
							break;
					}
					out[slot] = (char) (ch ^ (xorKey ^ mask));
					index++;
					if (key != 0) {
						break;
					}
					keyValue = key;
					target = buffer;
					position = key;
				}
				phase = 1;
				continue;
			}
			int limitCopy = limit;
			char[] bufferCopy = buffer;
			int keyCopy = key;
			limit = limitCopy;
			if (limitCopy <= index) {
				String value = new String(buffer).intern();
				int limitAgain = limit;
				label = value;
				break;
			}
			phase = 0;
		}
	}

	/**
	 * @param  login the task that started this worker
	 */
	PostLoginTask(LoginTask login) {
		parent = login;
	}
	
	/**
	 * Fetches the data and waits until the fetch completes.
	 */
	@Override
	public Object computeResult() {
		try {
			final CancellableTask fetchThread = parent.owner.createHelpContext();
			try {
				if (fetchThread != null)
					fetchThread.awaitCompletion();
			}
			catch (Exception e) {
				throw passThrough(e);
			}
		}
		catch (Exception e) {
			AppLog.rootLog.debug(e, e);
		}
		return null;
	}

	/**
	 * Runs in the EDT to restore the previous listing.
	 */
	@Override
	public void onFinished() {
		MainFrame.getResultsPanel(parent.owner).select(MainWindow.settings.getInt(PostLoginTask.label, 0));
		parent.owner.showSearchResults(MainFrame.getSelection(parent.owner).getMode(), false);
		parent.owner.reloadPage();
		parent.owner.setBusy(false);
	}

	// returns the exception unchanged so that it can be rethrown
	private static Exception passThrough(Exception e) {
		return e;
	}
}
