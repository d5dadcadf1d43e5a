package com.cynedor.ui2;

import com.cynedor.help.HelpManager;
import com.cynedor.history.HistoryEntry;
import com.cynedor.history.NavigationHistory;
import com.cynedor.lookup.EditableComboCellEditor;
import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.LookupTable;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.action.ActionRequest;
import com.cynedor.view.BookView;
import com.cynedor.view.CellEvent;
import com.cynedor.event.RowChangeListener;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.IconCellRenderer;
import com.cynedor.ui.ReaderCellEditor;
import com.cynedor.ui.RowHeaderTable;
import com.cynedor.ui.SelectableTableModel;
import com.cynedor.ui.ZoomScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * The BookTablePanel provides a panel for the application on which to view book details or to edit
 * multiple rows as a table.
 **/
public class BookTablePanel extends JPanel implements BookView, ListSelectionListener, SearchHost {

    private AppContext window;
    private Controller controller;
    private ZoomScrollPane scrollPane;
    private BookTable mainTable;
    private RowHeaderTable headerTable;
    private MediaObjectEditor detailView;
    private int rowHeight;
    private boolean loaded;
    private boolean editingDetail;
    /** reference to user preferences */
    private static Settings settings;
    /** decoded string table used by this panel */
    private static final String[] resourceKeys;

    static {
        resourceKeys = decodeStrings();
        settings = Settings.getInstance();
    }

    /**
     * Decode the packed string table used by this panel.
     * 
     * @return the decoded strings.
     **/
    private static String[] decodeStrings() {
        String[] decoded = new String[45];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 18;
        int mask = 1;
        int position = -1;
        boolean lastPacked = false;
        while (true) {
            position++;
            String part = packed.substring(position, position + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 30;
                    break;
                case 4:
                    key = 118;
                    break;
                case 5:
                    key = 109;
                    break;
                default:
                    key = 71;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastPacked) {
                return decoded;
            }
            // continue with the second packed string
            packed = "";
            packedLength = packed.length();
            partLength = 17;
            position = -1;
            mask = 117;
            lastPacked = true;
        }
    }

    /**
     * Constructor Create a new BookTablePanel.
     * 
     * @param window a reference to the application frame.
     * @param controller the controller through which to invoke actions for editing.
     * @param books the collection from which to read books to edit.
     * @param detail the detail view in which to edit books one-by-one.
     **/
    public BookTablePanel(
            AppContext window,
            Controller controller,
            BookCollection books,
            MediaObjectEditor detail) {
        this.window = window;
        this.controller = controller;
        this.detailView = detail;
        this.mainTable= new BookTable(this, books, new BookTableModel(books));
        this.editingDetail = false;
        buildLayout();
    }
    
