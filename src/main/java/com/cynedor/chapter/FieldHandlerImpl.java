package com.cynedor.chapter;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.ScriptBatchLoader;
import com.cynedor.ui2.SearchHost;
import com.cynedor.util.AppLog;

/**
 * The internet lookup of the book catalogue: a lookup script reads a web
 * page and leaves what it found in variables named like the book's columns
 * (title, author, publisher, place, release_year, barcode, category1,
 * spine, notes). The book found is added as a new book, or put into the
 * selected book, replacing its values or only filling its empty ones.
 */
public class FieldHandlerImpl extends ScriptBatchLoader {
    /** The columns a lookup script can fill. */
    static final String[] SCRIPT_FIELDS = { "title", "author", "publisher", "place", "release_year", "barcode",
            "category1", "spine", "notes" };

    /** What the last script run found: column name to text. */
    private final Hashtable found = new Hashtable();

    public FieldHandlerImpl(ProgressListener listener) {
        super(listener);
    }

    /** @return true when a catalogue is open that books can be added to */
    @Override
    public boolean isReady() {
        ReaderDatabase db = AppContext.getDatabase();
        return db != null && db.getAccessMode() == 0;
    }

    /** Takes the non-empty values the script left in the columns' variables. */
    @Override
    public void onScriptDone(PythonInterpreter interpreter) {
        found.clear();
        for (int i = 0; i < SCRIPT_FIELDS.length; i++) {
            PyObject value = interpreter.get(SCRIPT_FIELDS[i]);
            if (value == null || value == Py.None) {
                continue;
            }
            String text = value.toString().trim();
            if (text.length() > 0) {
                found.put(SCRIPT_FIELDS[i], text);
            }
        }
        AppLog.rootLog.debug("lookup found " + found);
    }

    /**
     * Adds the book found as a new book.
     * @return its key, or -1 when the script found no title or it could not be saved
     */
    @Override
    public long getResultId(PythonInterpreter interpreter) {
        if (!found.containsKey("title")) {
            return -1;
        }
        EditedBook book = new EditedBook();
        fill(book, found, true);
        return save(book) ? book.getRowKey() : -1;
    }

    /**
     * Puts what the script found into the book with this key, one of the
     * books selected in the window.
     * @param replace true to replace the book's values, false to fill only its empty ones
     */
    @Override
    public void applyResult(long resultId, PythonInterpreter interpreter, boolean replace) {
        MediaObject book = findSelected(resultId);
        if (book == null) {
            AppLog.rootLog.debug("lookup: book " + resultId + " is not selected");
            return;
        }
        EditedBook copy = EditedBook.copyOf(book);
        fill(copy, found, replace);
        save(copy);
    }

    /** Shows the book the lookup added or changed: the list is read again with it selected. */
    @Override
    public void onBatchStart(AppContext context, long resultId) {
        if (resultId == -1 || !(context instanceof MainFrame)) {
            return;
        }
        MainFrame frame = (MainFrame) context;
        frame.reloadPage();
        ResultsPanelImpl results = MainFrame.getResultsPanel(frame);
        if (results != null) {
            results.setSelectedKey(resultId, true);
        }
    }

    /**
     * Puts values into a book: all of them when replacing, else only into
     * the columns the book has no value for.
     */
    static void fill(EditedBook book, Hashtable values, boolean replace) {
        for (int i = 0; i < SCRIPT_FIELDS.length; i++) {
            Object value = values.get(SCRIPT_FIELDS[i]);
            if (value == null) {
                continue;
            }
            Object old = book.getColumnValue(SCRIPT_FIELDS[i]);
            if (replace || old == null || old.toString().trim().length() == 0) {
                book.put(SCRIPT_FIELDS[i], value);
            }
        }
    }

    // the selected book of the window with this key, or null
    private static MediaObject findSelected(long key) {
        AppContext frame = AppContext.getCurrent();
        SearchHost host = frame == null ? null : frame.getSelectedEntry();
        if (host == null) {
            return null;
        }
        Vector selected = host.getVectorFor(true);
        for (int i = 0; i < selected.size(); i++) {
            MediaObject item = (MediaObject) selected.elementAt(i);
            if (item.getRowKey() == key) {
                return item;
            }
        }
        return null;
    }

    private static boolean save(EditedBook book) {
        try {
            return ((BookDatabase) AppContext.getDatabase()).saveBook(book);
        } catch (SQLException e) {
            AppLog.rootLog.error(e, e);
            return false;
        }
    }
}
