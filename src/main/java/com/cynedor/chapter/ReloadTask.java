/*
 * Runs after LoginTask accepts the settings. computeResult waits for the owner's help-context
 * task, then onFinished refreshes the status bar, results and page and clears the busy flag that
 * LoginTask set.
 */
package com.cynedor.chapter;

import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

/**
 * Waits for the running query and then shows the results again.
 */
class ReloadTask extends com.cynedor.util.CancellableTask {
	final LoginTask parent;

	ReloadTask(LoginTask parent) {
		this.parent = parent;
	}

	// Stored encoded and decoded when the class is loaded
	private static final String messageKey = decode("", 48);

	/**
	 * XORs each char with key ^ mask, where the mask cycles through seven values by index. For
	 * example, at index 8 the mask is 84, so with key 48 the char is XORed with 100.
	 */
	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 69;
				break;
			case 1:
				mask = 84;
				break;
			case 2:
				mask = 119;
				break;
			case 3:
				mask = 80;
				break;
			case 4:
				mask = 125;
				break;
			case 5:
				mask = 67;
				break;
			default:
				mask = 65;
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
			CancellableTask query = parent.owner.createHelpContext();

			// A null task means there is nothing to wait for, and a failure is only logged, so
			// onFinished still refreshes.
			if (query != null)
				query.awaitCompletion();
		} catch (Exception e) {
			AppLog.rootLog.debug(e, e);
		}

		return null;
	}

	// Set status message
	@Override
	public void onFinished() {
		parent.owner.getStatusBar().setStatus(
				com.cynedor.ui.MainWindow.settings.formatMessage(messageKey, 0));
		parent.owner.showSearchResults(
				MainFrame.getSearchForm(parent.owner).getMode(), false);
		parent.owner.reloadPage();
		parent.owner.setBusy(false);
	}
}
