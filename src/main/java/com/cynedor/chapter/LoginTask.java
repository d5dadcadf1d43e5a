/*
 * Builds the settings frame in computeResult and shows it in onFinished. If the frame reports
 * ready, the model is reset and a ReloadTask is started with this task as its parent, and that
 * task reaches the owner through it.
 */
package com.cynedor.chapter;

/**
 * Shows the settings dialog and reloads the results when it is accepted.
 */
class LoginTask extends com.cynedor.util.CancellableTask {
	final MainFrame owner;

	LoginTask(MainFrame owner) {
		this.owner = owner;
	}

	private com.cynedor.ui2.SettingsFrame login;

	@Override
	public Object computeResult() {
		login = new com.cynedor.ui2.SettingsFrame(owner.getFrame(), MainFrame.getResultsPanel(owner));
		return null;
	}

	@Override
	public void onFinished() {
		owner.setBusy(false);
		com.cynedor.ui2.AppContext.setDialogShowing(true);
		login.setVisible(true);
		com.cynedor.ui2.AppContext.setDialogShowing(false);
		com.cynedor.ui2.AppContext.getDatabase().update();
		// The busy flag is set again only when a reload follows, and ReloadTask clears it when it
		// finishes.
		if (true == login.isReady()) {
			owner.setBusy(true);
			owner.getModel().reset();
			ReloadTask bkgrd = new ReloadTask( this ); 
			bkgrd.start();
		}
		login.dispose();
	}
}
