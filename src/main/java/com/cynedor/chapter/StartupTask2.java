package com.cynedor.chapter;

import javax.swing.JButton;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.TipOfTheDayDialog;
import com.cynedor.ui2.ActionLoop;
import com.cynedor.ui2.RegistrationDialog;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

/**
 * Opens the session at startup and then shows the main window.
 */
class StartupTask2 extends com.cynedor.util.CancellableTask {
	final MainFrame window;
	
	final Runnable uiUpdate = new BackgroundTask(this);

	StartupTask2(MainFrame window) {
		this.window = window;
	}

	private static final String[] strings;

	// The strings are stored encoded and are decoded when the class is loaded
	static {
		String[] decoded = new String[17];
		int count = 0;
		String source = "";
		int length = source.length();
		char partLength = '\u000e';
		int key = 63;
		boolean lastSource = false;
		int position = -1;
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
			key = 5;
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
				mask = 25;
				break;
			case 1:
				mask = 8;
				break;
			case 2:
				mask = 120;
				break;
			case 3:
				mask = 127;
				break;
			case 4:
				mask = 100;
				break;
			case 5:
				mask = 1;
				break;
			default:
				mask = 67;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	@Override
	public Object computeResult() {
		Settings[] flags = com.cynedor.ui2.AppContext.getSettingsArray();
		try {
			//
			// Handle the startup file
			//
			if (MainFrame.getStartupFile(window) != null) {
				AppLog.rootLog.debug(strings[6] + MainFrame.getStartupFile(window));

				// Strip the enclosing characters
				if (MainFrame.getStartupFile(window).startsWith("")) {
					if (MainFrame.getStartupFile(window).endsWith(""))
						MainFrame.setStartupFile(window, MainFrame.getStartupFile(window).substring(1
								, MainFrame.getStartupFile(window).length() - 1));
				}

				// Check for existence
				java.io.File sessionFile = new java.io.File(
						MainFrame.getStartupFile(window));
				AppLog.rootLog.debug(strings[5] + sessionFile.getAbsolutePath());
				AppLog.rootLog.debug(strings[1] + sessionFile.exists());
				boolean useStartupFile = true;
				if (!sessionFile.exists()) {
					Object[] fmtargs = { MainFrame.getStartupFile(window) };
					Dialogs.reportError(null, null,
							com.cynedor.ui.MainWindow.settings.formatMessage(strings[10], fmtargs),
							com.cynedor.ui.MainWindow.settings.getString(strings[13]));
					useStartupFile = flags != null;
				}

				// using the startup file
				if (useStartupFile) {
					MainFrame.setDatabase(new BookDatabase(MainFrame.getStartupFile(window), false));
					AppLog.rootLog.debug(strings[7]
							+ MainFrame.getDatabase().getName());
				}
				// the default file after a missing one
				if (flags != null || MainFrame.getDatabase() == null)
					MainFrame.setDatabase(new BookDatabase());
			}

			// using the default file
			else
				MainFrame.setDatabase(new BookDatabase());

			if (MainFrame.getDatabase().getConnected())

			{
				if (MainFrame.getDatabase().getVersion() == 2.0) {
					MainFrame.getCatalogOption(window).setEnabled(false);
					window.getRowIndex(MainFrame.getDatabase().getCurrentRowIndex());
					MainFrame.getCatalogOption(window).setEnabled(com.cynedor.ui.MainWindow.settings
									.getBoolean(strings[2],
									true));
				}
			}
			if (MainFrame.getDatabase().getConnected())

			{
				window.resetSearch();
				window.showSearchResults(51, true);
				if (com.cynedor.ui.MainWindow.settings.getBoolean(strings[9], true)) {
					javax.swing.SwingUtilities.invokeLater(uiUpdate);
					CancellableTask query = window.createHelpContext();
					if (query != null)
						query.awaitCompletion();
					
					MainFrame.getProgressBar(window).finish();
				}
			}
		} catch (Exception e) {
			AppLog.rootLog.debug(e, e);
		}
		// complete
		return null;
	}

	@Override
	public void onFinished() {
		Settings[] flags = com.cynedor.ui2.AppContext.getSettingsArray();
		// a database that could not be opened counts as not connected
		final boolean connected = MainFrame.getDatabase() != null && MainFrame.getDatabase().getConnected();
		window.setBusy(true);

		if (connected) {
			window.setMode(com.cynedor.ui.MainWindow.settings.getInt(MainFrame.SEARCH_TYPE_KEY, 51));
			window.setSearchViewShown(com.cynedor.ui.MainWindow.settings.getBoolean(MainFrame.SEARCH_VIEW_KEY, true));
		}

		MainFrame.getProgressBar(window).setProgress(90,
				strings[8]);

		MainFrame.setDefaultButton(window, new JButton());
		MainFrame.getDefaultButton(window).setDefaultCapable(true);
		if (connected)

		{
			if (com.cynedor.ui.MainWindow.settings.getBoolean(strings[12], true)) {
				window.showSearchResults(
						MainFrame.getSearchForm(window).getMode(), false);
				window.reloadPage();
				if (flags != null)
					window.getStatusBar().setStatus(strings[16]);
			}
		} else {
			window.getStatusBar().setStatus(strings[16]);
		}

		// Set the state
		window.setVisible(true);
		MainFrame.getProgressBar(window).setProgress(100, strings[15]);
		MainFrame.getProgressBar(window).finish();
		window.setBusy(false);

		if (!com.cynedor.ui.MainWindow.settings.isRegistered()) {
			RegistrationDialog dlg = new RegistrationDialog(
					window.getFrame());
			dlg.setVisible(true);
			if (dlg.isConfirmed()) {
				window.setRegistered(true);
				return;
			}
		}

		if ( (!connected ) ) {
			window.showBrowseView();
			new ActionLoop(window);
			if (flags != null)
				window.showSearchView();
		} else window.showSearchView();

		if ( com.cynedor.ui.MainWindow.settings.getInt(MainFrame.SEARCH_TYPE_KEY, 51)==0
				&& com.cynedor.ui.MainWindow.settings.getBoolean(strings[14], false) )
			window.setSearchViewShown(true);

		if (com.cynedor.ui.MainWindow.settings.getBoolean(strings[0], true)) {
			TipOfTheDayDialog dialog = new TipOfTheDayDialog(window.getFrame());
			dialog.setVisible(true);
		}

		if (!com.cynedor.ui.MainWindow.settings.getBoolean( strings[11], false ) )
		{
			try
			{
				BrowserLauncher.openLocation( com.cynedor.ui.MainWindow.settings.getString( strings[3] ) );
			} catch ( java.io.IOException e ) {}
			com.cynedor.ui.MainWindow.settings.setBoolean(strings[4],true);
		}

		if (MainFrame.getResultsPanel(window) != null)
			MainFrame.getResultsPanel(window).requestFocus();
	}
}
