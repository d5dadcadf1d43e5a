/*
 * Performs the startup load for a MainFrame and then prepares and shows it. computeResult opens
 * the database named by the frame's data path (or a default SqlHelper) and stores it in
 * AppContext. When connected, it sets up the repository and initial search results, and unless a
 * setting disables it, it queues uiUpdater and waits for the fetch task from createHelpContext.
 * onFinished restores the search mode and view from MainWindow.settings, steps the progress object
 * to 90 and 100, and shows the frame. After that come optional dialogs and follow-up steps. Both
 * methods rely on the shared AppContext database and settings, and onFinished expects that
 * computeResult has already set a database.
 */
package com.cynedor.episode;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.TipOfTheDayDialog;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ActionLoop;
import com.cynedor.ui2.RegistrationDialog;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.CancellableTask;

import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Worker that performs the initial program load and then prepares the main window.
 */
class LaunchTask extends CancellableTask {
	/** updates the auxiliary ui once the initial fetch has been started */
	final Runnable uiUpdater = new UiUpdater(this);
	/**
	 * Frame on which every load and display step acts.
	 */
	final MainFrame owner;
	/**
	 * Filled once by the static block; its 17 slots are used as log prefixes, settings keys,
	 * progress labels and status text.
	 */
	private static final String[] strings;