    /**
     * Build the layout of the book table panel.
     **/
    private void buildLayout() {
        setLayout(new BorderLayout());
        
        mainTable.setSelectionBackground(ThemeMetrics.accentColor);
        JTableHeader header = mainTable.getTableHeader();
        header.setReorderingAllowed(true);
        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        mainTable.setSortEnabled(settings.getBoolean(resourceKeys[27]));
        mainTable.setToolTipsEnabled(settings.getBoolean(resourceKeys[23]));
        mainTable.setColumnHidingEnabled(settings.getBoolean(resourceKeys[2]));
        mainTable.setFixedColumnsEnabled(settings.getBoolean(resourceKeys[37]));
        mainTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        mainTable.setGridColor(settings.getColor(resourceKeys[5] + settings.getSuffix(), true));
        mainTable.setStriped(settings.getBoolean(resourceKeys[0] + settings.getSuffix()));
        mainTable.setAlternateRowColor( settings.getColor(resourceKeys[44], true));
        mainTable.setBackground(new JPanel().getBackground()); // match to look&feel

        headerTable = new RowHeaderTable(new TableEventHandler(this, (SelectableTableModel) mainTable.getModel()));
        mainTable.setRowHeaderEnabled(true);
        mainTable.attachRowHeader(headerTable, 1);
        headerTable.setBackground(new JPanel().getBackground()); // match look&feel
        headerTable.setSelectionModel(mainTable.getSelectionModel());
        headerTable.setIconColumn(0);
        headerTable.setIconColumn(1);
        headerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        headerTable.getTableHeader().setReorderingAllowed(false);
        headerTable.getTableHeader().setResizingAllowed(false);

        ImageIcon icon = Settings.getInstance().getIcon(resourceKeys[3]);
        int width = 20;
        rowHeight = 20;
        if (icon != null) {
            width = icon.getIconWidth() + 4;
            rowHeight = icon.getIconHeight() + 4;
        }

        IconCellRenderer renderer = new IconCellRenderer(false);
        renderer.setSelectedBackground(settings.getColor(resourceKeys[18] + settings.getSuffix(), true));
        renderer.setDefaultBackground(mainTable.getBackground());
        renderer.setSelectedBackground(ThemeMetrics.accentColor);
        if (settings.getBoolean(resourceKeys[13] + settings.getSuffix())) {
            renderer.setStripeColor(ThemeMetrics.backgroundColor);
        }
        headerTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        headerTable.getColumnModel().getColumn(0).setPreferredWidth(width);
        headerTable.fixColumnWidth(0);
        headerTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        headerTable.getColumnModel().getColumn(1).setPreferredWidth(width);
        headerTable.fixColumnWidth(1);
        headerTable.setPreferredScrollableViewportSize(new Dimension(width * 2, 0));
        if ((headerTable.getRowHeight()) < rowHeight) {
            headerTable.setRowHeight(rowHeight);
        }
        if (mainTable.getRowHeight() < rowHeight) {
            mainTable.setRowHeight(rowHeight);
        }
        applyFont(loadFont());
        headerTable.addCellListener(this);
        mainTable.addCellListener(this);
        window.addGlassPaneListener(this);

        mainTable.getSelectionModel().addListSelectionListener(this);
        scrollPane = new ZoomScrollPane(mainTable);
        scrollPane.setZoom(settings.getDouble(resourceKeys[35], 0.05));
        scrollPane.setZoomIndex(2);
        scrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
        scrollPane.setRowHeaderView(headerTable);
        scrollPane.setCorner(resourceKeys[1], headerTable.getTableHeader());
        add(scrollPane, resourceKeys[31]);
        loaded = false;
    } 
    
    /**
     * Get the default font for the table.
     * 
     * @return the font of a default text field.
     **/
    public static Font defaultFont() {
        return new ContextTextField().getFont();
    } 
    
    /**
     * Load the font to use for the table from application settings.
     * 
     * @return the book table font as set in program preferences, or the default font.
     **/
    public static Font loadFont() {
        Font font = settings.getFont(resourceKeys[24]);
        if (font != null) {
            return font;
        }
        return defaultFont();
    }
   
    /**
     * Set the font to use on the main table and adjust the row heights of both tables.
     * 
     * @param font the font to set on the table.
     **/
    public void applyFont(Font font) {
        mainTable.setListFont(font);
        if (mainTable.getRowHeight() < rowHeight) {
            mainTable.setRowHeight(rowHeight);
        }
        headerTable.setRowHeight(mainTable.getRowHeight());
    }
   
    /**
     * Remove a column in the row header table. This method will remove the selected column in the row
     * header table and adjust the preferred scrollable viewport size of the row header accordingly.
     * 
     * @param modelIndex the column to remove.
     **/
    public void removeColumn2(int modelIndex) {
        headerTable.getColumnModel().removeColumn(headerTable.getColumnModel().getColumn(modelIndex));
        ImageIcon icon = Settings.getInstance().getIcon(resourceKeys[7]);
        int width = 20;
        if (icon != null) {
            width = icon.getIconWidth() + 4;
        }
        headerTable.setPreferredScrollableViewportSize(new Dimension(width * headerTable.getColumnCount(), 0));
    } 
    
    /**
     * Request focus for the user interface elements in the panel, if possible.
     **/
    @Override
    public void requestFocus() {
        super.requestFocus();
        if (isAncestorOf(detailView)) {
            detailView.requestFocus();
            return;
        }
        mainTable.requestFocus();
    } 
    
    /**
     * Focus on a particular row.
     * 
     * @param row the index of the row to focus on.
     **/
    public void focusRow(int row) {
        mainTable.setColumnEditable(row);
    } 
    
