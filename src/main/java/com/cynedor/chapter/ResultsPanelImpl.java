package com.cynedor.chapter;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.cynedor.action.ActionRequest;
import com.cynedor.history.HistoryEntry;
import com.cynedor.history.NavigationHistory;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.CitationAction;
import com.cynedor.ui2.CopyAction;
import com.cynedor.ui2.ImagePanel;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.MediaTreePanel;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.ui2.ResultsPanelInterface;
import com.cynedor.ui2.SearchHost;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.StringUtil;

/**
 * The results list of the book catalogue: the books that the last search
 * found, shown by the search document (SearchState) as a sortable table or
 * as a tree, or as a radial tree. A search runs in the background and fills
 * the list when it is done; a new search starts the window's history anew,
 * and back and forward go through its steps. The selected books are what the
 * window's commands (citations, loans, information) act on; the export
 * writes the listed books and their images.
 */
public class ResultsPanelImpl extends ImagePanel implements ResultsPanelInterface, ResultSelection {
    /** The command of the frame that selects every row. */
    static final String CMD_SELECT_ALL = AppContext.CMD_SELECT_ALL;
    /** The commands of the view menu: back and forward through the searches, table or tree, radial tree. */
    static final String CMD_BACK = "back";
    static final String CMD_FORWARD = "forward";
    static final String CMD_ROTATE = "viewMode";
    static final String CMD_RADIAL = "radialTree";

    private final MainFrame frame;
    private final SearchFormImpl searchForm;
    /** The search document that searches, keeps the books found and shows them. */
    private final SearchState state;
    /** The radial tree of the books listed while it is shown in place of the document, else null. */
    private MediaTreePanel radial;
    /** The criteria of the last search, null before the first. */
    private String lastSearch;
    /** The search running, if any. */
    private CancellableTask task;
    /** The book to select once the running search is done, -1 for none. */
    private long pendingKey = -1;

