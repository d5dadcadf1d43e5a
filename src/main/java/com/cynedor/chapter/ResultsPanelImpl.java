package com.cynedor.chapter;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import com.cynedor.action.ActionRequest;
import com.cynedor.history.HistoryEntry;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.CitationAction;
import com.cynedor.ui2.CopyAction;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.ui2.ResultsPanelInterface;
import com.cynedor.ui2.ViewController;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * The results list of the book catalogue: the books that the last search
 * found, one a row, in the columns chosen in the preferences. A search runs
 * in the background and fills the list when it is done; each search is kept
 * in the window's history. The selected books are what the window's
 * commands (citations, loans, information) act on.
 */
public class ResultsPanelImpl extends JPanel implements ResultsPanelInterface, ResultSelection, ViewController {
    /** The command of the frame that selects every row. */
    static final String CMD_SELECT_ALL = AppContext.CMD_SELECT_ALL;

    private final MainFrame frame;
    private final SearchFormImpl searchForm;
    private final Settings settings = Settings.getInstance();
    private final DefaultResponse columns = new DefaultResponse();
    private final RowModel rowModel = new RowModel();
    private final JTable table = new JTable(rowModel);
    private final JLabel countLabel = new JLabel();
    /** The books found. */
    private Vector rows = new Vector();
    /** The columns (DefaultResponse indices) the list shows. */
    private int[] shown;
    private String layoutKey = "results.layout";
    /** The text of the last search, null before the first. */
    private String lastSearch;
    /** The search running, if any. */
    private CancellableTask task;
    /** The book to select once the running search is done, -1 for none. */
    private long pendingKey = -1;