    /**
     * Add a renderer column; this method will add a pre-configured column of combo boxes to the table.
     * 
     * @param modelIndex the column at which to add in the model.
     * @param renderer the renderer to use for the column.
     * @param column the corresponding column in the table.
     **/
    public void addRendererColumn(int modelIndex, LookupTable renderer, int column) {
        SearchComboBox combo = new SearchComboBox(window, renderer, column);
        combo.setEntryEditable(false);
        ComboCellEditor editor = new ComboCellEditor(combo);
        mainTable.setColumnEditor(modelIndex, editor);
    } 
    
    /**
     * Add an editable combo box to the column specified.
     * 
     * @param modelIndex the column at which to add in the model.
     * @param table the lookup table to use for the editable column.
     **/
    public void addColumn(int modelIndex, LookupTable table) {
        EditableLookupComboBox combo = new EditableLookupComboBox(table);
        EditableComboCellEditor editor = new EditableComboCellEditor(combo);
        mainTable.setColumnEditor(modelIndex, editor);
        mainTable.setColumnList(modelIndex, table);
    } 
    
    /**
     * Pass a numeric value for a column to the table.
     * 
     * @param column the column to set on the table.
     * @param id the ID set on the table.
     **/
    public void setCellLong(int column, long id) {
        mainTable.setColumnValue(column, id);
    } 
    
    /**
     * Pass a text value for a column to the table.
     * 
     * @param column the column to set on the table.
     * @param text the text set on the table.
     **/
    public void setCellText(int column, String text) {
        mainTable.setColumnSortFlag(column, text);
    } 
    
    /**
     * This method will remove the renderer, if any, from the columns specified.
     * 
     * @param modelIndex the model column to reset to a simple renderer.
     **/
    public void resetColumn(int modelIndex) {
        mainTable.hideColumn(modelIndex);
    } 
    
