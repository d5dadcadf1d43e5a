package com.cynedor.albums.ui;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.TipOfTheDayDialog;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ActionLoop;
import com.cynedor.ui2.RegistrationDialog;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.io.File;

import javax.swing.JButton;

/**
 * The start-up work of the music window: opens the database named on the
 * command line (or the default one), fetches the first albums off the event
 * thread, then shows the window, the registration reminder and the tip of
 * the day.
 */
class FrameBuilder extends CancellableTask {
	/** true to fetch and show the albums at start-up */
	static final String KEY_LOAD_ON_START = "albums.loadOnStart";
	/** true to show the tip of the day at start-up */
	static final String KEY_SHOW_TIPS = "albums.showTips";

	final LibraryWindow owner;

	FrameBuilder(LibraryWindow owner) {
		this.owner = owner;
	}

	/** @return the path without the quotes that enclose it, if both are there */
	static String unquote(String path) {
		if (path != null && path.length() >= 2 && path.startsWith("\"") && path.endsWith("\""))
			return path.substring(1, path.length() - 1);
		return path;
	}

	@Override
	public Object computeResult() {
		Settings settings = Settings.getInstance();
		try {
			String path = unquote(LibraryWindow.getFilePath(owner));
			LibraryWindow.setFilePath(owner, path);
			if (path != null) {
				File file = new File(path);
				AppLog.rootLog.debug("album database " + file.getAbsolutePath() + " exists " + file.exists());
				if (file.exists()) {
					AppContext.setDatabase(new DbSession(path, false));
				}
				else {
					Dialogs.reportError(null, null,
							settings.formatMessage("albums.start.missing", new Object[] { path }),
							settings.getString("albums.start.title"));
				}
			}
			// the default database when none was named or it could not be found
			if (AppContext.getDatabase() == null)
				AppContext.setDatabase(new DbSession());
			if (!AppContext.getDatabase().getConnected())
				return null;
			owner.resetSearch();
			owner.showSearchResults(51, true);
			if (!settings.getBoolean(KEY_LOAD_ON_START, true))
				return null;
			CancellableTask query = owner.createHelpContext();
			if (query != null)
				query.awaitCompletion();
		}
		catch (Exception e) {
			AppLog.rootLog.debug(e, e);
		}
		return null;
	}

	/** Runs on the event thread: shows the window once the library is loaded. */
	@Override
	public void onFinished() {
		Settings settings = Settings.getInstance();
		boolean connected = AppContext.getDatabase() != null && AppContext.getDatabase().getConnected();
		owner.setBusy(true);
		LibraryWindow.getSplashScreen(owner).setProgress(90, settings.getString("albums.start.window"));
		JButton defaultButton = new JButton();
		defaultButton.setDefaultCapable(true);
		LibraryWindow.setDefaultButton(owner, defaultButton);
		if (connected) {
			if (settings.getBoolean(KEY_LOAD_ON_START, true))
				owner.showSearchResults(LibraryWindow.getSearchForm(owner).getMode(), false);
			else
				owner.showBrowsePanel(false);
			owner.getStatusBar().setStatus("albums.start.ready");
		}
		else {
			owner.getStatusBar().setStatus("albums.start.closed");
		}
		owner.setVisible(true);
		LibraryWindow.getSplashScreen(owner).setProgress(100, settings.getString("albums.start.done"));
		LibraryWindow.getSplashScreen(owner).finish();
		owner.setBusy(false);
		// no library could be opened: ask what to open
		if (!connected)
			new ActionLoop(owner);
		// the registration reminder while the program is not registered
		if (!settings.isRegistered()) {
			RegistrationDialog dialog = new RegistrationDialog(owner);
			dialog.setVisible(true);
			if (dialog.isConfirmed())
				return;
		}
		if (settings.getBoolean(KEY_SHOW_TIPS, true))
			new TipOfTheDayDialog(owner).setVisible(true);
	}
}
