/*
 * Shows the book list as a main table plus a two-column icon row header that share one selection
 * model inside a scroll pane, with display options, colours and font read from the shared Settings
 * instance. The constructor builds the model and table, and buildUi configures both tables and
 * registers this panel for their cell and selection events. Opening a row saves the viewport
 * position and row into the frame's current HistoryEntry before the edit panel shows the book, and
 * refresh reads them back to restore the view. Selection changes and opening a row clear the
 * per-row marks kept in the BookmarkTable model.
 */
package com.cynedor.ui2;

import com.cynedor.view.BookView;
import com.cynedor.view.CellEvent;
import com.cynedor.history.HistoryEntry;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.IconCellRenderer;
import com.cynedor.ui.ReaderCellEditor;
import com.cynedor.ui.RowHeaderTable;
import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * List panel for the main-screen book table. Owns the
 * details table + row header table pair and wires
 * the cell and selection listeners.
 */
public class ItemListPanel extends JPanel implements BookView, ListSelectionListener {

  /**
   * Assigned once in the static initializer, so every instance and the static font helpers read
   * the same Settings object.
   */
  private static Settings settings;


  private MainFrame frame;
  private JScrollPane scrollPane;
  /**
   * Its model is cast to BookmarkTable and to SelectableTableModel throughout, so whatever model
   * it ends up holding must satisfy both casts.
   */
  private SelectionKeepingTable table;
  private RowHeaderTable rowHeader;
  private BookEditPanel host;
  /**
   * Minimum row height in pixels, worked out from the icon in buildUi and enforced again by
   * applyFont.
   */
  private int rowHeight;
  private boolean loading;
  private boolean ready;
  /**
   * Holds the 24 keys and messages filled by unpack; every string this class passes to Settings,
   * the log or the layout is read from here by index.
   */
  private static final String[] strings;

  static {
    // The array must have room for every segment both unpack calls write, since unpack stores past
    // the end without checking.
    String[] decoded = new String[24];
    int count = 0;
    count = unpack("", 16, 45, decoded, count);
    // Starts writing at the count returned by the first call, so the second call's segments follow
    // the first call's in the array.
    unpack("", 18, 76, decoded, count);
    strings = decoded;
    settings = Settings.getInstance();
  }


