package com.cynedor.albums.ui;

/**
 * Reads the information of the library window again once the window is shown,
 * so that it tells what the database holds now.
 */
class PreferencesOpener implements Runnable {
	final LibraryWindow owner;

	PreferencesOpener(LibraryWindow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		LibraryPreferencesDialog dialog = LibraryWindow.getPreferencesDialog(owner);
		if (dialog != null)
			dialog.refresh();
	}
}
