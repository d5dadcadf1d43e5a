/*
 * Shows the chapters of a loaded book in an editable, persistent table, with a text field above it
 * and buttons and a right-click menu for editing rows. Rows can be cut, copied, pasted, deleted or
 * inserted. Copies go to the system clipboard as chapter objects, and text pasted from other
 * programs is read as CSV. `loadBook` swaps in a table keyed by the book index and fills the
 * shared model. Every menu and button action first commits any open cell edit through
 * `stopEditing`. The `editors` array takes the text field's value for the current index whenever
 * an editor is saved.
 */
package com.cynedor.chapter;

import com.csvreader.CsvReader;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.EnhancedTable;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainFrame;
import com.cynedor.ui.ReaderCellEditor;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.CellRenderer;
import com.cynedor.ui2.SubRecordTablePanel;
import com.cynedor.ui2.FilePathPanel;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.StripedCellRenderer;
import com.cynedor.ui2.ThemeMetrics;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ChapterTablePanel extends SubRecordTablePanel implements ActionListener, ClipboardOwner, MouseListener {
   /**
    * One record per editor page; `saveEditor` writes the text field's text into the entry at
    * `editorIndex`.
    */
   protected BookRecord[] editors;

   protected int editorIndex;

   private Dimension screenSize;

   private Clipboard clipboard;

   /**
    * Flavor for this panel's own chapter transfers; `pasteRows` checks it before falling back to
    * plain text.
    */
   private DataFlavor chapterFlavor;

   /**
    * Replaced each time `createTable` runs, so it always belongs to the current `table`.
    */
   private ChapterTableModel model;

   private ContextTextField searchField;

   private ActionButton reorderButton;

   private ActionButton newButton;

   private JPopupMenu contextMenu;

   private JMenuItem cutItem;
   private JMenuItem copyItem;
   private JMenuItem deleteItem;
   private JMenuItem pasteItem;
   private JMenuItem insertAboveItem;
   private JMenuItem insertBelowItem;
   private JMenuItem moveItem;

   /**
    * Table row under the last popup trigger, or -1 when the click was outside any valid row; the
    * insert and move actions read it.
    */
   private int popupRow;

   /**
    * Shared by every instance, since it is fetched once when the class loads.
    */
   private static Settings settings = Settings.getInstance();

   public ChapterTablePanel(AppContext context, JTabbedPane p, int i) {
      super(context, p, i);
      buildUi();
   }

   private void buildUi() {
      this.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      this.clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // The flavor is built from the ChapterObject class, so a paste only matches transfers that
      // offer that exact class.
      this.chapterFlavor = new DataFlavor(new ChapterObject().getClass(), strings[13]);
      // build the data table
      createTable(strings[39]);
      this.scrollPane = new JScrollPane(this.table);
      this.scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
      this.scrollPane.getVerticalScrollBar().setUnitIncrement(10);
      add(this.scrollPane, strings[36]);
      // build the popup menu
      this.contextMenu = new JPopupMenu();
      this.cutItem = MainFrame.createMenuItemWithIcon(strings[11], strings[33], null, this);
      this.contextMenu.add(this.cutItem);
      this.copyItem = MainFrame.createMenuItemWithIcon(strings[22], strings[26], null, this);
      this.contextMenu.add(this.copyItem);
      this.pasteItem = MainFrame.createMenuItemWithIcon(strings[28], strings[23], null, this);
      this.contextMenu.add(this.pasteItem);
      this.deleteItem = MainFrame.createMenuItemWithIcon(strings[35], strings[32], null, this);
      this.contextMenu.add(this.deleteItem);
      this.contextMenu.addSeparator();
      this.insertAboveItem = MainFrame.createMenuItem(strings[21], this);
      this.contextMenu.add(this.insertAboveItem);
      this.insertBelowItem = MainFrame.createMenuItem(strings[9], this);
      this.contextMenu.add(this.insertBelowItem);
      this.moveItem = MainFrame.createMenuItem(strings[16], this);
      this.contextMenu.add(this.moveItem);
      // build the text field panel
      JPanel p1 = new JPanel();
      LocalizedLabel lbl = new LocalizedLabel(strings[5]);
      p1.add(lbl);
      // The field's editable state follows the panel's `editable` flag, the same flag that enables
      // the toolbar buttons.
      this.searchField = new ContextTextField(ThemeMetrics.getRowHeight(), 255);
      this.searchField.setEditable(this.editable);
      p1.add(this.searchField);
      // Set the fonts to use on this panel
      Font f = settings.getFont(strings[4]);
      if (f != null) {
         lbl.setFont(f);
         this.searchField.setFont(f);
      }
      // build the edit panel
      JPanel p2 = new JPanel();
      // Toolbar buttons
      this.reorderButton = new ActionButton(settings.getString(strings[12]));
      this.reorderButton.addActionListener(this);
      this.reorderButton.setEnabled(this.editable);
      p2.add(this.reorderButton);
      this.newButton = new ActionButton(settings.getString(strings[40]));
      this.newButton.addActionListener(this);
      this.newButton.setEnabled(this.editable);
      p2.add(this.newButton);
      // now add the panels to this
      JPanel p3 = new JPanel(new BorderLayout());
      p3.add(p1, strings[15]);
      p3.add(p2, strings[34]);
      add(p3, strings[19]);
   }

   public void loadBook(BookObject book, int index) {
      // build the data table
      String persistString = strings[2] + index;
      // The table is rebuilt only when the session key for this book index differs. A table keyed
      // for the same index is reused along with its persisted layout. A rebuilt table must be put
      // back into the scroll pane, or the old one stays visible.
      if (!persistString.equals(this.table.getSessionKey())) {
         createTable(persistString);
         this.scrollPane.setViewportView(this.table);
      }
      // set the model so that the data fills the table
      if (this.model != null) {
         // `createTable` always sets `model`, so this branch runs unless creation failed.
         // `selectEditor(0)` saves the current editor first whenever `editorIndex` is not 0.
         this.model.loadBook(book);
         // clear the internals
         selectEditor(0);
      }
      // set the first row as the selected row
      if (this.table.getRowCount() > 0) {
         // Selecting row 0 gives the table a valid selection for the popup and the clipboard
         // actions, which all read the selected rows.
         this.table.setRowSelectionInterval(0, 0);
      }
   }

   /**
    * `saveEditor` runs first so the returned array includes text typed since the last page switch.
    */
   public BookRecord[] getEditors() {
      // commit any data in the current panels to the arrays
      saveEditor();
      // return the new array
      return this.editors;
   }

   public void selectEditor(int index) {
      // only save the panel if the index has changed
      if (index != this.editorIndex) {
         // Saves before the model switches pages, so the outgoing editor keeps its text. With an
         // unchanged index, nothing is written back.
         saveEditor();
      }
      // send it off to get restored
      this.model.selectPage(index);
      // After the model changes page, the selection resets to the first row whenever rows exist.
      if (this.table.getRowCount() > 0) {
         this.table.setRowSelectionInterval(0, 0);
      }
   }

   /**
    * Flush any values being edited in the table.
    */
   public boolean stopEditing() {
      // Only an active edit is stopped. The result is true when no cell is left in edit mode, so
      // callers can abandon an action if the editor rejected its value.
      if (this.table.getEditingRow() != -1) {
         ((ReaderCellEditor) this.table.getCellEditor(this.table.getEditingRow(), this.table.getEditingColumn())).stopCellEditing();
      }
      return (this.table.getEditingRow() != -1) == false;
   }

   /**
    * Delegates wholly to the table's `unregister`, the same call `createTable` makes after
    * configuring a new table.
    */
   public void refreshTable() {
      this.table.unregister();
   }

   /**
    * Reports a change in either the row data or the text field, so a caller checking before save
    * sees both.
    */
   public boolean isModified() {
      if (this.model.isModified() || this.searchField.isChanged()) {
         return true;
      }
      return false;
   }

   /**
    * Clears the model's modified flag and syncs the field's stored text, so `isModified` reads
    * false until the next change.
    */
   public void setFieldsEnabled(boolean isEditable) {
      this.model.setModified(false);
      this.searchField.syncStoredText(isEditable);
   }

   /**
    * Migrate the data from the form back into the editors array.
    */
   private void saveEditor() {
      this.editors[this.editorIndex].setTitle(this.searchField.getText());
   }

   /**
    * Builds a new model and table, configures columns by model index, and sets a separate editor
    * and renderer for column 10. The key passed in becomes the session key that `loadBook`
    * compares against.
    */
   public void createTable(String tableKey) {
      // build the model. then add it to the table
      this.model = new ChapterTableModel(this);
      // The model gets this panel as its owner, which lets it call the static accessors at the end
      // of the class.
      this.table = new EnhancedTable(this.model);
      this.table.setSelectionBackground(ThemeMetrics.accentColor);
      this.table.getTableHeader().setReorderingAllowed(true);
      this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      this.table.setSessionKey(tableKey);
      this.table.setPersistent(true);
      this.table.unregister();
      this.table.addMouseListener(this);
      this.table.setBackground(new JPanel().getBackground());
      // Both settings keys get the settings suffix appended, so fill-viewport and locking can
      // differ per suffix. Fill-viewport defaults to true.
      this.table.setFillViewport(settings.getBoolean(strings[7] + settings.getSuffix(), true));
      this.table.setLocked(settings.getBoolean(strings[6] + settings.getSuffix()));
      Font font = settings.getFont(strings[37]);
      if (font != null) {
         this.table.setCustomFont(font);
      }
      // apply the custom settings
      this.table.setColumnValue(0, 128L);
      // Columns 2 to 5 share one entry store, each with a different selector argument; column 6
      // takes a choice list from the database lookup.
      configureColumn(2, ReaderDatabase.getEntryStore(), 1);
      configureColumn(3, ReaderDatabase.getEntryStore(), 3);
      configureColumn(4, ReaderDatabase.getEntryStore(), 4);
      configureColumn(5, ReaderDatabase.getEntryStore(), 2);
      setChoiceColumn(6, AppContext.getDatabase().getLookup(16));
      this.table.setColumnValue(7, 2L);
      this.table.setColumnValue(8, 257L);
      //  build the editor for the file chooser        
      FilePathPanel panel = new FilePathPanel();
      // The editor panel's browse control follows `editable`, while the renderer panel below is
      // never editable, so the cell only offers browsing while it is being edited.
      panel.setReady(false);
      panel.clearBorder(true);
      panel.setEditableWithBrowse(this.editable);
      CellRenderer renderer = new CellRenderer(panel);
      this.table.setColumnEditor(10, renderer);
      // build the renderer for the file chooser        
      panel = new FilePathPanel();
      panel.setReady(false);
      panel.clearBorder(true);
      panel.setEditableWithBrowse(false);
      StripedCellRenderer renderer2 = new StripedCellRenderer(panel);
      this.table.setColumnRenderer(10, renderer2);
   }

   /**
    * Each selected row becomes one ChapterObject with id -1 built from model columns 1 to 12. The
    * table keeps its rows unchanged.
    */
   public void copySelected() {
      AppLog.rootLog.debug(strings[0]);
      // get the selected rows from the table
      int[] rows = this.table.getSelectedRows();
      // Nothing is put on the clipboard when no row is selected, so earlier clipboard contents
      // stay.
      if (rows.length == 0) {
         return;
      }
      ChapterTransferable rec = new ChapterTransferable(this);
      for (int i = 0; i < rows.length; i++) {
         rec.addChapter(new ChapterObject(-1,
            (String) this.model.getValueAt(rows[i], 1), (String) this.model.getValueAt(rows[i], 2), (String) this.model
               .getValueAt(rows[i], 3), (String) this.model.getValueAt(rows[i], 4), (String) this.model.getValueAt(rows[i], 5), (String) this.model
               .getValueAt(rows[i], 6), (String) this.model.getValueAt(rows[i], 7), (String) this.model.getValueAt(rows[i], 8), (String) this.model
               .getValueAt(rows[i], 9), (String) this.model.getValueAt(rows[i], 10), (String) this.model.getValueAt(rows[i], 11), (String) this.model
               .getValueAt(rows[i], 12)));
      }
      // Passing this panel as owner makes the clipboard call `lostOwnership` when another copy
      // replaces this one.
      this.clipboard.setContents(rec, this);
   }

   /**
    * Copies the selection the same way `copySelected` does, then blanks the selected rows in place
    * rather than removing them.
    */
   public void cutSelected() {
      AppLog.rootLog.debug(strings[29]);
      // get the selected rows from the table
      int[] rows = this.table.getSelectedRows();
      if (rows.length == 0) {
         return;
      }
      ChapterTransferable rec = new ChapterTransferable(this);
      for (int i = 0; i < rows.length; i++) {
         rec.addChapter(new ChapterObject(-1,
            (String) this.model.getValueAt(rows[i], 1), (String) this.model.getValueAt(rows[i], 2), (String) this.model
               .getValueAt(rows[i], 3), (String) this.model.getValueAt(rows[i], 4), (String) this.model.getValueAt(rows[i], 5), (String) this.model
               .getValueAt(rows[i], 6), (String) this.model.getValueAt(rows[i], 7), (String) this.model.getValueAt(rows[i], 8), (String) this.model
               .getValueAt(rows[i], 9), (String) this.model.getValueAt(rows[i], 10), (String) this.model.getValueAt(rows[i], 11), (String) this.model
               .getValueAt(rows[i], 12)));
      }
      this.clipboard.setContents(rec, this);

      // now blank out all of the selected rows
      for (int i = 0; i < rows.length; i++) {
         // Passing null to `populateRow` blanks the row. The row count is unchanged, so the rest
         // of the selection keeps its indices.
         this.model.populateRow(null, rows[i]);
      }
      // One full-data event after the loop repaints every blanked row at once.
      this.model.fireTableDataChanged();
   }

   /**
    * Pastes into the selected rows in order. Once the selection runs out, each extra chapter goes
    * into the row after the last one filled. With no selection, nothing is pasted.
    */
   public void pasteRows() {
      AppLog.rootLog.debug(strings[17]);
      // Passing this panel as requestor matches the owner given in the copy and cut methods.
      Transferable transferable = this.clipboard.getContents(this);
      if (transferable == null) {
         AppLog.rootLog.debug(strings[27]);
         return;
      }
      int rows[] = this.table.getSelectedRows();
      if (rows.length == 0) {
         return;
      }
      // Chapter objects from this panel are tried first; plain text is used only when that flavor
      // is not offered.
      if (transferable.isDataFlavorSupported(this.chapterFlavor)) {
         AppLog.rootLog.debug(strings[24]);
         // plop the pasted rows into the selected rows
         // designated by that user          
         try {
            // `row` lives outside the loop, so the overflow branch can keep counting up from the
            // last filled row across iterations.
            int row = 0;
            Enumeration e = (Enumeration) transferable.getTransferData(this.chapterFlavor);
            if (e == null) {
               return;
            }
            int index = 0;
            while (e.hasMoreElements()) {
               ChapterObject chapter = ((ChapterObject) e.nextElement());
               try {
                  // Selected rows {3,4} and three chapters: the first two fill rows 3 and 4. The
                  // third reads `rows[2]`, which throws, so `row` goes from 4 to 5,
                  // `model.removePage(5)` runs, and row 5 is filled. A fourth chapter would go
                  // into row 6.
                  row = rows[index];
                  this.model.populateRow(chapter, row);
                  // each selected row gets replaced               
               } catch (Exception ex) {
                  // if we ever run out of selected to rows fill, then insert
                  model.removePage(++row);
                  this.model.populateRow(chapter, row);
               }
               index++;
            }
         } catch (Exception e) {
            // Any failure while reading the transfer is only logged. The table is still refreshed,
            // so chapters pasted before the failure stay.
            AppLog.rootLog.debug(e, e);
         }
         this.model.fireTableDataChanged();
      } else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
         // this is a csv document coming from another program           
         // get the text.
         AppLog.rootLog.debug(strings[25]);
         String s = null;
         try {
            // Text is parsed as CSV, and each record needs exactly twelve fields, the same count
            // the copy methods take from model columns 1 to 12.
            s = (String) transferable.getTransferData(DataFlavor.stringFlavor);
            AppLog.rootLog.debug(strings[10] + s);
            Vector pages = new Vector();
            CsvReader reader = CsvReader.parse(s);
            // Empty records are skipped, so blank lines in the pasted text neither create chapters
            // nor count as mismatched rows.
            reader.setSkipEmptyRecords(true);
            while (reader.readRecord()) {
               // a String array to hold each row of data
               String[] data = new String[12];
               // gets the number of columns in this data
               int numColumns = reader.getColumnCount();
               // check to make sure the counts match
               if (numColumns == data.length) {
                  // the columns match so load them into our data array
                  AppLog.rootLog.debug(strings[30] + numColumns + strings[14]);
                  // Reached only when the count equals 12. A record with 11 or 13 fields goes to
                  // the else branch and is logged and dropped.
                  for (int i = 0; i < numColumns; i++) {
                     data[i] = reader.get(i);
                  }
                  // build a new chapter object and add it to the vector                        
                  pages.addElement(new ChapterObject(-1, data[0], data[1], data[2],
                     data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11]));
               } else {
                  // skip any rows that don't have the expected number of columns
                  AppLog.rootLog.debug(strings[8] + data.length + strings[31] + numColumns + strings[1]);
               }
            }
            // All records are parsed into `pages` before the table changes, so a parse error stops
            // the paste before any row is written.
            reader.close();
            // plop the pasted rows into the selected rows
            // designated by that user          
            int row = 0;
            Enumeration e = pages.elements();
            if (e == null) {
               return;
            }
            int index = 0;
            while (e.hasMoreElements()) {
               ChapterObject chapter = ((ChapterObject) e.nextElement());
               try {
                  // Rows are filled the same way as in the chapter-flavor branch above: selected
                  // rows first, then one row past the last filled one for each extra chapter.
                  row = rows[index];
                  this.model.populateRow(chapter, row);
                  // each selected row gets replaced               
               } catch (Exception ex) {
                  // if we ever run out of selected to rows fill, then insert
                  model.removePage(++row);
                  this.model.populateRow(chapter, row);
               }
               index++;
            }
         } catch (Exception e) {
            AppLog.rootLog.debug(e, e);
         }
         this.model.fireTableDataChanged();
      } else {
         // Any other clipboard content is only logged; the table is left untouched.
         AppLog.rootLog.debug(strings[3]);
      }
   }

   /**
    * Removes the selected rows but refuses when no row or every row is selected, so at least one
    * row always remains.
    */
   public void deleteSelected() {
      AppLog.rootLog.debug(strings[20]);
      int[] rows = this.table.getSelectedRows();
      if (rows.length == 0) {
         return;
      }
      if (this.table.getRowCount() == rows.length) {
         return;
      }
      // flag the selected rows as deleted
      for (int i = 0; i < rows.length; i++) {
         // Every selected row is flagged before any is cleared, so clearing cannot shift a
         // selected index out of place.
         this.model.getChapter(rows[i]).flagAsDeleted();
      }
      // The bound re-reads `getRowCount` on every pass. After each `clearPage`, `i` steps back so
      // the same index is checked again.
      for (int i = 0; i < this.model.getRowCount(); i++) {
         if (this.model.getChapter(i).isChapterDeleted()) {
            this.model.clearPage(i);
            i--;
         }
      }
      this.model.fireTableDataChanged();
   }

   /**
    * Each branch commits the open cell edit through `stopEditing` and stops there if the edit
    * could not be committed. Only the branch for the source component then runs.
    */
   public void actionPerformed(ActionEvent e) {
      Component obj = (Component) e.getSource();
      if (obj == this.newButton) {
         if (stopEditing() == false) {
            return;
         }
         this.model.addChapter();
      }
      if (obj == this.reorderButton) {
         if (stopEditing() == false) {
            return;
         }
         // The chapter index is the selected tab position minus `tabOffset`, the number of tabs
         // before the first chapter tab.
         model.removeChapter(this.tabbedPane.getSelectedIndex() - this.tabOffset);
      }
      // if the cut menu item was selected
      if (obj == this.cutItem) {
         if (stopEditing() == false) {
            return;
         }
         cutSelected();
      }

      // if the copy menu item was selected
      if (obj == this.copyItem) {
         if (stopEditing() == false) {
            return;
         }
         copySelected();
      }
      if (obj == this.pasteItem) {
         if (stopEditing() == false) {
            return;
         }
         pasteRows();
      }
      if (obj == this.deleteItem) {
         if (stopEditing() == false) {
            return;
         }
         deleteSelected();
      }
      if (obj == this.insertAboveItem) {
         if (stopEditing() == false) {
            return;
         }
         // Insert-above passes the popup row itself and insert-below passes the next row, both to
         // `model.removePage`.
         model.removePage(this.popupRow);
      }
      if (obj == this.insertBelowItem) {
         if (stopEditing() == false) {
            return;
         }
         model.removePage(this.popupRow + 1);
      }
      if (obj == this.moveItem) {
         if (stopEditing() == false) {
            return;
         }
         // Passes the current chapter index and the row below the popup row to the model's
         // `splitChapter`.
         model.splitChapter(this.tabbedPane.getSelectedIndex() - this.tabOffset, this.popupRow + 1);
      }
   }

   public void mouseClicked(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   /**
    * Both press and release are checked because which mouse event is the popup trigger differs
    * between platforms.
    */
   public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
         showPopup(e);
      }
   }

   public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
         showPopup(e);
      }
   }

   /**
    * Shows the context menu only when the database access mode is 0 and the click lands in model
    * column 0. The clicked row is recorded for the insert and move actions.
    */
   private void showPopup(MouseEvent e) {
      AppLog.rootLog.debug(strings[41]);
      if (AppContext.getDatabase().getAccessMode() != 0) {
         return;
      }
      // only pop up over the first column
      if (this.table.convertColumnIndexToModel(this.table.columnAtPoint(e.getPoint())) != 0) {
         // The view column is converted to a model index, so the check still finds column 0 after
         // the user drags columns around, which `createTable` allows.
         return;
      }
      this.popupRow = this.table.rowAtPoint(e.getPoint());
      // `rowAtPoint` gives -1 below the last row. The -1 is stored so later actions cannot use a
      // stale row.
      if (this.popupRow < 0 || this.popupRow > this.model.getRowCount()) {
         this.popupRow = -1;
         return;
      } else {
         // popup the menu      
         AppLog.rootLog.debug(strings[38] + this.popupRow);
         // A row outside the current selection becomes the only selected row; a click inside a
         // multi-row selection keeps it, so cut and copy act on all those rows.
         if (!this.table.isRowSelected(this.popupRow)) {
            this.table.setRowSelectionInterval(this.popupRow, this.popupRow);
         }

         positionPopup(e.getPoint());
      }
   }

   /**
    * Shifts the popup up and left so it stays on screen. With a screen height of 1080, a cursor y
    * of 1000 and a menu height of 150, the offset is 1000 + 150 - 1080 + 10 = 80, so the menu
    * opens 80 pixels higher.
    */
   private void positionPopup(Point pt) {
      Point cursor = new Point(pt);
      // The point is copied before conversion so screen coordinates are used for the bounds check,
      // while `pt` keeps the local coordinates used to show the menu.
      SwingUtilities.convertPointToScreen(cursor, this);
      Dimension d = this.contextMenu.getPreferredSize();
      if (cursor.y + d.height > this.screenSize.height) {
         int offset = (cursor.y + d.height - this.screenSize.height) + 10;
         pt.y -= offset;
      }
      if (cursor.x + d.width > this.screenSize.width) {
         int offset = (cursor.x + d.width - this.screenSize.width) + 10;
         pt.x -= offset;
      }
      // check the number of selected rows and enable/disable the delete
      // option appropriately
      if (this.table.getRowCount() == this.table.getSelectedRowCount()) {
         // This matches the guard in `deleteSelected`: with every row selected, delete is
         // disabled, so the table is never emptied.
         this.deleteItem.setEnabled(false);
      } else {
         this.deleteItem.setEnabled(true);
      }
      // The component tree is refreshed before showing, so the menu follows any look-and-feel
      // change made since it was built.
      SwingUtilities.updateComponentTreeUI(this.contextMenu);
      this.contextMenu.show(this.table, pt.x, pt.y);
   }

   /**
    * Called when this panel no longer owns the clipboard contents.
    */
   public void lostOwnership(Clipboard clipboard, Transferable contents) {
      // Only logs; the clipboard keeps whatever the new owner put there.
      AppLog.rootLog.debug(strings[18]);
   }

   // accessors of the contents table model, one per field

   static JTabbedPane getTabPane(ChapterTablePanel panel) {
      // These static accessors hand package code, such as the table model, the panel's protected
      // and private members.
      return panel.tabbedPane;
   }

   static int getTabOffset(ChapterTablePanel panel) {
      return panel.tabOffset;
   }

   static boolean isEditable(ChapterTablePanel panel) {
      return panel.editable;
   }

   static ContextTextField getSearchField(ChapterTablePanel panel) {
      return panel.searchField;
   }

   /** the button that removes a volume */
   static ActionButton getCutButton(ChapterTablePanel panel) {
      return panel.reorderButton;
   }

   static ActionButton getNewButton(ChapterTablePanel panel) {
      return panel.newButton;
   }

   /**
    * Filled once in the static block below. Every label, settings key, layout constraint and log
    * message in the class is read from it by index.
    */
   private static final String[] strings;
   static {
      // Fills 42 entries from two encoded groups. Each segment's length comes from the character
      // that follows the previous segment. Each character is XORed with the group key combined
      // with one of seven masks, chosen by the character's position modulo 7.
      String[] decoded = new String[42];
      int count = 0;
      String encoded = "";
      int length = encoded.length();
      char size = 6;
      int pos = -1;
      int key = 43;
      boolean lastGroup = false;
      while (true) {
         pos++;
         // `pos` is moved forward past the length character, so the segment read starts just after
         // it.
         char[] chars = encoded.substring(pos, pos + size).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 120;
               break;

            case 1:
               mask = 106;
               break;

            case 2:
               mask = 22;
               break;

            case 3:
               mask = 36;
               break;

            case 4:
               mask = 64;
               break;

            case 5:
               mask = 40;
               break;

            default:
               mask = 84;
               break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         // Within a group, the character after each segment gives the next segment's length. At
         // the end of the group, control falls through to the group switch.
         if ((pos += size) < length) {
            size = encoded.charAt(pos);
            continue;
         }
         // The second group's end finishes decoding; the first group's end loads the second group
         // with its own key and starting segment length.
         if (lastGroup) {
            break;
         }
         // switch to the second group of encoded strings
         encoded = "";
         length = encoded.length();
         size = '\r';
         pos = -1;
         key = 9;
         lastGroup = true;
      }
      // The array is assigned only after both groups are decoded, so no instance sees a partly
      // filled table.
      strings = decoded;
   }
}