	// decodes the string table
	static {
		// 17 slots, filled in order; count is the next free slot.
		String[] table = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0010';
		int offset = -1;
		outer: while (true) {
			int key = 124;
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
							// Mode -1 fills slots from the first source; after it is exhausted the
							// second source is decoded with key 9 in mode 0, whose branch
							// publishes the table.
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
							key = 9;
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
						// Each character becomes ch ^ key ^ mask, with the mask chosen by position
						// modulo 7; for example, position 8 gives 8 % 7 = 1, so mask 110.
						switch (index % 7) {
							case 0:
								mask = 54;
								break;
							case 1:
								mask = 110;
								break;
							case 2:
								mask = 87;
								break;
							case 3:
								mask = 127;
								break;
							case 4:
								mask = 126;
								break;
							case 5:
								mask = 103;
								break;
							default:
								mask = 82;
								break;
						}
						out[slot] = (char) (ch ^ (xorKey ^ mask));
						index++;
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
	 * Construct a worker for performing tasks after program initialization.
	 * 
	 * @param  parent the parent frame in which actions will be performed
	 */
	LaunchTask(MainFrame parent) {
		owner = parent;
	}

	/**
	 * Perform the initial program load. 
	 * This is accomplished by installing the persistence controller and having it fetch the initial 
	 * result set. 
	 */
	@Override
	public Object computeResult() {
		// Opaque flag from SqlHelper that decides whether the labelled block exits early.
		int flag = SqlHelper.initialFlag();
		try {
			if (MainFrame.getDataPath(owner) != null) {
				try {
					AppLog.rootLog.debug(LaunchTask.strings[7] + MainFrame.getDataPath(owner));
					if (MainFrame.getDataPath(owner).startsWith("")) {
						try {
							if (MainFrame.getDataPath(owner).endsWith(""))
								// strip the enclosing characters
								MainFrame.setDataPath(owner, MainFrame.getDataPath(owner).substring(1, MainFrame.getDataPath(owner).length() - 1));
						}
						catch (Exception e) {
							throw passThrough(e);
						}
					}
				}
				catch (Exception e) {
					throw passThrough(e);
				}
				
				// load the database
				File f = new File(MainFrame.getDataPath(owner));
				// Logs the resolved absolute path and whether it exists, before any opening is
				// attempted.
				AppLog.rootLog.debug(LaunchTask.strings[12] + f.getAbsolutePath());
				AppLog.rootLog.debug(LaunchTask.strings[16] + f.exists());
				try {
					load: {
						// A missing file is reported with the path formatted into the message;
						// with flag nonzero, opening it is skipped.
						if (!f.exists()) {
							Dialogs.reportError(null, null, MainWindow.settings.formatMessage(LaunchTask.strings[5], new Object[] {MainFrame.getDataPath(owner)}), MainWindow.settings.getString(LaunchTask.strings[3]));
							if (flag != 0)
								break load;
						}
						AppContext.setDatabase(new SqlHelper(MainFrame.getDataPath(owner), false));
						AppLog.rootLog.debug(LaunchTask.strings[13] + AppContext.getDatabase().getName());
					}
				}
				catch (Exception e) {
					throw passThrough(e);
				}
				// the default file after a missing one
				if (flag == 0 || AppContext.getDatabase() == null)
					AppContext.setDatabase(new SqlHelper());
			}
			else
				AppContext.setDatabase(new SqlHelper());
			try {
				// The repository is disabled around getRowIndex and then re-enabled according to a
				// setting (default true), only for a connected database whose version equals 2.0
				// exactly.
				if (AppContext.getDatabase().getConnected() && AppContext.getDatabase().getVersion() == 2.0) {
					MainFrame.getRepository(owner).setEnabled(false);
					owner.getRowIndex(AppContext.getDatabase().getCurrentRowIndex());
					MainFrame.getRepository(owner).setEnabled(MainWindow.settings.getBoolean(LaunchTask.strings[1], true));
				}
			}
			catch (Exception e) {
				throw passThrough(e);
			}
			try {
				// Without a connection, search and fetch are skipped; onFinished then shows the
				// browse view.
				if (!AppContext.getDatabase().getConnected()) {
					return null;
				}
				owner.resetSearch();
				// 52 is also the default search type that onFinished reads back.
				owner.showSearchResults(52, true);
				// When this setting is off, the method returns before uiUpdater, the fetch and the
				// audio finish.
				if (!MainWindow.settings.getBoolean(LaunchTask.strings[10], true)) {
					return null;
				}
			}
			catch (Exception e) {
				throw passThrough(e);
			}

			// Queued before the wait below, so it can run while this thread is blocked on the
			// fetch.
			SwingUtilities.invokeLater(uiUpdater);
			// A null fetch task skips the wait.
			final CancellableTask fetchThread = owner.createHelpContext();
			try {
				if (fetchThread != null)
					// wait until the fetch completes
					fetchThread.awaitCompletion();
			}
			catch (Exception e) {
				throw passThrough(e);
			}
			MainFrame.getAudio(owner).finish();
		}
		catch (Exception e) {
			// Failures are only logged, so this method always returns null.
			AppLog.rootLog.debug(e, e);
		}
		return null;
	}

	/**
	 * Runs in the EDT to show the main window once the application is loaded.
	 */
	@Override
	public void onFinished() {
		// State value that later decides whether the status is set and whether the search view
		// follows the browse view.
		int zero = SqlHelper.getState();
		owner.setBusy(true);
		if (AppContext.getDatabase().getConnected()) {
			owner.setMode(MainWindow.settings.getInt(MainFrame.SEARCH_TYPE_KEY, 52));
			owner.setSearchViewShown(MainWindow.settings.getBoolean(MainFrame.SEARCH_VIEW_KEY, true));
		}
		// Progress is moved to 90 before the frame is shown and to 100 after it is shown.
		MainFrame.getAudio(owner).setProgress(90, LaunchTask.strings[15]);
		// A new default-capable button is installed on the frame.
		MainFrame.setDefaultButton2(owner, new JButton());
		MainFrame.getDefaultButton(owner).setDefaultCapable(true);
		if (AppContext.getDatabase().getConnected()) {
			// When this setting is on (default true), the stored search mode is re-applied and the
			// page reloaded.
			if (MainWindow.settings.getBoolean(LaunchTask.strings[4], true)) {
				owner.showSearchResults(MainFrame.getSelection(owner).getMode(), false);
				owner.reloadPage();
				if (zero != 0)
					owner.getStatusBar().setStatus(LaunchTask.strings[11]);
			}
		}
		else
			owner.getStatusBar().setStatus(LaunchTask.strings[11]);
		owner.setVisible(true);
		MainFrame.getAudio(owner).setProgress(100, LaunchTask.strings[8]);
		MainFrame.getAudio(owner).finish();
		owner.setBusy(false);
		// ask for registration if it is not already done
		if (!MainWindow.settings.isRegistered()) {
			final RegistrationDialog dialog = new RegistrationDialog(MainFrame.getParentFrame(owner));
			dialog.setVisible(true);
			// A confirmed registration returns here, skipping the view choice, the tip dialog, the
			// location step and results panel activation.
			if (dialog.isConfirmed()) {
				owner.setRegistered(true);
				return;
			}
		}

		// A disconnected database gets the browse view and a new ActionLoop on the frame.
		if (!AppContext.getDatabase().getConnected()) {
			owner.showBrowseView();
			new ActionLoop(owner);
			if (zero != 0)
				owner.showSearchView();
		}
		else 
			owner.showSearchView();
		// show tip of the day dialog on startup if enabled
		if (MainWindow.settings.getBoolean(LaunchTask.strings[6], true))
			new TipOfTheDayDialog(MainFrame.getParentFrame(owner)).setVisible(true);
		// While setting 9 is false, the location held in setting 14 is opened and setting 2 is set
		// to true.
		if (!MainWindow.settings.getBoolean(LaunchTask.strings[9], false)) {
			try {
				BrowserLauncher.openLocation(MainWindow.settings.getString(LaunchTask.strings[14]));
			}
			catch (IOException e) {
				// failure to open the page is ignored
			}
			MainWindow.settings.setBoolean(LaunchTask.strings[2], true);
		}
		// Search type 0 with this setting on forces the search view to be shown.
		if (MainWindow.settings.getInt(MainFrame.SEARCH_TYPE_KEY, 52) == 0 && MainWindow.settings.getBoolean(LaunchTask.strings[0], false))
			owner.setSearchViewShown(true);
		// A missing results panel is skipped.
		if (MainFrame.getResultsPanel(owner) != null)
			MainFrame.getResultsPanel(owner).activate();
	}

	// returns the exception unchanged so that it can be rethrown
	private static Exception passThrough(Exception e) {
		return e;
	}
}
