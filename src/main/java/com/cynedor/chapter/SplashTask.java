/*
 * Builds the options dialog in computeResult, then onFinished clears the owner's busy flag, shows
 * the dialog and disposes it once setVisible returns.
 */
package com.cynedor.chapter;

/**
 * Shows the options dialog.
 */
class SplashTask extends com.cynedor.util.CancellableTask {
	final MainFrame owner;

	SplashTask(MainFrame owner) {
		this.owner = owner;
	}

	private com.cynedor.ui2.OptionsDialog splash;

	@Override
	public Object computeResult() {
		splash = new com.cynedor.ui2.OptionsDialog(
				owner.getFrame(), MainFrame.getResultsPanel(owner));
		return null;
	}

	@Override
	public void onFinished() {
		owner.setBusy(false);
		splash.setVisible(true);
		splash.dispose();
	}
}