    /**
     * Add a row change listener.
     * 
     * @param listener the row change listener to add to the table.
     **/
    public void addRowListener(RowChangeListener listener) {
        mainTable.addVetoListener(listener);
        mainTable.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Add a list selection listener.
     * 
     * @param listener the list selection listener to add to the table.
     **/
    public void addSelectionListener(ListSelectionListener listener) {
        mainTable.getSelectionModel().addListSelectionListener(listener);
    } 
    
    /**
     * Get the reference to the main book data table.
     * 
     * @return the main table of the panel.
     **/
    public RowHeaderTable getTable() {
        return mainTable;
    } 
    
    /**
     * Get the index of the selected row from the collection view.
     * 
     * @return the index of the row selected in the collection view.
     **/
    @Override
    public int getSelectedRow() {
        return mainTable.getSelectedRow();
    } 
    
    /**
     * Get the indices of all selected rows.
     * 
     * @return the indices of the rows selected in the collection view.
     **/
    @Override
    public int[] getSelectedIds() {
        return mainTable.getSelectedRows();
    } 
    
    /**
     * Get the key of the item at the selected row; otherwise return -1.
     * 
     * @return the key of the row selected.
     **/
    @Override
    public long getSelectedKey() {
        int row = getSelectedRow();
        if (row == -1) {
            return -1L;
        }
        if (row >= getRowCount()) {
            return -1L;
        }
        MediaObject mediaItem = getItemAt(row);
        if (mediaItem == null) {
            return -1L;
        }
        return mediaItem.getRowKey();
    }
    
    /**
     * Select the row of the item with the given key; if show is true then scroll it into view.
     * 
     * @param itemKey the key to select in the view, or -1 for the first row.
     * @param show whether to scroll to the selected row.
     **/
    @Override
    public void setSelectedKey(long itemKey, boolean show) {
        if (itemKey == -1L) {
            if (getRowCount() > 0) {
                mainTable.setRowSelectionInterval(0, 0);
                if (show) {
                    scrollPane.getViewport().setViewPosition(new Point(0, 0));
                }
            }
            return;
        }
        int row = ( (BookTableModel) mainTable.getModel()).indexOfId(itemKey);
        if (row == -1) {
            return;
        }
        mainTable.setRowSelectionInterval(row, row);
        if (show) {
            mainTable.scrollToRow(row, true);
        }
    } 
    
    /**
     * Get the count of the rows in the collection view.
     * 
     * @return the number of rows in the table model.
     **/
    @Override
    public int getRowCount() {
        return ( (SelectableTableModel) mainTable.getModel())
                .getRowCount();
    } 
    
    /**
     * Get the count of the selected rows.
     * 
     * @return the number of rows selected in the collection view.
     **/
    @Override
    public int getCount() {
        return mainTable.getSelectedRowCount();
    } 
    
    /**
     * Get the item at the row specified.
     * 
     * @param row the index of the row for which to get the item.
     * @return the item at row.
     **/
    @Override
    public MediaObject getItemAt(int row) {
        return ( (BookTableModel) mainTable.getModel()).getObject(row);
    } 
    
    /**
     * Get a list of the names of each table column.
     * 
     * @return a list of table column names, one per column in the display order.
     **/
    @Override
    public String[] getNames() {
    	int cells = mainTable.getColumnCount();
    	String[] names = new String[cells];
        BookTableModel model = (BookTableModel) mainTable.getModel();
        for ( int i=0; i<cells; i++) {
            names[i] = model.getColumnField( mainTable.convertColumnIndexToModel(i));
        }
        return names;
    }
    
    /**
     * Get a list of the labels for each table column as displayed.
     * 
     * @return a list of table column labels, one per column in the display order.
     **/
    @Override
    public String[] getLabels() {
    	int cells = mainTable.getColumnCount();
    	String[] labels = new String[cells];
        BookTableModel model = (BookTableModel) mainTable.getModel();
        for ( int i=0; i<cells; i++) {
            labels[i] = model.getColumnName( mainTable.convertColumnIndexToModel(i));
        }
    	return labels;
    }

    /**
     * Get a list of current column widths for the table.
     * 
     * @return an array of column widths in the display order.
     **/
    @Override
    public int[] getIds() {
    	int cells = mainTable.getColumnCount();
    	int[] sizes = new int[cells];
    	for ( int i=0; i<cells; i++) {
    		sizes[i] = mainTable.getColumnModel().getColumn(i).getWidth();
    	}
    	return sizes;
    }
    
    /**
     * Get the user keys of all items in the view; items without a user key get a default label.
     * 
     * @return a list of strings, one per row.
     **/
    @Override
    public Vector getItems() {
        Vector list = new Vector();
        int count = getRowCount();
        Vector all = ( (BookTableModel) mainTable.getModel()).getItems();
        for (int i = 0; i < count; i++) {
            String label = ( (MediaObject) all.elementAt(i)).getUserKey();
            if (StringUtil.isBlank(label)) {
                label = resourceKeys[40];
            }
            list.addElement(label);
        }
        return list;
    } 
    
    /**
     * Get the row keys of all items in the view.
     * 
     * @return a list of row keys, one per row.
     **/
    @Override
    public Vector getResults() {
        Vector list = new Vector();
        int count = getRowCount();
        Vector all = ( (BookTableModel) mainTable.getModel()).getItems();
        for (int i = 0; i < count; i++) {
            list.addElement(( (MediaObject) all.elementAt(i)).getRowKeyStr());
        }
        return list;
    } 
    
    /**
     * Get the user keys of the selected items; items without a user key are skipped unless
     * getTags is true and they have an ASIN.
     * 
     * @param getTags whether to fall back to the ASIN for items without a user key.
     * @return a Vector of the selected user keys or ASINs.
     **/
    @Override
    public Vector getVectorFor(boolean getTags) {
        Vector list = new Vector();
        BookTableModel model = (BookTableModel) mainTable.getModel();
        int[] rows = mainTable.getSelectedRows();
        for ( int i = 0; i < rows.length; i++) {
            String tagName = model.getObject(rows[i]).getUserKey();
            if (StringUtil.isBlank(tagName) && getTags) {
                tagName = model.getObject(rows[i]).getFormattedColumnValue(MediaObject.BARCODE);
            }
            if (!StringUtil.isBlank(tagName)) {
                list.addElement(tagName);
            }
        }
        return list;
    }

    /**
     * Get the row keys of the selected items.
     * 
     * @return a list containing the row keys for each selected item in the view.
     **/
    @Override
    public Vector getRecords() {
        Vector records = new Vector();
        BookTableModel model = (BookTableModel) mainTable.getModel();
        int rows[] = mainTable.getSelectedRows();
        for ( int i = 0; i < rows.length; i++) {
            records.addElement(model.getObject(rows[i]).getRowKeyStr());
        }
        return records;
    } 
    
    /**
     * Get whether the table has rows and no cell is being edited.
     * 
     * @return whether all rows can be selected.
     **/
    @Override
    public boolean isContentValid() {
        if (mainTable.getRowCount() > 0
                && mainTable.getEditingRow() == -1) {
            return true;
        }
        return false;
    } 
    
    /**
     * Select all rows in the table.
     **/
    @Override
    public void clearFields() {
        mainTable.selectAll();
    } 
    
    /**
     * Get whether exactly one row is selected while the table is showing.
     * 
     * @return whether the table shows a single selected row.
     **/
    @Override
    public boolean isDirty() {
        if (isAncestorOf(detailView)) {
            return false;
        }
        if (mainTable.getSelectedRowCount() == 1) {
            return true;
        }
        return false;
    } 
    
    /**
     * Show the selected row in the detail view.
     **/
    @Override
    public void loadDefaults() {
        if (isAncestorOf(detailView)) {
            return;
        }
        if (mainTable.getSelectedRowCount() <= 0) {
            return;
        }
        int row = getSelectedRow();

        flushEdits();
        HistoryEntry entry = (HistoryEntry) window.getModel().current();
        if (entry != null) {
            entry.scrollPoint = scrollPane.getViewport().getViewPosition();
            entry.zoom = row;
        }
        detailView.refresh();
        remove(scrollPane);
        add(detailView, resourceKeys[31]);
        window.validate();
        window.repaint(0, 0, window.getSize().width, window.getSize().height);
        detailView.setItem(((BookTableModel) mainTable.getModel()).getObject(row));
        mainTable.setCurrentRow(row);
        window.updateActions();
    } 
    
    /**
     * Get whether at least one row is selected and no cell is being edited.
     * 
     * @return whether this view is ready to be searched.
     */
    @Override
    public boolean isSearchable() {
        if (mainTable.getSelectedRowCount() > 0
              && mainTable.getEditingRow() == -1) {
            return true;
        }
        return false;
    }

    /**
     * Remove the selected items from the view after confirmation; if the detail view is showing,
     * the removal is passed on to it.
     **/
    @Override
    public void clearSelection() {
        if (isAncestorOf(detailView)) {
            detailView.deleteItem();
            return;
        }
        int count = mainTable.getSelectedRowCount();
        if (count <= 0) {
            return;
        }
        if (mainTable.getEditingRow() != -1) {
            ((ReaderCellEditor) mainTable.getCellEditor(mainTable.getEditingRow(), mainTable
                    .getEditingColumn())).cancelCellEditing();
        }

        flushEdits();
        String msg = settings.formatMessage(resourceKeys[8], new Object[] { new Integer(count)});
        int rows[] = mainTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            String recordKey = (String) ((SelectableTableModel) mainTable
                    .getModel()).getRowData(rows[i]);
            if (AppContext.getDatabase().countMatches(recordKey) > 0) {
                msg = settings.formatMessage(resourceKeys[16], new Object[] { new Integer(
                        count)});
                break;
            }
        }
         
        if (!Dialogs.confirmYesNo(window, msg, settings.getString(resourceKeys[28]))) {
            return;
        }
        
        flushEdits();
        for (int i = 0; i < rows.length; i++) {
            String recordKey = (String) ((SelectableTableModel) mainTable
                    .getModel()).getRowData(rows[i]);
            AppContext.getDatabase().deleteRecordByKey(recordKey);
        }
        HistoryEntry entry = (HistoryEntry) window.getModel().current();
        if (entry != null) {
            entry.flagged = true;
            entry.scrollPoint = scrollPane.getViewport().getViewPosition();
            entry.zoom = getSelectedRow();
            controller.navigate(entry);
        }
    }
    