    private final ListSelectionListener selectionListener = new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            if (pendingKey != -1 && (task == null || !task.isRunning())) {
                long key = pendingKey;
                pendingKey = -1;
                setSelectedKey(key, true);
                return;
            }
            showSummary();
            ResultsPanelImpl.this.frame.updateCitationMenu();
        }
    };

    public ResultsPanelImpl(MainFrame frame, SearchFormImpl searchForm) {
        super(frame, searchForm);
        setLayout(new BorderLayout());
        this.frame = frame;
        this.searchForm = searchForm;
        this.form = searchForm;
        // registered before the views that the document builds, so the list's commands come first
        frame.addGlassPaneListener(this);
        state = new SearchState(frame, searchForm, null);
        add(state, BorderLayout.CENTER);
        listen();
    }

    // follows the selection of the document's table (built again when the view changes)
    private void listen() {
        SearchState.getTable(state).getSelectionModel().removeListSelectionListener(selectionListener);
        SearchState.getTable(state).getSelectionModel().addListSelectionListener(selectionListener);
    }

    /** @return the view that shows the books: the radial tree, or the document's table or tree */
    private SearchHost view() {
        return radial != null ? radial : state.getHost();
    }

    /** @return the books found, in the order found */
    private Vector rows() {
        Vector rows = SearchState.getResults(state);
        return rows == null ? new Vector() : rows;
    }

    // ------------------------------------------------------------ searching

    /**
     * Searches the catalogue for what the search form holds (every book when
     * the text is blank) and fills the list when done.
     * @param text  the text entered
     * @param force true to search without reporting that nothing was found
     * @return the task that runs the search
     */
    public CancellableTask search(String text, boolean force) {
        if (radial != null) {
            toggleRadial();
        }
        String criteria = StringUtil.isBlank(text) || searchForm == null ? "" : searchForm.buildQuery();
        lastSearch = criteria;
        task = state.search(criteria, force);
        return task;
    }

    /** Shows the summary of the first selected book in the status bar. */
    private void showSummary() {
        int row = getSelectedRow();
        if (row == -1) {
            return;
        }
        frame.getStatusBar().setStatus(CitationAction.summarize(getItem(row),
                CopyAction.splitFields(settings.getString(CitationAction.KEY_SUMMARY_FIELDS, null)),
                CitationAction.getSeparator(settings.getString(CitationAction.KEY_SUMMARY_SEPARATOR, null))));
    }

    /** Shows the list again: forced, the last search runs again; else the view is only redrawn. */
    public void refresh(boolean force) {
        if (!force) {
            updateView();
            return;
        }
        if (lastSearch != null) {
            if (radial != null) {
                toggleRadial();
            }
            task = state.search(lastSearch, true);
        }
    }

    /** @return the list's row of a table row, -1 if there is no such row */
    public int convertIndex(int tableRow) {
        if (tableRow < 0 || tableRow >= SearchState.getTable(state).getRowCount()) {
            return -1;
        }
        return SearchState.getTable(state).getSortOrder(tableRow);
    }

    /** The list can be left unless an edit of its grid can't be ended. */
    public boolean canClose() {
        return view().isEditable();
    }

    /** Keeps the layout and leaves the window. */
    public void close() {
        state.saveState();
        state.onDetach();
        frame.removeGlassPaneListener(this);
        if (radial != null) {
            frame.removeGlassPaneListener(radial);
            radial.releaseGlassPane();
        }
        frame.removeGlassPaneListener(state.getHost());
    }

    // shows the books as a radial tree in place of the document, or the document again
    private void toggleRadial() {
        if (radial == null) {
            radial = new MediaTreePanel(frame, this, new BookTreeModel(rows()), new BrowsePanel(frame));
            remove(state);
            add(radial, BorderLayout.CENTER);
        } else {
            frame.removeGlassPaneListener(radial);
            radial.releaseGlassPane();
            remove(radial);
            radial = null;
            add(state, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    /** Exports the images of the books in the view shown. */
    @Override
    public void exportImages(String directory, ProgressListener progressListener) {
        host = view();
        itemCount = host.getRowCount();
        super.exportImages(directory, progressListener);
    }

    // ------------------------------------------------------------ ImagePanel

    /** @return the size in bytes of an image (0 to 3, as the export numbers them) of the first selected book */
    @Override
    public int getItemImageSize(int imageIndex) {
        int row = getSelectedRow();
        if (row == -1) {
            return 0;
        }
        MediaObject item = getItem(row);
        byte[] data = imageIndex == 0 ? item.getImage1Data(false) : imageIndex == 1 ? item.getImage2Data(false)
                : imageIndex == 2 ? item.getLargeImage1Data(false) : item.getLargeImage2Data(false);
        return data == null ? 0 : data.length;
    }

    @Override
    protected CancellableTask createResource(String query, boolean append) {
        task = state.search(query, append);
        return task;
    }

    @Override
    public String getTitle() {
        return frame.getTitle();
    }

    @Override
    public String getSubtitle() {
        return settings.formatMessage("results.count", new Object[] { Integer.valueOf(rows().size()) });
    }

    /** Enables the citation menu for the selection. */
    @Override
    public void updateState() {
        frame.updateCitationMenu();
    }

    // ------------------------------------------------------------ Controller

    /** Shows the books of a history entry. */
    @Override
    public void navigate(HistoryEntry entry) {
        if (radial != null) {
            toggleRadial();
        }
        state.navigate(entry);
    }

    /** @return the number of books selected (the printers' count; the books listed are getRowCount) */
    @Override
    public int getCount() {
        return getSelectedRows().length;
    }

    // ------------------------------------------------------------ ViewController

    /** @return the smallest catalogue number of the books listed (0 if none) */
    @Override
    public int getMin() {
        int min = Integer.MAX_VALUE;
        Vector rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            int number = ((MediaObject) rows.elementAt(i)).getUserNumber();
            if (number >= 0) {
                min = Math.min(min, number);
            }
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    /** @return the largest catalogue number of the books listed (0 if none) */
    @Override
    public int getMax() {
        int max = 0;
        Vector rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            max = Math.max(max, ((MediaObject) rows.elementAt(i)).getUserNumber());
        }
        return max;
    }

    /** @return the number of books in the catalogue */
    @Override
    public int getTotal() {
        ReaderDatabase db = AppContext.getDatabase();
        return db == null ? 0 : db.countRecords(db.getTableName());
    }

    // ------------------------------------------------------------ ResultSelection

    @Override
    public ResultSelection getSelection() {
        return this;
    }

    @Override
    public boolean hasSelection() {
        return getSelectedRows().length > 0;
    }

    /** @return the view's row of the first selected book, -1 if none */
    @Override
    public int getSelectedRow() {
        int[] rows = getSelectedRows();
        return rows.length == 0 ? -1 : rows[0];
    }

    @Override
    public int[] getSelectedRows() {
        return view().getSelectedIds();
    }

    @Override
    public MediaObject getItem(int row) {
        return view().getItemAt(row);
    }

    // ------------------------------------------------------------ SearchHost

    @Override
    public long getSelectedKey() {
        int row = getSelectedRow();
        return row == -1 ? -1 : getItem(row).getRowKey();
    }

    /**
     * Selects the book with this key; while a search runs, once it is done.
     * @param scroll true to scroll the row into view
     */
    @Override
    public void setSelectedKey(long key, boolean scroll) {
        if (task != null && task.isRunning()) {
            pendingKey = key;
            return;
        }
        Vector rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (((MediaObject) rows.elementAt(i)).getRowKey() == key) {
                view().setSelectedKey(key, scroll);
                return;
            }
        }
    }

    /** @return the view's rows of the selected books */
    @Override
    public int[] getSelectedIds() {
        return getSelectedRows();
    }

    /** @return the number of rows the view lists */
    @Override
    public int getRowCount() {
        return view().getRowCount();
    }

    @Override
    public MediaObject getItemAt(int index) {
        return getItem(index);
    }

    @Override
    public Vector getItems() {
        return rows();
    }

    @Override
    public Vector getResults() {
        return getVectorFor(true);
    }

    /** @return the selected books (selectedOnly) or all books */
    @Override
    public Vector getVectorFor(boolean selectedOnly) {
        if (!selectedOnly) {
            return new Vector(rows());
        }
        Vector selected = new Vector();
        int[] rowsSelected = getSelectedRows();
        for (int i = 0; i < rowsSelected.length; i++) {
            selected.addElement(getItem(rowsSelected[i]));
        }
        return selected;
    }

    /** @return the keys of the selected books, as text */
    @Override
    public Vector getRecords() {
        Vector keys = new Vector();
        int[] selected = getSelectedRows();
        for (int i = 0; i < selected.length; i++) {
            keys.addElement(getItem(selected[i]).getRowKeyStr());
        }
        return keys;
    }

    /** @return the columns of the document's table or tree, which a print lists (the radial tree has none) */
    @Override
    public String[] getNames() {
        return state.getHost().getNames();
    }

    @Override
    public String[] getLabels() {
        return state.getHost().getLabels();
    }

    /** @return the column widths of the document's table or tree, in the order of getNames */
    @Override
    public int[] getIds() {
        return state.getHost().getIds();
    }

    @Override
    public void resetView() {
        view().resetView();
    }

    @Override
    public void updateView() {
        view().updateView();
    }

    @Override
    public String getLayoutKey() {
        return view().getLayoutKey();
    }

    @Override
    public void setLayoutKey(String key) {
        view().setLayoutKey(key);
    }

    @Override
    public void saveLayout() {
        view().saveLayout();
    }

    @Override
    public void restoreLayout() {
        view().restoreLayout();
    }

    @Override
    public boolean isEditable() {
        return view().isEditable();
    }

    @Override
    public void commitEdit() {
        view().commitEdit();
    }

    @Override
    public boolean isContentValid() {
        return view().isContentValid();
    }

    @Override
    public void clearFields() {
        view().clearFields();
    }

    @Override
    public boolean isDirty() {
        return view().isDirty();
    }

    @Override
    public void loadDefaults() {
        view().loadDefaults();
    }

    @Override
    public boolean isSearchable() {
        return searchForm != null;
    }

    /** Gives the focus to the view. */
    @Override
    public void requestFocus() {
        view().requestFocus();
    }

    @Override
    public void clearSelection() {
        SearchState.getTable(state).clearSelection();
    }

    @Override
    public boolean isEmpty() {
        return rows().isEmpty();
    }

    @Override
    public void refreshView() {
        updateView();
    }

    // ------------------------------------------------------------ GlassPaneListener

    /** Back and forward follow the history; the views and select all are enabled while the list is shown. */
    @Override
    public boolean updateState(ActionRequest request) {
        String command = request.getCommand();
        if (!isShowing()) {
            return false;
        }
        if (CMD_BACK.equals(command)) {
            request.setEnabled(frame.getModel().hasPrevious());
        } else if (CMD_FORWARD.equals(command)) {
            request.setEnabled(frame.getModel().hasNext());
        } else if (CMD_ROTATE.equals(command) || CMD_RADIAL.equals(command)) {
            request.setEnabled(true);
        } else if (CMD_SELECT_ALL.equals(command) && radial == null) {
            request.setEnabled(!rows().isEmpty());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Goes back or forward through the searches, turns to the other view,
     * selects every row; and after a change the window made to the listed
     * books (the flagged follow-up of a loan), reads the list again.
     */
    @Override
    public boolean handleAction(ActionRequest request) {
        if (request.getSource() == frame && request.isFlagged()) {
            refresh(true);
            return true;
        }
        String command = request.getCommand();
        if (!isShowing()) {
            return false;
        }
        if (CMD_BACK.equals(command) || CMD_FORWARD.equals(command)) {
            // the view keeps its place in the entry it leaves
            view().resetView();
            NavigationHistory history = frame.getModel();
            navigate((HistoryEntry) (CMD_BACK.equals(command) ? history.previous() : history.next()));
        } else if (CMD_ROTATE.equals(command)) {
            if (radial != null) {
                toggleRadial();
            }
            state.rotate();
            listen();
        } else if (CMD_RADIAL.equals(command)) {
            toggleRadial();
        } else if (CMD_SELECT_ALL.equals(command) && radial == null) {
            SearchState.getTable(state).selectAll();
        } else {
            return false;
        }
        return true;
    }
}
