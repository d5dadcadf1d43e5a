package com.cynedor.episode;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.TipOfTheDayDialog;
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
	final MainFrame owner;
	private static final String[] strings;

	// decodes the string table
	static {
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
		int flag = SqlHelper.getFlag();
		try {
			if (MainFrame.getDataPath(owner) != null) {
				try {
					AppLog.rootLog.debug(LaunchTask.strings[7] + MainFrame.readDataPath(owner));
					if (MainFrame.lookupDataPath(owner).startsWith("")) {
						try {
							if (MainFrame.fetchDataPath(owner).endsWith(""))
								// strip the enclosing characters
								MainFrame.setDataPath(owner, MainFrame.currentDataPath(owner).substring(1, MainFrame.peekDataPath(owner).length() - 1));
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
				File f = new File(MainFrame.savedDataPath(owner));
				AppLog.rootLog.debug(LaunchTask.strings[12] + f.getAbsolutePath());
				AppLog.rootLog.debug(LaunchTask.strings[16] + f.exists());
				try {
					load: {
						if (!f.exists()) {
							Dialogs.reportError(null, null, MainWindow.settings.formatMessage(LaunchTask.strings[5], new Object[] {MainFrame.activeDataPath(owner)}), MainWindow.settings.getString(LaunchTask.strings[3]));
							if (flag != 0)
								break load;
						}
						MainFrame.assignController(new SqlHelper(MainFrame.dataPathValue(owner), false));
						AppLog.rootLog.debug(LaunchTask.strings[13] + MainFrame.getController().getDescription());
					}
				}
				catch (Exception e) {
					throw passThrough(e);
				}
				if (flag == 0)
					MainFrame.installController(new SqlHelper());
			}
			else
				MainFrame.installController(new SqlHelper());
			try {
				if (MainFrame.currentController().isOpen() && MainFrame.activeController().getVersion() == 2.0) {
					MainFrame.getAudioSource(owner).setEnabled(false);
					MainFrame.findRow(MainFrame.loadedController().getCurrentRow());
					MainFrame.getAudioOutput(owner).setActive(MainWindow.settings.getBoolean(LaunchTask.strings[1], true));
				}
			}
			catch (Exception e) {
				throw passThrough(e);
			}
			try {
				if (!MainFrame.findController().isOpen()) {
					return null;
				}
				owner.resetSearch();
				owner.showSearchResults(52, true);
				if (!MainWindow.settings.getBoolean(LaunchTask.strings[10], true)) {
					return null;
				}
			}
			catch (Exception e) {
				throw passThrough(e);
			}

			SwingUtilities.invokeLater(uiUpdater);
			final CancellableTask fetchThread = owner.createHelpContext();
			try {
				if (fetchThread != null)
					// wait until the fetch completes
					fetchThread.awaitCompletion();
			}
			catch (Exception e) {
				throw passThrough(e);
			}
			MainFrame.getAudioInput(owner).finish();
		}
		catch (Exception e) {
			AppLog.rootLog.debug(e, e);
		}
		return null;
	}

	/**
	 * Runs in the EDT to show the main window once the application is loaded.
	 */
	@Override
	public void onFinished() {
		int zero = SqlHelper.getZero();
		owner.setBusy(true);
		if (MainFrame.resolveController().isOpen()) {
			owner.runSearch(MainFrame.controllerRef().getDefaultSearch());
			owner.applyState(MainFrame.controllerHandle().hasSavedState());
		}
		MainFrame.getAudioMixer(owner).setProgress(90, LaunchTask.strings[15]);
		MainFrame.setDefaultButton2(owner, new JButton());
		MainFrame.getDefaultButton(owner).setDefaultCapable(true);
		if (MainFrame.controllerOrNull().isOpen()) {
			if (MainWindow.settings.getBoolean(LaunchTask.strings[4], true)) {
				owner.showSearchResults(MainFrame.getSelection(owner).getListingType(), false);
				owner.refreshLayout();
				if (zero != 0)
					owner.getStatusBar().setStatus(LaunchTask.strings[11]);
			}
		}
		else
			owner.getStatusBar().setStatus(LaunchTask.strings[11]);
		owner.setVisible(true);
		MainFrame.getAudioLine(owner).setProgress(100, LaunchTask.strings[8]);
		MainFrame.getAudioPort(owner).close();
		owner.setBusy(false);
		// ask for registration if it is not already done
		if (!MainWindow.settings.isRegistered()) {
			final RegistrationDialog dialog = new RegistrationDialog(MainFrame.getParentFrame(owner));
			dialog.setVisible(true);
			if (dialog.isConfirmed()) {
				owner.markReady(true);
				return;
			}
		}

		if (!MainFrame.getControllerInstance().isOpen()) {
			owner.showStartPage();
			if (zero != 0)
				owner.showWelcome();
		}
		else 
			owner.showWelcome();
		// show tip of the day dialog on startup if enabled
		if (MainWindow.settings.getBoolean(LaunchTask.strings[6], true))
			new TipOfTheDayDialog(MainFrame.parentOf(owner)).setVisible(true);
		if (!MainWindow.settings.getBoolean(LaunchTask.strings[9], false)) {
			try {
				BrowserLauncher.openLocation(MainWindow.settings.getString(LaunchTask.strings[14]));
			}
			catch (IOException e) {
				// failure to open the page is ignored
			}
			MainWindow.settings.setBoolean(LaunchTask.strings[2], true);
		}
		if (MainFrame.getControllerCopy().getDefaultSearch() == 0 && MainWindow.settings.getBoolean(LaunchTask.strings[0], false))
			owner.applyState(true);
		if (MainFrame.getResultsPanel(owner) != null)
			MainFrame.resultsOf(owner).activate();
	}

	// returns the exception unchanged so that it can be rethrown
	private static Exception passThrough(Exception e) {
		return e;
	}
}