    /**
     * Get whether exactly one row is selected.
     * 
     * @return whether a single row is selected.
     **/
    @Override
    public boolean isEmpty() {
        if (mainTable.getSelectedRowCount() == 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Remember the scroll position and selected row in the current history entry.
     **/
    @Override
    public void resetView() {
        int row = getSelectedRow();
        HistoryEntry entry = (HistoryEntry) window.getModel().current();
        if (entry != null) {
            entry.scrollPoint = scrollPane.getViewport().getViewPosition();
            entry.zoom = row;
        }
    }
    
    /**
     * Update the view with new data from the data store.
     **/
    @Override
    public void updateView() {
        // refresh the model state
        if (getRowCount() > 0) {
            mainTable.setSortEnabled(settings.getBoolean(resourceKeys[39]));
            mainTable.setToolTipsEnabled(settings.getBoolean(resourceKeys[26]));
            mainTable.setColumnHidingEnabled(settings.getBoolean(resourceKeys[33]));
            mainTable.setFixedColumnsEnabled(settings.getBoolean(resourceKeys[34]));
            mainTable.reload();
        }
        if (isAncestorOf(detailView)) {
            int row = -1;
            HistoryEntry entry = (HistoryEntry) window.getModel().current();
            if (entry != null) {
                row = entry.zoom;
                if (entry.stamp != -1) {
                    int id = ((BookTableModel) mainTable.getModel()).indexOfId(entry.stamp);
                    if (id != -1) {
                        row = id;
                        entry.zoom = row;
                    }
                }
            }
            if (row != -1 && row < getRowCount()) {
                detailView.setItem(getItemAt(row));
                mainTable.setRowSelectionInterval(row, row);
            }
            window.repaint(0, 0, window.getSize().width, window.getSize().height);
            requestFocus();
            return;
        }
        if (!editingDetail && getRowCount() == 1 && settings.getBoolean(resourceKeys[14])) {
            if (! isAncestorOf(detailView)) {
                detailView.refresh();
                remove(scrollPane);
                add(detailView, resourceKeys[31]);
                window.validate();
                window.repaint(0, 0, window.getSize().width, window.getSize().height);
            }
            detailView.setItem(getItemAt(0));
            mainTable.setCurrentRow(0);
            window.updateActions();
            return;
        }
        headerTable.revalidate();
        headerTable.paintAll(headerTable.getGraphics());

        HistoryEntry entry = (HistoryEntry) window.getModel().current();
        if (entry != null) {
            if (entry.scrollPoint == null) { entry.scrollPoint = new Point(0,0); }
            scrollPane.getViewport().setViewPosition(entry.scrollPoint);
            int row = entry.zoom;
            if (row == -1) { row = 0;}
            if (row < mainTable.getRowCount()) {
                mainTable.setRowSelectionInterval(row, row);
                mainTable.scrollToRow(row, true);
            }
            window.repaint(0, 0, window.getSize().width, window.getSize().height);
            requestFocus();
            return;
        }
        if (mainTable.getRowCount() > 0) {
            mainTable.setRowSelectionInterval(0, 0);
        }
        window.repaint(0, 0, window.getSize().width, window.getSize().height);
        requestFocus();
    }

    /**
     * Stop any cell editing and flush pending edits.
     * 
     * @return whether the view is in a flushed state.
     **/
    @Override
    public boolean isEditable() {
        if (isAncestorOf(mainTable)) {
            if (mainTable.getEditingRow() != -1) {
                ((ReaderCellEditor) mainTable.getCellEditor(mainTable.getEditingRow(), mainTable
                        .getEditingColumn())).stopCellEditing();
            }
            if (mainTable.getEditingRow() != -1) {
                return false;
            }
            flushEdits();
            return true;
        }
        if (isAncestorOf(detailView)) {
            return detailView.isSaveable();
        }
        return true;
    } 
    
    /**
     * Show the table instead of the detail view.
     **/
    @Override
    public void commitEdit() {
        if (! isAncestorOf(scrollPane)) {
            remove(detailView);
            add(scrollPane, resourceKeys[31]);
            window.validate();
            window.repaint(0, 0, window.getSize().width, window.getSize().height);
        }
        editingDetail = false;
    } 
    
    /**
     * Show the help topic for the part of the view currently showing.
     **/
    @Override
    public void refreshView() {
        if (isAncestorOf(detailView)) {
            HelpManager.launchTopic(window, resourceKeys[9]);
            return;
        }
        HelpManager.launchTopic(window, resourceKeys[15]);
    } 
    
    /**
     * Get the current name of the layout.
     * 
     * @return the name of the layout of the table.
     **/
    @Override
    public String getLayoutKey() {
        return mainTable.getSessionKey();
    }

    /**
     * Set the layout key for this view.
     * 
     * @param layoutKey the name of a layout for the table.
     **/
    @Override
    public void setLayoutKey(String layoutKey) {
        mainTable.setTableName(layoutKey);
    }
    
    /**
     * Save the current layout if a layout key is set.
     **/
    @Override
    public void saveLayout() {
        if (mainTable.getSessionKey() != null) {
            mainTable.register();
        }
    } 
    
    /**
     * Restore the current layout if a layout key is set.
     **/
    @Override
    public void restoreLayout() {
        if (mainTable.getSessionKey() != null) {
            mainTable.restoreLayout();
        }
    } 
    
    /**
     * Update the state of actions available for this view to reflect current data.
     * 
     * @param request the action request to update.
     * @return whether this view was able to handle the action request.
     **/
    @Override
    public boolean updateState(ActionRequest request) {
        if (!window.isAncestorOf(this)) {
            return false;
        }
        String key = request.getCommand();
        if (key.equals(resourceKeys[20])) {
            request.setEnabled(true);
        }
        if (key.equals(resourceKeys[11])) {
            request.setEnabled(window.getModel().current() != null);
        }
        if (key.equals(resourceKeys[25])) {
            request.setEnabled(getRowCount() > 0);
        }
        if (key.equals(resourceKeys[19])) {
            request.setEnabled(getRowCount() > 0);
        }
        if (isAncestorOf(mainTable)) {
            if (key.equals(resourceKeys[12])) {
                request.setEnabled(window.getModel().hasPrevious());
            }
            if (key.equals(resourceKeys[41])) {
                request.setEnabled(window.getModel().hasNext());
            }
            return true;
        }
        if (isAncestorOf(detailView)) {
            if (key.equals(resourceKeys[12]) && getSelectedRow() > 0) {
                request.setEnabled(true);
            }
            if (key.equals(resourceKeys[41])
                    && getSelectedRow() < ((SelectableTableModel) mainTable.getModel()).getRowCount() - 1) {
                request.setEnabled(true);
            }
            return true;
        }
        return false;
    } 
    
    /**
     * Perform the actions requested of this view.
     * 
     * @param request the action request to perform.
     * @return whether this view was able to handle the action request.
     **/
    @Override
    public boolean handleAction(ActionRequest request) {
        if (!window.isAncestorOf(this)) {
            return false;
        }
        if (!isEditable()) {
            return true;
        }
        String key = request.getCommand();

        NavigationHistory history = window.getModel();
        if (request.isFlagged()) {
            history.setFlagged(true);
        }
        HistoryEntry entry = (HistoryEntry) history.current();
        if (entry != null) entry.stamp = request.getStamp();
        if (key.equals(resourceKeys[29]) && entry != null) {
            entry.flagged = true;
            if (isAncestorOf(mainTable)) {
                entry.zoom = 0;
                entry.setFrozen(request.isFlagged());
            }
            controller.navigate(entry);
        }
        if (isAncestorOf(mainTable)) {
            if (key.equals(resourceKeys[30]) && entry != null) {
                if (entry != null) {
                    entry.scrollPoint = scrollPane.getViewport().getViewPosition();
                    entry.zoom = getSelectedRow();
                }
                if (history.getPosition() != 1) {
                    entry = (HistoryEntry) history.first();
                    entry.scrollPoint = new Point(0, 0);
                    entry.zoom = 0;
                    controller.navigate(entry);
                } else if (entry.flagged) {
                    entry.scrollPoint = new Point(0, 0);
                    entry.zoom = 0;
                    controller.navigate(entry);
                } else {
                    entry.scrollPoint = new Point(0, 0);
                    entry.zoom = 0;
                    if (mainTable.getRowCount() > 0) {
                        mainTable.setRowSelectionInterval(entry.zoom, entry.zoom);
                        scrollPane.getViewport().setViewPosition(entry.scrollPoint);
                        requestFocus();
                    }
                }
            }
            if (key.equals(resourceKeys[17])) {
                if (entry != null) {
                    entry.scrollPoint = scrollPane.getViewport().getViewPosition();
                    entry.zoom = getSelectedRow();
                }
                entry = (HistoryEntry) history.previous();
                controller.navigate(entry);
            }
            if (key.equals(resourceKeys[4])) {
                if (entry != null) {
                    entry.scrollPoint = scrollPane.getViewport().getViewPosition();
                    entry.zoom = getSelectedRow();
                }
                entry = (HistoryEntry) history.next();
                controller.navigate(entry);
            }
            return true;
        }
        if (isAncestorOf(detailView)) {
            if (key.equals(resourceKeys[20])) {
                commitEdit();
                editingDetail = true;
                controller.navigate(entry);
            }
            if (key.equals(resourceKeys[12])) {
                int row = getSelectedRow();
                row--;
                entry.zoom = row;
                detailView.setItem(((BookTableModel) mainTable.getModel())
                        .getObject(row));
                mainTable.setCurrentRow(row);
                mainTable.setRowSelectionInterval(row, row);
                window.updateActions();
            }
            if (key.equals(resourceKeys[41])) {
                int row = getSelectedRow();
                row++;
                entry.zoom = row;
                detailView.setItem(((BookTableModel) mainTable.getModel())
                        .getObject(row));
                mainTable.setCurrentRow(row);
                mainTable.setRowSelectionInterval(row, row);
                window.updateActions();
            }
            return true;
        }
        return false;
    } 
    
    /**
     * Handle table events; cell events are posted from the row header table and the main table, and 
     * here we handle them based on the content of the event.
     * 
     * @param event the event from the data view to handle.
     **/
    @Override
    public void onCellSelected(CellEvent event) {
        int row = event.getRow();
        int col = event.getColumn();
        if (event.getSource() == headerTable) {
            if (mainTable.getEditingRow() != -1) {
                ((ReaderCellEditor) mainTable.getCellEditor(mainTable.getEditingRow(), mainTable
                        .getEditingColumn())).stopCellEditing();
            }
            if (mainTable.getEditingRow() != -1) {
                return;
            }
            switch (col) {
            case 0:
                mainTable.requestFocus();
                if (event.getType() == MouseEvent.BUTTON2) {
                    window.showLoanDialog();
                }
                break;
            case 1:
                flushEdits();
                int index = getSelectedRow();
                HistoryEntry entry = (HistoryEntry) window.getModel().current();
                if (entry != null) {
                    entry.scrollPoint = scrollPane.getViewport().getViewPosition();
                    entry.zoom = row;
                }
                if (!isAncestorOf(detailView)) {
                    detailView.refresh();
                    remove(scrollPane);
                    add(detailView, resourceKeys[36]);
                    window.validate();
                    window.repaint(0, 0, window.getSize().width, window.getSize().height);
                }
                detailView.setItem(((BookTableModel) mainTable.getModel())
                        .getObject(index));
                mainTable.setCurrentRow(index);
                window.updateActions();
                break;
            default:
                break;
            }
            return;
        }
        if (mainTable.getEditingRow() != -1) {
            return;
        }
        HistoryEntry entry = (HistoryEntry) window.getModel().current();
        if (entry != null) {
            entry.scrollPoint = scrollPane.getViewport().getViewPosition();
            entry.zoom = row;
        }
        // the search document behind the table acts on the cell
        ((SearchDocument) controller).openCell(row, col);
    } 
    
    /**
     * Write changed rows in the selection range back through the controller.
     * 
     * @param e the list selection event to handle on this book table panel.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

        AppLog.rootLog.debug(resourceKeys[42]);

        BookTableModel model = (BookTableModel) mainTable
                .getModel();
        if (e.getValueIsAdjusting()) {
            return;
        }
        int first = e.getFirstIndex();
        int last = e.getLastIndex();

        if (first == -1) {
            return;
        }

        for (int i = first; i <= last; i++) {
            if (model.isRowSelected(i)) {
                AppLog.rootLog.debug(resourceKeys[32] + i);
                if (!((SearchDocument) controller).saveObject(model.getObject(i))) {
                    Dialogs.reportError(window, null, settings
                            .getString(resourceKeys[21]),
                            settings.getString(resourceKeys[43]));
                }
                model.setRowSelected(i, false);
            }
        }
    }
    
    /**
     * Flush edits after any cell edits, so that the edit is actually reflected in the object data
     * rather than in an intermediate state.
     **/
    private void flushEdits() {
        AppLog.rootLog.debug(resourceKeys[38]);
        BookTableModel model = (BookTableModel) mainTable
                .getModel();
        int[] rows = mainTable.getSelectedRows();
        if (rows.length == 0) {
            return;
        }
        if (rows[0] == -1) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            if (model.isRowSelected(rows[i])) {
                AppLog.rootLog.debug(resourceKeys[6] + rows[i]);
                if (!((SearchDocument) controller).saveObject(model.getObject(rows[i]))) {
                    Dialogs.reportError(window, null, settings
                            .getString(resourceKeys[22]), settings
                            .getString(resourceKeys[10]));
                }
                model.setRowSelected(rows[i], false);
            }
        }
    }
} // end class BookTablePanel
