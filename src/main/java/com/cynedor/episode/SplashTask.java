package com.cynedor.episode;

import com.cynedor.ui2.OptionsDialog;
import com.cynedor.util.CancellableTask;

/**
 * Worker that creates the options dialog in the background and shows it in the EDT.
 */
class SplashTask extends CancellableTask {
	final MainFrame owner;
	private OptionsDialog window;

	/**
	 * @param  parent the parent frame
	 */
	SplashTask(MainFrame parent) {
		owner = parent;
	}

	/**
	 * Creates the dialog outside the EDT.
	 */
	@Override
	public Object computeResult() {
		window = new OptionsDialog(MainFrame.getParentFrame(owner), MainFrame.getResultsPanel(owner));
		return null;
	}
	
	/**
	 * Runs in the EDT to show the dialog.
	 */
	@Override
	public void onFinished() {
		owner.setBusy(false);
		window.setVisible(true);
		window.dispose();
	}
}
