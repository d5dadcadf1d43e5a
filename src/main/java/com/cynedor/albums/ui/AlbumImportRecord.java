package com.cynedor.albums.ui;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.ScriptBatchLoader;
import com.cynedor.ui2.SearchHost;
import com.cynedor.util.AppLog;

import java.sql.SQLException;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * The internet lookup of the music window: the lookup script fills the
 * variable "album" with the album it read from the page. The album is stored
 * as a new album, or into the album selected in the window: in place of its
 * values, or only where it has none.
 */
class AlbumImportRecord extends ScriptBatchLoader {

	/** the script variable that holds the album read */
	static final String ALBUM_VARIABLE = "album";

	/** the album that the script read, or null */
	private AlbumObject found;

	AlbumImportRecord(ProgressListener listener) {
		super(listener);
	}

	/**
	 * A lookup stores into the album selected in the window; with none
	 * selected the window asks whether to go on.
	 */
	@Override
	public boolean isReady() {
		return selection() != null;
	}

	// the window's selection when an album is selected, else null
	private static SearchHost selection() {
		AppContext frame = AppContext.getCurrent();
		SearchHost selection = frame == null ? null : frame.getSelectedEntry();
		return selection != null && selection.getSelectedRow() != -1 ? selection : null;
	}

	@Override
	public void onScriptDone(PythonInterpreter interpreter) {
		found = albumOf(interpreter.get(ALBUM_VARIABLE));
	}

	/** @return the album a script variable holds, or null */
	static AlbumObject albumOf(Object value) {
		if (value instanceof PyObject)
			value = ((PyObject) value).__tojava__(AlbumObject.class);
		return value instanceof AlbumObject ? (AlbumObject) value : null;
	}

	/**
	 * Stores the album read as a new album.
	 *
	 * @return its key; -1 when the script read none, -2 when it could not be stored
	 */
	@Override
	public long getResultId(PythonInterpreter interpreter) {
		if (found == null)
			return -1;
		AlbumDefinition.put(found, "id", null);
		return store(found);
	}

	/**
	 * Stores the album read into the album with the key: in place of its values
	 * (replace), or only into the fields the selected album leaves empty.
	 */
	@Override
	public void applyResult(long resultId, PythonInterpreter interpreter, boolean replace) {
		if (found == null)
			return;
		AlbumObject target = selectedAlbum(resultId);
		if (replace || target == null) {
			AlbumDefinition.put(found, "id", Long.valueOf(resultId));
			store(found);
			return;
		}
		AlbumDefinition.fillEmpty(target, found);
		store(target);
	}

	// the selected album with the key, or null
	private static AlbumObject selectedAlbum(long key) {
		SearchHost selection = selection();
		if (selection == null)
			return null;
		MediaObject item = selection.getItemAt(selection.getSelectedRow());
		return item instanceof AlbumObject && item.getRowKey() == key ? (AlbumObject) item : null;
	}

	private static long store(AlbumObject album) {
		try {
			((DbSession) AppContext.getDatabase()).updateAlbum(album);
			return album.getRowKey();
		}
		catch (SQLException e) {
			AppLog.rootLog.error(e, e);
			return -2;
		}
	}

	/** Shows the albums again with the album stored selected. */
	@Override
	public void onBatchStart(AppContext context, long resultId) {
		LibraryWindow window = (LibraryWindow) context;
		window.reloadPage();
		window.getRowIndex((int) resultId);
	}
}
