package com.cynedor.episode;

import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.SettingsFrame;
import com.cynedor.util.CancellableTask;

/**
 * Worker that shows the settings dialog and reloads the listing when it is accepted.
 */
class LoginTask extends CancellableTask {
	final MainFrame owner;
	private SettingsFrame dialog;

	/**
	 * @param  parent the parent frame on which operations will run
	 */
	LoginTask(MainFrame parent) {
		owner = parent;
	}
	
	/**
	 * Creates the dialog outside the EDT.
	 */
	@Override
	public Object computeResult() {
		dialog = new SettingsFrame(MainFrame.getParentFrame(owner), MainFrame.getResultsPanel(owner));
		return null;
	}
	
	/**
	 * Runs in the EDT to show the dialog.
	 */
	@Override
	public void onFinished() {
		owner.setBusy(false);
		AppContext.setDialogShowing(true);
		dialog.setVisible(true);
		AppContext.setDialogShowing(false);
		AppContext.getDatabase().update();
		if (dialog.isReady()) {
			owner.setBusy(true);
			MainFrame.getConfig(owner).reset();
			new PostLoginTask(this).start();
		}
		dialog.dispose();
	}
}
