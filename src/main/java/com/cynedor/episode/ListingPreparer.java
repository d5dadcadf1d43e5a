package com.cynedor.episode;

/**
 * Prepares the listing on the event thread before the window's query runs:
 * the listing panel is built for the search type of the form, and the status
 * line tells that the search runs.
 */
class ListingPreparer implements Runnable {
	final MainFrame owner;

	ListingPreparer(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showSearchResults(MainFrame.getSelection(owner).getMode(), true);
		owner.getStatusBar().setStatus("video.searching");
	}
}
