package com.cynedor.episode;

/**
 * Shows on the splash screen that the start-up task is fetching the first listing.
 */
class UiUpdater implements Runnable {
	final LaunchTask owner;

	UiUpdater(LaunchTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		MainFrame.getAudio(owner.owner).setProgress(80, "Loading the videos");
	}
}
