package com.cynedor.episode;

import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.CancellableTask;

import java.io.File;

/**
 * Opens the file chosen in the options window in the program that edits it, off the event thread.
 * The payload is a Boolean: true to edit.
 */
class EditModeTask extends CancellableTask {
	final VideoToolbarAction owner;

	EditModeTask(VideoToolbarAction owner) {
		this.owner = owner;
	}

	@Override
	public Object computeResult() {
		Object mode = getPayload();
		if (!(mode instanceof Boolean) || !((Boolean) mode).booleanValue())
			return null;
		File file = owner.getSelectedFile();
		if (file == null || !file.exists())
			return null;
		AppLog.rootLog.debug("edit " + file.getPath());
		BrowserLauncher.openFile(file.getPath());
		return file;
	}

	/**
	 * Ends the wait and shows the file again, as the editor may have changed it.
	 */
	@Override
	public void onFinished() {
		owner.setBusy(false);
		owner.refreshPreview();
	}
}
