/*
 * Opens the application's database at startup and then brings up the main window. computeResult
 * opens the file named on the command line, if there is one, or else a default BookDatabase, and
 * resets the views once a connection exists. onFinished then restores the search mode, installs a
 * default button, completes the progress bar and shows the window. After that it may show the
 * registration dialog, the tip dialog and a browser page. Both phases test isOpen, so the
 * onFinished path depends on the connection made in computeResult.
 */
package com.cynedor.chapter;

import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.TipOfTheDayDialog;
import com.cynedor.ui2.ActionLoop;
import com.cynedor.ui2.RegistrationDialog;

import java.io.File;
import java.io.IOException;

import javax.swing.JButton;

class StartupTask extends CancellableTask {
	/**
	 * Runnable bound to this task
	 */
	final Runnable runner = new StartupRunnable(this);

	/**
	 * The component that initiated the task
	 */
	final MainWindow owner;

	/**
	 * Create a new StartupTask
	 * @param anOwner
	 */
	StartupTask(final MainWindow anOwner) {
		owner = anOwner;
	}

	/**
	 * Return a dummy result
	 * @return null
	 */
	@Override
	public Object computeResult() {
		// Always returns null. Exceptions are logged at debug level and swallowed, so a failure to
		// open the database leaves it unset or at the default.
		final Settings[] settings0 = com.cynedor.ui2.AppContext.getSettingsArray();
		try {
			// Stays true when no startup file was given, so the default database is opened. After
			// a startup file, it is true only when the settings array is non-null.
			boolean activate = true;
			// proceed only if a database is provided on the command line
			if(MainWindow.getStartupFile(owner) != null) {
				AppLog.rootLog.debug(strings[0] + MainWindow.getStartupFile(owner));
				if(MainWindow.getStartupFile(owner).startsWith("")) {
					if(MainWindow.getStartupFile(owner).endsWith("")) {
						// strip the enclosing characters
						final int start = 1;
						final int end = MainWindow.getStartupFile(owner).length() - 1;
						MainWindow.setStartupFile(owner, MainWindow.getStartupFile(owner).substring(start, end));
					}
				}
				final File src = new File(MainWindow.getStartupFile(owner));
				AppLog.rootLog.debug(strings[12] + src.getAbsolutePath());
				AppLog.rootLog.debug(strings[4] + src.exists());
				final boolean found = src.exists();
				// A missing file produces an error dialog whose message is formatted with the path
				// as its only argument. The path is still opened when the settings array is
				// non-null.
				if(!found) {
					Object[] arrobject = new Object[1];
					arrobject[0] = MainWindow.getStartupFile(owner);
					Dialogs.reportError(null, null, Settings.getInstance().formatMessage(strings[3], arrobject), Settings.getInstance().getString(strings[7]));
				}
				if (found || settings0 != null) {
					MainWindow.setDatabase(new BookDatabase(MainWindow.getStartupFile(owner), false));
					AppLog.rootLog.debug(strings[11] + MainWindow.getDatabase().getName());
				}
				activate = settings0 != null;
			}
			// the default file after a missing one
			if (activate || MainWindow.getDatabase() == null) {
				MainWindow.setDatabase(new BookDatabase());
			}
			// The views are reset only for a database that is both set and connected.
			if(isOpen()) {
				owner.resetViews();
			}
		} catch(Exception e) {
			AppLog.rootLog.debug(e,e);
		}
		// not used
		return null;
	}

	/** @return true if the database is open */
	private static boolean isOpen() {
		return MainWindow.getDatabase() != null && MainWindow.getDatabase().getConnected();
	}

	/**
	 * Show the result on completion
	 */
	@Override
	public void onFinished() {
		Settings[] settings0 = com.cynedor.ui2.AppContext.getSettingsArray();
		owner.setBusy(true);
		if(isOpen()) {
			// The mode and the search-view visibility are restored from settings only when a
			// database is connected.
			owner.setMode(Settings.getInstance().getInt(MainWindow.SEARCH_TYPE_KEY, 51));
			owner.setSearchViewShown(Settings.getInstance().getBoolean(MainWindow.SEARCH_VIEW_KEY, true));
		}
		// reset the progress bar
		MainWindow.getProgressBar(owner).setProgress(90, strings[10]);
		// A new default-capable button is installed on every startup.
		MainWindow.setDefaultButton(owner, new JButton());
		MainWindow.getDefaultButton(owner).setDefaultCapable(true);
		final boolean handled = isOpen();
		if(handled) {
			owner.showSearchResults(-1, false);
			owner.resetView();
		}
		if (!handled || settings0 != null) {
			owner.getStatusBar().setStatus(strings[1]);
		}
		// show the main window
		owner.setVisible(true);
		MainWindow.getProgressBar(owner).setProgress(100, strings[6]);
		MainWindow.getProgressBar(owner).finish();
		owner.setBusy(false);
		// When the user is unregistered and confirms the registration dialog, the window state
		// becomes visible and the method returns. That skips the view choice, the tip dialog and
		// the browser page.
		if(!Settings.getInstance().isRegistered()) {
			final RegistrationDialog d = new RegistrationDialog(owner);
			d.setVisible(true);
			if(d.isConfirmed()) {
				owner.setVisibleState(true);
				return;
			}
		}
		if (!MainWindow.checkFlag(owner, strings[13])) {
			owner.setVisibleState(true);
		}
		final boolean current = isOpen();
		// With no database open, the browse view is shown and an ActionLoop is built around the
		// window; the constructed object is not kept.
		if (!current) {
			owner.showBrowseView();
			new ActionLoop(owner);
		}
		if (current || settings0 != null) {
			owner.showSearchView();
		}
		// The tip dialog is shown unless its setting is explicitly false.
		if (Settings.getInstance().getBoolean(strings[2], true)) {
			new TipOfTheDayDialog(owner).setVisible(true);
		}
		// A location read from settings is opened in the browser and any IOException is ignored. A
		// boolean setting is then set to true.
		if (!Settings.getInstance().getBoolean(strings[5], false)) {
			try {
				BrowserLauncher.openLocation(Settings.getInstance().getString(strings[9]));
			} catch (IOException e) {
				// ignored
			}
			Settings.getInstance().setBoolean(strings[8], true);
		}
		if (MainWindow.getResultsPanel(owner) != null) {
			MainWindow.getResultsPanel(owner).requestFocus();
		}
	}

	/**
	 * Filled at class load from two packed segments, which are decoded with the keys 49 and 23.
	 */
	private static final String[] strings;

	static {
		String[] values = new String[14];
		int count = decode(values, 0, "", '\u001b', 49);
		decode(values, count, "", '\u001b', 23);
		strings = values;
	}

	/**
	 * Decodes the length-prefixed segments of a packed string into the target array,
	 * starting at the given index, and returns the next free index.
	 */
	private static int decode(String[] target, int index, String packed, int firstLength, int key) {
		// Uses the same segment scheme as ResultCollector.decode, but with this class's own mask
		// table and keys.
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
	 * Maps j % 7 to one of seven values, with slot 6 taking the default.
	 */
	private static int mask(int slot) {
		switch (slot) {
			case 0:
				return 19;
			case 1:
				return 70;
			case 2:
				return 13;
			case 3:
				return 65;
			case 4:
				return 54;
			case 5:
				return 107;
			default:
				return 73;
		}
	}
}
