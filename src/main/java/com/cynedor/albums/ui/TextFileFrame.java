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

	/** the folder of the listed files, as the file list last read it */
	private File folder;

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

	/** Remembers the folder whose files are listed, then lets the base decide. */
	@Override
	public boolean accept(File dir, String filename) {
		folder = dir;
		return super.accept(dir, filename);
	}

	/** @return the file chosen in the file list, or null when none is chosen */
	File getSelectedFile() {
		Object name = fileList.getSelectedItem();
		if (folder == null || name == null || name.toString().length() == 0)
			return null;
		return new File(folder, name.toString());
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
