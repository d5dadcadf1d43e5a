package com.cynedor.albums.ui;

import com.cynedor.help.HelpManager;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.CancellableTask;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * The text file window of the music library: the text files kept with the
 * library's data (report and label templates), one shown at a time. The edit
 * command opens the chosen file in the program that edits it.
 */
public class TextFileFrame extends com.cynedor.ui2.TextFileFrame {

	static final String HELP_TOPIC = "albums.textFiles";

	public TextFileFrame(LibraryWindow owner) {
		super(owner);
	}

	/**
	 * Opens the chosen file in its editor, off the event thread; the file is
	 * shown again when the editor was started.
	 */
	@Override
	public void setEditMode(boolean editMode) {
		if (!editMode)
			return;
		final File file = getSelectedFile();
		if (file == null || !file.exists())
			return;
		setBusy(true);
		new CancellableTask() {
			@Override
			public Object computeResult() {
				AppLog.rootLog.debug("edit " + file.getPath());
				BrowserLauncher.openFile(file.getPath());
				return file;
			}

			@Override
			public void onFinished() {
				setBusy(false);
				refreshPreview();
			}
		}.start();
	}

	/** The help button opens the window's help topic; other events go to the base. */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == helpButton) {
			HelpManager.launchTopic(this, HELP_TOPIC);
			return;
		}
		super.actionPerformed(event);
	}
}
