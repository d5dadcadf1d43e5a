package com.cynedor.albums.ui;

import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.SettingsFrame;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

/**
 * Builds the import wizard of the music window off the event thread and shows
 * it; when the wizard was finished, the albums are fetched again and the
 * image panel shows them.
 */
class SendWorker extends CancellableTask {
	final LibraryWindow owner;
	private SettingsFrame dialog;

	SendWorker(LibraryWindow owner) {
		this.owner = owner;
	}

	@Override
	public Object computeResult() {
		dialog = new SettingsFrame(owner, LibraryWindow.getImagePanel(owner));
		return null;
	}

	/** Runs on the event thread: shows the wizard and reloads after an import. */
	@Override
	public void onFinished() {
		owner.setBusy(false);
		AppContext.setDialogShowing(true);
		dialog.setVisible(true);
		AppContext.setDialogShowing(false);
		if (dialog.isReady()) {
			owner.setBusy(true);
			owner.getModel().reset();
			new Reload(owner).start();
		}
		dialog.dispose();
	}

	/** Fetches the albums again, then shows them. */
	static class Reload extends CancellableTask {
		final LibraryWindow owner;

		Reload(LibraryWindow owner) {
			this.owner = owner;
		}

		@Override
		public Object computeResult() {
			try {
				CancellableTask query = owner.createHelpContext();
				if (query != null)
					query.awaitCompletion();
			}
			catch (Exception e) {
				AppLog.rootLog.debug(e, e);
			}
			return null;
		}

		@Override
		public void onFinished() {
			owner.getStatusBar().setStatus("albums.imported");
			owner.showSearchResults(LibraryWindow.getSearchForm(owner).getMode(), false);
			owner.reloadPage();
			owner.setBusy(false);
		}
	}
}