    public ResultsPanelImpl(MainFrame frame, SearchFormImpl searchForm) {
        super(new BorderLayout());
        this.frame = frame;
        this.searchForm = searchForm;
        chooseColumns();
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    showSummary();
                    ResultsPanelImpl.this.frame.updateCitationMenu();
                }
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(countLabel, BorderLayout.SOUTH);
        restoreLayout();
        frame.addGlassPaneListener(this);
    }

    // the columns chosen in the preferences, as DefaultResponse indices
    private void chooseColumns() {
        Vector fields = CopyAction.getListFields(settings.getString(CopyAction.KEY_LIST_COLUMNS, null), columns);
        shown = new int[fields.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = columns.columnFor((String) fields.elementAt(i));
        }
    }

    // ------------------------------------------------------------ searching

    /**
     * Searches the catalogue for what the search form holds (every book when
     * the text is blank) and fills the list when done.
     * @param text  the text entered
     * @param force true to stop a search still running
     * @return the task that runs the search
     */
    public CancellableTask search(String text, boolean force) {
        if (task != null && task.isRunning()) {
            if (!force) {
                return task;
            }
            task.cancel();
        }
        lastSearch = text == null ? "" : text;
        String criteria = StringUtil.isBlank(text) || searchForm == null ? null : searchForm.buildQuery();
        frame.getStatusBar().setStatus(settings.getString("results.searching"));
        task = new SearchTask(criteria);
        task.start();
        return task;
    }

    /** Loads the books that match the criteria, then shows them. */
    private class SearchTask extends CancellableTask {
        private final String criteria;

        SearchTask(String criteria) {
            this.criteria = criteria;
        }

        @Override
        public Object computeResult() {
            ReaderDatabase db = AppContext.getDatabase();
            if (db == null) {
                return new Vector();
            }
            // a blank condition matches every book
            Vector where = new Vector(1);
            where.addElement(criteria == null ? "" : criteria);
            Vector found = db.loadMedia(where);
            return found == null ? new Vector() : found;
        }

        @Override
        public void onFinished() {
            if (isCancelled()) {
                return;
            }
            Vector found = (Vector) getValue();
            HistoryEntry entry = new HistoryEntry();
            entry.links = found;
            entry.page = 0;
            entry.scrollPoint = new Point(0, 0);
            entry.bookmarks = new Vector();
            frame.getModel().addEntry(entry);
            setRows(found);
            frame.getStatusBar().setStatus(settings.formatMessage("results.found",
                    new Object[] { Integer.valueOf(found.size()) }));
            frame.setBusy(false);
        }
    }

    // shows a set of books, selecting the pending one or the first
    private void setRows(Vector found) {
        rows = found == null ? new Vector() : found;
        rowModel.fireTableDataChanged();
        countLabel.setText(settings.formatMessage("results.count", new Object[] { Integer.valueOf(rows.size()) }));
        if (pendingKey != -1) {
            long key = pendingKey;
            pendingKey = -1;
            setSelectedKey(key, true);
        } else if (!rows.isEmpty()) {
            table.setRowSelectionInterval(0, 0);
        }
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

    /**
     * Shows the list again: forced, the columns are chosen again and the
     * last search runs again; else the rows are only redrawn.
     */
    public void refresh(boolean force) {
        if (!force) {
            rowModel.fireTableDataChanged();
            return;
        }
        saveLayout();
        chooseColumns();
        rowModel.fireTableStructureChanged();
        restoreLayout();
        if (lastSearch != null) {
            search(lastSearch, true);
        }
    }

    /** @return the list's row of a table row, -1 if there is no such row */
    public int convertIndex(int tableRow) {
        if (tableRow < 0 || tableRow >= table.getRowCount()) {
            return -1;
        }
        return table.convertRowIndexToModel(tableRow);
    }

    /** The list can always be left; a search still running is stopped. */
    public boolean canClose() {
        if (task != null && task.isRunning()) {
            task.cancel();
        }
        return true;
    }

    /** Stops the search, keeps the column layout and leaves the window. */
    public void close() {
        canClose();
        saveLayout();
        frame.removeGlassPaneListener(this);
    }

    // ------------------------------------------------------------ Controller

    /** Shows the books of a history entry, with its row selected. */
    @Override
    public void navigate(HistoryEntry entry) {
        if (entry == null) {
            return;
        }
        setRows(entry.links);
        if (entry.page >= 0 && entry.page < rows.size()) {
            table.setRowSelectionInterval(entry.page, entry.page);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    // ------------------------------------------------------------ ViewController

    /** @return the smallest catalogue number of the books listed (0 if none) */
    @Override
    public int getMin() {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < rows.size(); i++) {
            int number = getItem(i).getUserNumber();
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
        for (int i = 0; i < rows.size(); i++) {
            max = Math.max(max, getItem(i).getUserNumber());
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
        return table.getSelectedRowCount() > 0;
    }

    @Override
    public int getSelectedRow() {
        int row = table.getSelectedRow();
        return row == -1 ? -1 : table.convertRowIndexToModel(row);
    }

    @Override
    public int[] getSelectedRows() {
        int[] selected = table.getSelectedRows();
        for (int i = 0; i < selected.length; i++) {
            selected[i] = table.convertRowIndexToModel(selected[i]);
        }
        return selected;
    }

    @Override
    public MediaObject getItem(int row) {
        return (MediaObject) rows.elementAt(row);
    }

    // ------------------------------------------------------------ SearchHost

    /** @return the number of rows selected, -1 when none is */
    @Override
    public int getRowCount2() {
        return hasSelection() ? table.getSelectedRowCount() : -1;
    }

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
        for (int i = 0; i < rows.size(); i++) {
            if (getItem(i).getRowKey() == key) {
                int row = table.convertRowIndexToView(i);
                table.setRowSelectionInterval(row, row);
                if (scroll) {
                    table.scrollRectToVisible(table.getCellRect(row, 0, true));
                }
                return;
            }
        }
    }

    /** @return the keys of the selected books */
    @Override
    public int[] getSelectedIds() {
        int[] selected = getSelectedRows();
        int[] ids = new int[selected.length];
        for (int i = 0; i < selected.length; i++) {
            ids[i] = (int) getItem(selected[i]).getRowKey();
        }
        return ids;
    }

    @Override
    public int getIndex() {
        return getSelectedRow();
    }

    @Override
    public MediaObject getItemAt(int index) {
        return getItem(index);
    }

    @Override
    public Vector getItems() {
        return rows;
    }

    @Override
    public Vector getResults() {
        return getVectorFor(true);
    }

    /** @return the selected books (selectedOnly) or all books */
    @Override
    public Vector getVectorFor(boolean selectedOnly) {
        if (!selectedOnly) {
            return new Vector(rows);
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

    /** @return the field names of the columns shown */
    @Override
    public String[] getNames() {
        String[] names = new String[shown.length];
        for (int i = 0; i < shown.length; i++) {
            names[i] = columns.getColumnField(shown[i]);
        }
        return names;
    }

    /** @return the headings of the columns shown */
    @Override
    public String[] getLabels() {
        String[] labels = new String[shown.length];
        for (int i = 0; i < shown.length; i++) {
            labels[i] = columns.getColumnName(shown[i]);
        }
        return labels;
    }

    /** @return the keys of all books listed */
    @Override
    public int[] getIds() {
        int[] ids = new int[rows.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = (int) getItem(i).getRowKey();
        }
        return ids;
    }

    /** Empties the list. */
    @Override
    public void resetView() {
        setRows(new Vector());
    }

    @Override
    public void updateView() {
        rowModel.fireTableDataChanged();
    }

    @Override
    public String getLayoutKey() {
        return layoutKey;
    }

    @Override
    public void setLayoutKey(String key) {
        layoutKey = key;
    }

    /** Stores the order and widths of the columns. */
    @Override
    public void saveLayout() {
        settings.registerTable(layoutKey, table);
    }

    /** Gives the columns their stored order and widths. */
    @Override
    public void restoreLayout() {
        settings.unregisterTable(layoutKey, table);
    }

    /** The list is not edited, so it never holds changes that stop a switch. */
    @Override
    public boolean isEditable() {
        return true;
    }

    /** Ends a cell edit still open (the list itself is not edited). */
    @Override
    public void commitEdit() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    @Override
    public boolean isContentValid() {
        return true;
    }

    /** Clears the selection (the list has no fields of its own). */
    @Override
    public void clearFields() {
        table.clearSelection();
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    /** Goes back to the stored column choice and layout. */
    @Override
    public void loadDefaults() {
        chooseColumns();
        rowModel.fireTableStructureChanged();
        restoreLayout();
    }

    @Override
    public boolean isSearchable() {
        return searchForm != null;
    }

    /** Gives the focus to the list's table. */
    @Override
    public void requestFocus() {
        table.requestFocus();
    }

    @Override
    public void clearSelection() {
        table.clearSelection();
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public void refreshView() {
        rowModel.fireTableDataChanged();
    }

    // ------------------------------------------------------------ GlassPaneListener

    /** Select all is enabled while the list is shown and has rows. */
    @Override
    public boolean updateState(ActionRequest request) {
        if (!CMD_SELECT_ALL.equals(request.getCommand()) || !isShowing()) {
            return false;
        }
        request.setEnabled(!rows.isEmpty());
        return true;
    }

    /**
     * Selects every row; and after a change the window made to the listed
     * books (the flagged follow-up of a loan), reads the list again.
     */
    @Override
    public boolean handleAction(ActionRequest request) {
        if (request.getSource() == frame && request.isFlagged()) {
            refresh(true);
            return true;
        }
        if (!CMD_SELECT_ALL.equals(request.getCommand()) || !isShowing()) {
            return false;
        }
        table.selectAll();
        return true;
    }

    // ------------------------------------------------------------ the table

    /** The rows of the list in the columns shown. */
    private class RowModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return shown.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns.getColumnName(shown[column]);
        }

        @Override
        public Object getValueAt(int row, int column) {
            return getItem(row).getFormattedColumnValue(columns.getColumnField(shown[column]));
        }
    }
}
