package com.cynedor.albums.ui;

import com.cynedor.ui2.OptionsDialog;
import com.cynedor.util.CancellableTask;

/**
 * Builds the export wizard of the music window off the event thread, then
 * shows it for the albums of the image panel.
 */
class CheckWorker extends CancellableTask {
	final LibraryWindow owner;
	private OptionsDialog dialog;

	CheckWorker(LibraryWindow owner) {
		this.owner = owner;
	}

	@Override
	public Object computeResult() {
		dialog = new OptionsDialog(owner, LibraryWindow.getImagePanel(owner));
		return null;
	}

	/** Runs on the event thread: ends the wait and shows the wizard. */
	@Override
	public void onFinished() {
		owner.setBusy(false);
		dialog.setVisible(true);
		dialog.dispose();
	}
}
