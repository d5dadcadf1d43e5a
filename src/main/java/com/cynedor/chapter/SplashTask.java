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
	public Object construct() {
		splash = new com.cynedor.ui2.OptionsDialog(
				MainFrame.getOptionsOwner(owner), MainFrame.getOptionsSource(owner));
		return null;
	}

	@Override
	public void finished() {
		owner.setBusy(false);
		splash.setVisible(true);
		splash.dispose();
	}
}