  // Each packed string holds segments prefixed by their length char; the first segment's length is passed in.
  private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
    int length = packed.length();
    int segmentLength = firstLength;
    // Starts at -1 because each pass increments before reading; for example, with a first length
    // of 3 the first segment is chars 0 to 2, pos then lands on char 3, whose value is the next
    // length, and the next pass skips it.
    int pos = -1;
    while (true) {
      pos++;
      out[count++] = decode(packed.substring(pos, pos + segmentLength), key);
      pos += segmentLength;
      if (pos >= length) {
        return count;
      }
      // The length marker is a raw char value, so a segment can be up to 65535 chars long.
      segmentLength = packed.charAt(pos);
    }
  }


  private static String decode(String segment, int key) {
    char[] chars = segment.toCharArray();
    int index = 0;
    do {
      int mask;
      // The mask cycles with period 7 over the char index, for example index 8 gives 8 % 7 = 1 and
      // mask 122, and each char is XORed with key ^ mask.
      switch (index % 7) {
        case 0:
          mask = 63;
          break;
        case 1:
          mask = 122;
          break;
        case 2:
          mask = 78;
          break;
        case 3:
          mask = 41;
          break;
        case 4:
          mask = 69;
          break;
        case 5:
          mask = 45;
          break;
        default:
          mask = 62;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    // Interned so that equal decoded strings share one instance.
    return new String(chars).intern();
  }


  public ItemListPanel(MainFrame frame, BookEditPanel host) {
    this.frame = frame;
    this.host = host;
    ItemTableModel itemModel = new ItemTableModel();
    // The item model is handed to both the table and a BookmarkTable wrapper, and later code
    // reaches the books only through table.getModel().
    table = new SelectionKeepingTable(this, itemModel, new BookmarkTable(itemModel));
    ready = false;
    buildUi();
  }


  private void buildUi() {
    setLayout(new BorderLayout());

    // The same accent colour is also set on the row header renderer below, so selected rows look
    // the same in both tables.
    table.setSelectionBackground(ThemeMetrics.accentColor);

    table.getTableHeader().setReorderingAllowed(true);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setSortEnabled(settings.getBoolean(strings[14]));

    table.setToolTipsEnabled(settings.getBoolean(strings[0]));

    table.setColumnHidingEnabled(settings.getBoolean(strings[1]));

    table.setFixedColumnsEnabled(settings.getBoolean(strings[16]));
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    table.setGridColor(settings.getColor(strings[5] + settings.getSuffix(), true));

    table.setStriped(settings.getBoolean(strings[22] + settings.getSuffix()));

    table.setAlternateRowColor(settings.getColor(strings[21], true));
    Color bg = new JPanel().getBackground();
    table.setBackground(bg);
    table.setTableName(strings[2]);
    table.restoreLayout();


    // The row header's model wraps the main table's model, so both tables see the same rows.
    rowHeader = new RowHeaderTable(new RowHeaderModel(this, (SelectableTableModel) table.getModel()));
    table.setRowHeaderEnabled(true);
    table.attachRowHeader(rowHeader, 1);

    rowHeader.setBackground(bg);
    // Sharing the main table's selection model keeps row selection identical in both tables
    // without any copying between them.
    rowHeader.setSelectionModel(table.getSelectionModel());
    rowHeader.setIconColumn(0);
    rowHeader.setIconColumn(1);
    rowHeader.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    rowHeader.getTableHeader().setReorderingAllowed(false);
    rowHeader.getTableHeader().setResizingAllowed(false);
    // The icon size sets both cell width and row height with 4 px of padding; a 16x16 icon gives
    // 20 and 20, and if the icon is missing both stay at 20.
    ImageIcon tinyFlag = Settings.getInstance().getIcon(strings[13]);
    int iconWidth = 20;
    rowHeight = 20;
    if (tinyFlag != null) {
      iconWidth = tinyFlag.getIconWidth() + 4;
      rowHeight = tinyFlag.getIconHeight() + 4;
    }
    IconCellRenderer renderer = new HighlightRenderer(this, false);
    renderer.setSelectedBackground(settings.getColor(strings[10] + settings.getSuffix(), true));
    renderer.setDefaultBackground(table.getBackground());
    renderer.setSelectedBackground(ThemeMetrics.accentColor);
    if (settings.getBoolean(strings[9] + settings.getSuffix())) {
      renderer.setStripeColor(ThemeMetrics.backgroundColor);
    }
    rowHeader.getColumnModel().getColumn(0).setCellRenderer(renderer);
    rowHeader.getColumnModel().getColumn(0).setPreferredWidth(iconWidth);
    rowHeader.fixColumnWidth(0);
    rowHeader.getColumnModel().getColumn(1).setCellRenderer(renderer);
    rowHeader.getColumnModel().getColumn(1).setPreferredWidth(iconWidth);
    rowHeader.fixColumnWidth(1);
    // The viewport is exactly two icon columns wide, for example 40 px for a 16 px icon.
    rowHeader.setPreferredScrollableViewportSize(new Dimension(iconWidth * 2, 0));
    // Row heights are only raised here, never lowered, so a larger existing height is kept.
    if (rowHeader.getRowHeight() < rowHeight) {
      rowHeader.setRowHeight(rowHeight);
    }
    if (table.getRowHeight() < rowHeight) {
      table.setRowHeight(rowHeight);
    }

    // Runs after the row heights are set, because applyFont enforces rowHeight and copies the
    // table's height to the row header.
    applyFont(loadFont());
    rowHeader.addCellListener(this);
    table.addCellListener(this);
    // Registered after the tables are built; valueChanged then runs for every selection change,
    // including those made through the row header.
    table.getSelectionModel().addListSelectionListener(this);

    scrollPane = new JScrollPane(table);
    scrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
    scrollPane.setRowHeaderView(rowHeader);
    // Puts the row header's column header in the scroll pane corner above the icon column.
    scrollPane.setCorner(strings[20], rowHeader.getTableHeader());
    add(scrollPane, strings[12]);

    loading = false;
  }


  /**
   * Replaces the model's items and then runs refresh, which reapplies options and restores the
   * saved position and selection.
   */
  public void setItems(Vector items) {
    ((BookmarkTable) table.getModel()).setItems(items);
    refresh();
  }


  /**
   * Default book-list font.
   */
  public static Font defaultFont() {
    return new ContextTextField().getFont();
  }


  public static Font loadFont() {
    // A stored font takes priority; with none, the default from a fresh ContextTextField is used.
    Font font = settings.getFont(strings[8]);
    if (font != null) {
      return font;
    }
    return defaultFont();
  }


  public void applyFont(Font listFont) {
    // A new font can change the table's row height, so the minimum is enforced afterwards and the
    // row header is set to the same height to keep rows lined up.
    table.setListFont(listFont);
    if (table.getRowHeight() < rowHeight) {
      table.setRowHeight(rowHeight);
    }
    rowHeader.setRowHeight(table.getRowHeight());
  }


  /**
   * Overridden so keyboard focus is passed on to the
   * edit panel as well.
   */
  @Override
  public void requestFocus() {
    super.requestFocus();
    // Forwards focus to the edit panel after the panel itself has requested it.
    host.requestFocus();
  }


  public RowHeaderTable getTable() {
    return table;
  }


  public int getSelectedRow() {
    return table.getSelectedRow();
  }


  public int[] getSelectedRows() {
    return table.getSelectedRows();
  }


  /**
   * Id of the currently-selected row, or -1 if no row is
   * selected or the selection is past the end of the
   * list.
   */
  public long getSelectedId() {
    int row = getSelectedRow();
    if (row == -1) {
      return -1L;
    }
    if (row >= getRowCount()) {
      return -1L;
    }
    Item2 item = getItem(row);
    if (item == null) {
      return -1L;
    }
    return item.getId();
  }


  /**
   * Select the row for the book with the given id, optionally
   * scrolling it into view. Falls back to selecting row 0 when
   * the id is -1.
   */
  public void selectById(long id, boolean scrollIntoView) {
    if (id == -1L) {
      if (getRowCount() > 0) {
        table.setRowSelectionInterval(0, 0);
        if (scrollIntoView) {
          scrollPane.getViewport().setViewPosition(new Point(0, 0));
        }
      }
      return;
    }
    // The row comes from the model's lookup by id, and that same row is selected and optionally
    // scrolled to.
    int row = ((BookmarkTable) table.getModel()).indexOfId(id);
    table.setRowSelectionInterval(row, row);
    if (scrollIntoView) {
      table.scrollToRow(row, true);
    }
  }


  public int getRowCount() {
    return ((SelectableTableModel) table.getModel()).getRowCount();
  }


  public int getSelectedCount() {
    return table.getSelectedRowCount();
  }


  /**
   * Count of rows whose books have a non-empty entry list
   * in the store.
   */
  public int countNonEmpty() {
    int total = getRowCount();
    Settings[] guard = AppContext.getSettingsArray();
    int count = 0;
    for (int i = 0; i < total; i++) {
      Item2 book = getItem(i);
      // Makes one store lookup per row, and rows whose lookup returns null are never counted.
      Vector files = AppContext.getDatabase().loadKeysFor(book.getId());
      if (files != null && (files.size() != 0 || guard != null)) {
        count++;
      }
      if (guard != null) {
        break;
      }
    }
    return count;
  }


  /**
   * Indices (in the current display ordering) of rows whose
   * books have a non-empty entry list in the store.
   */
  public int[] findNonEmptyRows() {
    int total = getRowCount();
    Vector matches = new Vector();
    Settings[] guard = AppContext.getSettingsArray();
    for (int i = 0; i < total; i++) {
      Item2 book = getItem(i);
      Vector files = AppContext.getDatabase().loadKeysFor(book.getId());
      if (files != null && (files.size() != 0 || guard != null)) {
        matches.addElement(new Integer(i));
      }
      if (guard != null) {
        break;
      }
    }
    // Copies the collected Integer row indices into a plain int array in display order.
    int[] rows = new int[matches.size()];
    for (int i = 0; i < rows.length; i++) {
      rows[i] = ((Integer) matches.elementAt(i)).intValue();
      if (guard != null) {
        break;
      }
    }
    return rows;
  }


  public Item2 getItem(int row) {
    return ((BookmarkTable) table.getModel()).getItemAt(row);
  }


  /**
   * Select every row in the list.
   */
  public void selectAll() {
    table.selectAll();
  }


  /**
   * Open the currently-selected book in the edit panel:
   * capture the scroll position + row in the current history
   * entry, show the form, show the book and reset the
   * frame's view.
   */
  public void openSelected() {
    if (table.getSelectedRowCount() <= 0) {
      return;
    }
    int row = getSelectedRow();
    // Marks are cleared before the selected row is read from the model and shown.
    clearRowMarks();
    HistoryEntry entry = (HistoryEntry) frame.getModel().current();
    if (entry != null) {
      // The viewport position and row are saved into the current history entry so that refresh can
      // bring the list back to the same place; entry.zoom holds the row index.
      entry.scrollPoint = scrollPane.getViewport().getViewPosition();
      entry.zoom = row;
    }
    host.showForm();
    host.showBook(((BookmarkTable) table.getModel()).getItemAt(row));
    table.setCurrentRow(row);
    // Runs last, after the edit panel already shows the book.
    frame.resetView();
  }


  /**
   * Delete all selected rows after a confirmation prompt.
   */
  public void deleteSelected() {
    Settings[] guard = AppContext.getSettingsArray();
    int rowCount = table.getRowCount();
    if ((rowCount <= 0)) {
      return;
    }
    int selectedCount = table.getSelectedRowCount();
    if (selectedCount <= 0) {
      return;
    }
    // The selected count fills the confirmation message, and a "no" answer returns without
    // deleting anything.
    Object[] args = {new Integer(selectedCount)};
    if (!Dialogs.confirmYesNo(frame, settings.formatMessage(strings[19], args), settings.getString(strings[15]))) {
      return;
    }
    int[] rows = table.getSelectedRows();
    for (int i = 0; i < rows.length; i++) {
      Item2 book = getItem(rows[i]);
      if (book != null) {
        // Each book is deleted from the database by its id; rows are not removed from the table
        // here.
        AppContext.getDatabase().deleteRecordByKey(book.getId());
      }
      if ((guard != null)) {
        break;
      }
    }
    ReaderDatabase.setSuppressed(true);
    // The list is rebuilt through the frame's search reset rather than by editing the model in
    // place.
    frame.resetSearch();
  }


  public void refresh() {
    Settings[] guard = AppContext.getSettingsArray();
    // Display options are reapplied and the table reloaded only when the list has rows.
    if (getRowCount() > 0) {
      table.setSortEnabled(settings.getBoolean(strings[7]));
      table.setToolTipsEnabled(settings.getBoolean(strings[17]));
      table.setColumnHidingEnabled(settings.getBoolean(strings[6]));
      table.setFixedColumnsEnabled(settings.getBoolean(strings[3]));
      table.reloadPlain();
    }

    host.showBookList();
    // force repaint
    rowHeader.revalidate();
    // paintAll paints synchronously with the row header's current Graphics instead of waiting for
    // a queued repaint.
    rowHeader.paintAll(rowHeader.getGraphics());
    // restore view position + selected row
    HistoryEntry entry = (HistoryEntry) frame.getModel().current();
    if (entry != null) {
      // A missing scroll point defaults to the origin and is stored back into the entry.
      if (entry.scrollPoint == null) {
        entry.scrollPoint = new Point(0, 0);
      }
      scrollPane.getViewport().setViewPosition(entry.scrollPoint);
      int row = entry.zoom;
      // A saved row of -1 means nothing was recorded and is treated as row 0.
      if (row == -1) {
        row = 0;
      }
      // A saved row beyond the current row count, as after deletions, is skipped rather than
      // selected.
      if (row < table.getRowCount()) {
        table.setRowSelectionInterval(row, row);
        table.scrollToRow(row, true);
      }
      if (guard == null) {
        frame.repaint(0, 0, frame.getSize().width, frame.getSize().height);
        requestFocus();
        return;
      }
    }
    // With no history entry, the first row is selected if the list has any rows.
    if (table.getRowCount() > 0) {
      table.setRowSelectionInterval(0, 0);
    }
    frame.repaint(0, 0, frame.getSize().width, frame.getSize().height);
    requestFocus();
  }


  public void addSelectionListener(ListSelectionListener listener) {
    table.getSelectionModel().addListSelectionListener(listener);
  }


  /**
   * Cancel any in-progress table edit.
   */
  public void cancelEdit() {
    // Cancels only when an editor is active.
    if (table.getActiveEditor() != null) {
      table.cancelActiveEdit();
    }
  }


  /**
   * Handle a cell event sourced from the list's table or
   * the row-header table. A zoom on the row header opens
   * the selected book.
   */
  @Override
  public void onCellSelected(CellEvent event) {
    int row = event.getRow();
    Settings[] guard = AppContext.getSettingsArray();
    int type = event.getType();
    if (event.getSource() == rowHeader) {
      // Before acting on a row header event, any edit in the main table is committed; if editing
      // is still running afterwards, the event is dropped.
      if (table.getEditingRow() != -1) {
        ReaderCellEditor editor = (ReaderCellEditor) table.getCellEditor(table.getEditingRow(), table.getEditingColumn());
        editor.stopCellEditing();
      }
      if (table.getEditingRow() != -1) {
        return;
      }
      switch (type) {
        case 0:
          table.requestFocus();
          if ((guard != null)) {
            break;
          }
          return;
        case 1:
          break;
        default:
          return;
      }
      // The book shown is the selected row, while the history entry records the event's row.
      clearRowMarks();
      int sel = getSelectedRow();
      HistoryEntry entry = (HistoryEntry) frame.getModel().current();
      if (entry != null) {
        entry.scrollPoint = scrollPane.getViewport().getViewPosition();
        entry.zoom = row;
      }
      host.showForm();
      host.showBook(((BookmarkTable) table.getModel()).getItemAt(sel));
      table.setCurrentRow(sel);
      frame.resetView();
    } else {
      // Events from the main table are ignored while a cell is being edited.
      if (table.getEditingRow() != -1) {
        return;
      }
      HistoryEntry entry = (HistoryEntry) frame.getModel().current();
      if (entry != null) {
        entry.scrollPoint = scrollPane.getViewport().getViewPosition();
        entry.zoom = row;
      }
      // the results view of the window acts on the cell
      ((SearchDocument) frame.getResultsView()).openCell(row, type);
    }
  }


  // called whenever the selection changes; clears the model mark on
  // each row in the changed range.
  @Override
  public void valueChanged(ListSelectionEvent event) {
    AppLog.rootLog.debug(strings[11]);
    Settings[] guard = AppContext.getSettingsArray();
    BookmarkTable model = (BookmarkTable) table.getModel();
    // Intermediate events are skipped so that a drag selection is handled once, after it ends.
    if (event.getValueIsAdjusting()) {
      return;
    }
    int first = event.getFirstIndex();
    int last = event.getLastIndex();
    if (first == -1) {
      return;
    }
    // first..last spans every row whose selection changed in either direction, and only rows the
    // model reports as selected get cleared.
    for (int row = first; row <= last; ++row) {
      if (model.isRowSelected(row)) {
        AppLog.rootLog.debug(strings[4] + row);
        model.setRowSelected(row, false);
      }
      if ((guard != null)) {
        break;
      }
    }
  }


  private void clearRowMarks() {
    AppLog.rootLog.debug(strings[18]);
    Settings[] guard = AppContext.getSettingsArray();
    BookmarkTable model = (BookmarkTable) table.getModel();
    int[] rows = table.getSelectedRows();
    // An empty selection, or one that starts at -1, leaves all marks unchanged.
    if (rows.length == 0) {
      return;
    }
    if (rows[0] == -1) {
      return;
    }
    // clear the model mark on every selected row
    for (int i = 0; i < rows.length; i++) {
      if (model.isRowSelected(rows[i])) {
        AppLog.rootLog.debug(strings[23] + rows[i]);
        model.setRowSelected(rows[i], false);
      }
      if ((guard != null)) {
        break;
      }
    }
  }
}
