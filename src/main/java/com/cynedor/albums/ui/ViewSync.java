package com.cynedor.albums.ui;

/**
 * Prepares the album images on the event thread before the window's query
 * runs: the image panel is built for the field the search form has chosen,
 * and the status line tells that the search runs.
 */
class ViewSync implements Runnable {
	final LibraryWindow owner;

	ViewSync(LibraryWindow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showSearchResults(LibraryWindow.getSearchForm(owner).getMode(), true);
		owner.getStatusBar().setStatus("albums.searching");
	}
}
