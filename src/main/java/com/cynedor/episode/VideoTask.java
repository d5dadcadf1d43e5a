package com.cynedor.episode;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ScriptBatchLoader;
import com.cynedor.ui2.SearchHost;
import com.cynedor.util.AppLog;

import java.sql.SQLException;

import org.python.util.PythonInterpreter;

/**
 * The internet lookup of the video window: the lookup script fills the
 * variable "video" with the video it read from the page, and the video is
 * stored as a new video or into the one selected in the window.
 */
class VideoTask extends ScriptBatchLoader {

	/** the script variable that holds the video read */
	static final String VIDEO_VARIABLE = "video";

	/** the video that the script read, or null */
	private VideoObject found;

	VideoTask(ProgressListener listener) {
		super(listener);
	}

	/**
	 * A lookup stores into the video selected in the window; with none
	 * selected the window asks whether to go on.
	 */
	@Override
	public boolean isReady() {
		AppContext frame = AppContext.getCurrent();
		SearchHost selection = frame == null ? null : frame.getSelectedEntry();
		return selection != null && selection.getSelectedRow() != -1;
	}

	@Override
	public void onScriptDone(PythonInterpreter interpreter) {
		found = videoOf(interpreter.get(VIDEO_VARIABLE));
	}

	/** @return the video a script variable holds, or null */
	static VideoObject videoOf(Object value) {
		if (value instanceof org.python.core.PyObject)
			value = ((org.python.core.PyObject) value).__tojava__(VideoObject.class);
		return value instanceof VideoObject ? (VideoObject) value : null;
	}

	/**
	 * Stores the video read as a new video.
	 *
	 * @return its key; -1 when the script read none, -2 when it could not be stored
	 */
	@Override
	public long getResultId(PythonInterpreter interpreter) {
		if (found == null)
			return -1;
		return store(-1);
	}

	/** Stores the video read as the selected video with the key (a video is replaced whole). */
	@Override
	public void applyResult(long resultId, PythonInterpreter interpreter, boolean replace) {
		if (found == null)
			return;
		store(resultId);
	}

	private long store(long key) {
		try {
			return ((SqlHelper) AppContext.getDatabase()).saveVideo(key, found);
		}
		catch (SQLException e) {
			AppLog.rootLog.error(e, e);
			return -2;
		}
	}

	/** Shows the listing again with the video stored selected. */
	@Override
	public void onBatchStart(AppContext context, long resultId) {
		MainFrame frame = (MainFrame) context;
		frame.reloadPage();
		frame.getRowIndex((int) resultId);
	}
}
