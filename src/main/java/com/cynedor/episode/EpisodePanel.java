/*
 * Builds and drives a Swing panel that shows one season's episodes in a table. Below the table are
 * a title field, a running-time spinner, two integer spinners, and two buttons that call the
 * model's addEpisode and removeEpisode. showEpisode rebuilds the table when the per-season session
 * key changes, clears the inputs and loads the video into the model. Spinner edits flow through
 * stateChanged into the Season at currentIndex. A popup on the first column offers clipboard,
 * delete and row actions, each dispatched from actionPerformed after finishEditing commits any
 * open cell edit. Clipboard rows travel as EpisodeObject lists under a custom DataFlavor or as
 * 35-field CSV text.
 */
package com.cynedor.episode;

import com.csvreader.CsvReader;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.MainFrame;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.EnhancedTable;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ReaderCellEditor;
import com.cynedor.ui.StepSpinnerModel;
import com.cynedor.ui2.CellRenderer;
import com.cynedor.ui2.SubRecordTablePanel;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.FilePathPanel;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.ThemeMetrics;
import com.cynedor.ui2.StripedCellRenderer;
import com.cynedor.ui2.EntryStore;
import com.cynedor.util.AppLog;
import com.cynedor.util.Duration;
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

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own listener for buttons, menu items, spinners and table mouse events, and as
 * clipboard owner, so every handler compares the event source against the fields below.
 */
public class EpisodePanel extends SubRecordTablePanel implements ActionListener, ChangeListener, ClipboardOwner, MouseListener
{
   /**
    * Seasons edited by this panel; currentIndex picks the one that saveCurrent, stateChanged and
    * positionPopup read and write.
    */
   protected Season[] items;
   protected int currentIndex;
   private Dimension screenSize;
   private Clipboard clipboard;
   private DataFlavor episodeFlavor;
   private EpisodeTableModel tableModel;
   private ContextTextField textField;
   private NumberSpinner ratingSpinner; 
   private NumberSpinner firstSpinner;
   private NumberSpinner lastSpinner;
   private ActionButton applyButton;
   private ActionButton resetButton;
   
   private JPopupMenu popupMenu;
   private JMenuItem copyItem;
   private JMenuItem pasteItem;
   private JMenuItem deleteItem;
   private JMenuItem cutItem;
   private JMenuItem moveUpItem;
   private JMenuItem moveDownItem;
   private JMenuItem markItem;
   private JMenuItem moveItem;
   /**
    * Model row under the pointer when the popup last opened, or -1 when the click fell outside the
    * rows; the move, split and mark actions act on it.
    */
   private int popupRow;
   
   /**
    * One shared Settings instance supplies labels, fonts and flags for every panel, and the
    * resources accessor hands it out.
    */
   private static Settings settings = Settings.getInstance();

   public EpisodePanel(AppContext context, JTabbedPane tabbedPane, int tabIndex)
   {
      super(context, tabbedPane, tabIndex);
      buildUi();   
   }
   
   private void buildUi()
   {
      // Screen size is read once here and used by positionPopup to keep the menu on screen.
      this.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // The flavor is keyed to the EpisodeObject class so pasteRows can tell episode rows from
      // plain text on the clipboard.
      Class clazz = new EpisodeObject().getClass();
      episodeFlavor = new DataFlavor(clazz, strings[0]);
      
      // The table must exist before the scroll pane wraps it; showEpisode later swaps a rebuilt
      // table into this same scroll pane's viewport.
      configureTable(strings[40]);
      scrollPane = new JScrollPane(table);
      scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
      scrollPane.getVerticalScrollBar().setUnitIncrement(10);
      
      add(scrollPane, strings[14]);
      
      // The first four items receive an icon, while the row actions after the separator are plain
      // items; all of them report to actionPerformed.
      popupMenu = new JPopupMenu();
      copyItem = MainFrame.createMenuItemWithIcon(strings[23], strings[25], null, this);
      popupMenu.add(copyItem);
      pasteItem = MainFrame.createMenuItemWithIcon(strings[44], strings[2], null, this);
      popupMenu.add(pasteItem);
      
      cutItem = MainFrame.createMenuItemWithIcon(strings[6], strings[21], null, this);
      popupMenu.add(cutItem);
      deleteItem = MainFrame.createMenuItemWithIcon(strings[18], strings[43], null, this);
      popupMenu.add(deleteItem);
      
      popupMenu.addSeparator();
      
      moveUpItem = MainFrame.createMenuItem(strings[47], this);
      popupMenu.add(moveUpItem);
      moveDownItem = MainFrame.createMenuItem(strings[19], this);
      popupMenu.add(moveDownItem);
      markItem = MainFrame.createMenuItem(strings[42], this);
      popupMenu.add(markItem);
      moveItem = MainFrame.createMenuItem(strings[12], this);
      popupMenu.add(moveItem);
      
      JPanel seasonPanel = new JPanel();
      LocalizedLabel label = new LocalizedLabel(strings[13]);
      seasonPanel.add(label);
      this.textField = new ContextTextField(ThemeMetrics.getRowHeight(), 255); 
      this.textField.setEditable(this.editable);
      seasonPanel.add(this.textField);
      LocalizedLabel ratingLabel = new LocalizedLabel(strings[39]);
      seasonPanel.add(ratingLabel);
      // The rating spinner holds a Duration value, which stateChanged converts to seconds. It
      // starts disabled whatever editable is, unlike the two integer spinners.
      this.ratingSpinner = new NumberSpinner(new StepSpinnerModel()); 
      this.ratingSpinner.setAdjustable(this.editable);
      this.ratingSpinner.setEnabled(false);
      this.ratingSpinner.addChangeListener(this);
      seasonPanel.add(this.ratingSpinner);

      JPanel firstLastPanel = new JPanel();
      JLabel firstLabel = new JLabel(settings.getString(strings[38]));
      firstLastPanel.add(firstLabel);
      this.firstSpinner = new NumberSpinner();
      ((JSpinner.NumberEditor)this.firstSpinner.getEditor()).getTextField().setColumns(3);
      this.firstSpinner.setEnabled(this.editable);
      this.firstSpinner.addChangeListener(this);
      firstLastPanel.add(this.firstSpinner);
      JLabel lastLabel = new JLabel(settings.getString(strings[9]));
      firstLastPanel.add(lastLabel);
      this.lastSpinner = new NumberSpinner();
      ((JSpinner.NumberEditor)this.lastSpinner.getEditor()).getTextField().setColumns(3);
      this.lastSpinner.setEnabled(this.editable);
      this.lastSpinner.addChangeListener(this);
      firstLastPanel.add(this.lastSpinner);
      
      // The font setting is optional; when it is absent, every label and input keeps its
      // look-and-feel default.
      Font font = settings.getFont(strings[20]);
      if (font != null)
      {
         label.setFont(font);
         textField.setFont(font);
         ratingLabel.setFont(font);
         ratingSpinner.setFont(font);
         firstLabel.setFont(font);
         firstSpinner.setFont(font);
         lastLabel.setFont(font);
         lastSpinner.setFont(font);
      }
      
      JPanel buttonPanel = new JPanel();
      applyButton = new ActionButton(settings.getString(strings[41]));  
      applyButton.addActionListener(this);
      applyButton.setEnabled(editable);
      buttonPanel.add(applyButton);
      
      resetButton = new ActionButton(settings.getString(strings[1]));
      resetButton.addActionListener(this);
      resetButton.setEnabled(editable);
      buttonPanel.add(resetButton);
      
      // Title row, number row and button row are stacked in one BorderLayout panel, which is then
      // added to this panel.
      JPanel southPanel = new JPanel(new BorderLayout());
      southPanel.add(seasonPanel, strings[30]);
      southPanel.add(firstLastPanel, strings[32]);
      southPanel.add(buttonPanel, strings[4]);
      add(southPanel, strings[11]);      
   }
   
   /**
    * Loads one season's episodes. The session key is the strings[16] prefix plus the season index,
    * so season 3 yields that prefix followed by "3". The table is rebuilt only when this key
    * differs from the current table's key, so each season keeps its own persisted column layout.
    */
   public void showEpisode(VideoObject movieObject, int seasonIndex)
   {
      String seasonSessionKey = new StringBuilder().append(strings[16]).append(seasonIndex).toString();
      
      if (!seasonSessionKey.equals(this.table.getSessionKey()))
      {
         configureTable(seasonSessionKey);
         this.scrollPane.setViewportView(table);
      }
      
      // Clears the inputs before loading, so values from the previous season do not linger on
      // screen.
      resetFields();
      
      if (tableModel != null)
      {
         this.tableModel.loadVideo(movieObject);
         // Saves the title into the current season when currentIndex is not 0, then asks the model
         // to select episode 0.
         setSelectedIndex(0);
      }
      
      if (this.table.getRowCount() > 0)
         this.table.setRowSelectionInterval(0, 0);
      
   }
   
   /**
    * Calls saveCurrent first, so the title typed in the field is stored before the array is handed
    * out.
    */
   public Season[] getItems()
   {
      saveCurrent();
      return items;
   }
   
   /**
    * Adds up computeRunningTime over every season. An empty array yields 0.
    */
   public int getTotalCount()
   {
      int totalCount = 0;
      for (int ii = 0; ii < items.length; ii++)
      {
         totalCount += items[ii].computeRunningTime();
      }
      
      return totalCount;
   }
   
   public void setSelectedIndex(int index)
   {
      // The title is written back only when moving to a different index; reselecting the same
      // index leaves the season untouched.
      if (index != currentIndex)
         saveCurrent();
      
      this.tableModel.selectEpisode(index);
      
      if (this.table.getRowCount() > 0)
         this.table.setRowSelectionInterval(0, 0);         
   }
   
   /**
    * Returns true when no cell is left in edit mode. If the editor refuses to stop, for example on
    * an invalid value, the editing row stays set and the result is false, and every action in
    * actionPerformed then returns without running.
    */
   public boolean finishEditing()
   {
      if (this.table.getEditingRow() != -1)
         ((ReaderCellEditor)this.table.getCellEditor(this.table.getEditingRow(), this.table.getEditingColumn())).stopCellEditing();

      return (this.table.getEditingRow() != -1) ? false : true;
   }
   
   public void refresh()
   {
      table.unregister();
   }
   
   /**
    * Empties the title and zeroes the three spinners. It also calls setActive(false) on each,
    * which setEditable reverses.
    */
   public void resetFields()
   {
      textField.setText("");
      textField.syncStoredText(false);
      ratingSpinner.setValue(new Duration());
      ratingSpinner.setActive(false);
      firstSpinner.setValue(new Integer(0));
      firstSpinner.setActive(false);
      lastSpinner.setValue(new Integer(0));
      lastSpinner.setActive(false);
   }
   
   /**
    * True when the model, the title field, or either integer spinner reports a change since it was
    * last synced.
    */
   public boolean hasChanges()
   {
      return tableModel.isModified() 
             || textField.isChanged() 
             || firstSpinner.isDirty() 
             || lastSpinner.isDirty();
   }
   
   /**
    * Stores the flag and passes it to the title field and the three spinners; the buttons keep the
    * state set in buildUi.
    */
   public void setEditable(boolean state)
   {
      this.editable = state;
      textField.syncStoredText(state);
      ratingSpinner.setActive(state);
      firstSpinner.setActive(state);
      lastSpinner.setActive(state);
   }
   
   private void saveCurrent()
   {
      // Copies the typed title into the season at currentIndex; items must be set and currentIndex
      // in range.
      items[currentIndex].setTitle(textField.getText());
   }
   
   /**
    * Replaces both tableModel and table with new objects on every call, so a caller must also
    * install the new table in the scroll pane, as showEpisode does.
    */
   public void configureTable(String sessionKey)
   {
      tableModel = new EpisodeTableModel(this);
      table = new EnhancedTable(tableModel);
      table.setSelectionBackground(ThemeMetrics.accentColor);
      table.getTableHeader().setReorderingAllowed(true);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.setSessionKey(sessionKey);
      table.setPersistent(true);
      // The table is unregistered right after it is given its session key, so it reaches the same
      // state that refresh produces.
      table.unregister();
      table.addMouseListener(this);
      table.setBackground(new JPanel().getBackground());
      // Both flags are read under a key made of a prefix plus the settings suffix. Fill-viewport
      // defaults to true when the key is missing.
      table.setFillViewport(settings.getBoolean(new StringBuilder().append(strings[28]).append(settings.getSuffix()).toString(), true));
      table.setLocked(settings.getBoolean(new StringBuilder().append(strings[10]).append(settings.getSuffix()).toString()));
      Font font = settings.getFont(strings[45]);
      if (font != null)
         table.setCustomFont(font);
      // Keeps rows at least 22 pixels tall even when the custom font would give a smaller height.
      if (table.getRowHeight() < 22)
         table.setRowHeight(22);
      
      table.setColumnValue(0, 128L);
      EntryStore entryStore = ReaderDatabase.getEntryStore();
      
      // Columns 2 through 24 are bound to the entry store, except column 20, which gets no binding
      // here.
      configureColumn(2, entryStore, 10);
      configureColumn(3, entryStore, 10);
      configureColumn(4, entryStore, 10);
      configureColumn(5, entryStore, 10);
      configureColumn(6, entryStore, 10);
      configureColumn(7, entryStore, 10);
      configureColumn(8, entryStore, 10);
      configureColumn(9, entryStore, 10);
      configureColumn(10, entryStore, 10);
      configureColumn(11, entryStore, 10);
      configureColumn(12, entryStore, 13);
      configureColumn(13, entryStore, 11);
      configureColumn(14, entryStore, 15);
      configureColumn(15, entryStore, 14);
      configureColumn(16, entryStore, 12);
      configureColumn(17, entryStore, 6);
      configureColumn(18, entryStore, 2);
      configureColumn(19, entryStore, 1);
      configureColumn(21, entryStore, 5);
      configureColumn(22, entryStore, 7);
      configureColumn(23, entryStore, 8);
      configureColumn(24, entryStore, 9);
      
      // Column 28 draws its choices from a database lookup, while columns 27, 29, 30 and 31 get
      // fixed column values.
      setChoiceColumn(28, AppContext.getDatabase().getLookup(16));
      table.setColumnValue(29, 2L);
      table.setColumnValue(30, 2L);
      table.setColumnValue(31, 0x101L);
      table.setColumnValue(27, 16L);
      
      // This path panel follows the panel's editable flag for browsing and is wrapped in a
      // CellRenderer for column 33.
      FilePathPanel editor = new FilePathPanel();
      editor.setReady(false);
      editor.clearBorder(true);
      editor.setEditableWithBrowse(this.editable);
      CellRenderer cellRenderer = new CellRenderer(editor);
      table.setColumnRenderer(33, cellRenderer);
      
      // A second path panel, with browsing always off, is wrapped in a striped renderer and is
      // also assigned to column 33.
      FilePathPanel renderer = new FilePathPanel();
      renderer.setReady(false);
      renderer.clearBorder(true);
      renderer.setEditableWithBrowse(false);
      StripedCellRenderer stripedRenderer = new StripedCellRenderer(renderer);
      table.setColumnRenderer(33, stripedRenderer);
   }

   /**
    * Snapshots the selected rows into an EpisodeTransferable. Each object gets id -1 and model
    * columns 1 to 35 in order, and every one of those cells is cast to String.
    */
   public void copySelected()
   {
      AppLog.rootLog.debug(strings[3]);
      int[] selected = table.getSelectedRows();
      // Returns with no selection, so the clipboard keeps its earlier content.
      if (selected.length == 0)
         return;         
      EpisodeTransferable transferable = new EpisodeTransferable(this);
      for (int ii = 0; ii < selected.length; ii++)
      {
         transferable.addItem(new EpisodeObject(-1,
                              (String)tableModel.getValueAt(selected[ii], 1),
                              (String)tableModel.getValueAt(selected[ii], 2),
                              (String)tableModel.getValueAt(selected[ii], 3),
                              (String)tableModel.getValueAt(selected[ii], 4),
                              (String)tableModel.getValueAt(selected[ii], 5),
                              (String)tableModel.getValueAt(selected[ii], 6),
                              (String)tableModel.getValueAt(selected[ii], 7),
                              (String)tableModel.getValueAt(selected[ii], 8),
                              (String)tableModel.getValueAt(selected[ii], 9),
                              (String)tableModel.getValueAt(selected[ii], 10),
                              (String)tableModel.getValueAt(selected[ii], 11),
                              (String)tableModel.getValueAt(selected[ii], 12),
                              (String)tableModel.getValueAt(selected[ii], 13),
                              (String)tableModel.getValueAt(selected[ii], 14),
                              (String)tableModel.getValueAt(selected[ii], 15),
                              (String)tableModel.getValueAt(selected[ii], 16),
                              (String)tableModel.getValueAt(selected[ii], 17),
                              (String)tableModel.getValueAt(selected[ii], 18),
                              (String)tableModel.getValueAt(selected[ii], 19),
                              (String)tableModel.getValueAt(selected[ii], 20),
                              (String)tableModel.getValueAt(selected[ii], 21),
                              (String)tableModel.getValueAt(selected[ii], 22),
                              (String)tableModel.getValueAt(selected[ii], 23),
                              (String)tableModel.getValueAt(selected[ii], 24),
                              (String)tableModel.getValueAt(selected[ii], 25),
                              (String)tableModel.getValueAt(selected[ii], 26),
                              (String)tableModel.getValueAt(selected[ii], 27),
                              (String)tableModel.getValueAt(selected[ii], 28),
                              (String)tableModel.getValueAt(selected[ii], 29),
                              (String)tableModel.getValueAt(selected[ii], 30),
                              (String)tableModel.getValueAt(selected[ii], 31),
                              (String)tableModel.getValueAt(selected[ii], 32),
                              (String)tableModel.getValueAt(selected[ii], 33),
                              (String)tableModel.getValueAt(selected[ii], 34),
                              (String)tableModel.getValueAt(selected[ii], 35))); 
      }
      // Registers this panel as owner, so lostOwnership runs when another copy replaces this
      // content.
      clipboard.setContents(transferable, this); 
   }

   /**
    * Builds the same snapshot as copySelected, then hands null to fillRow for each selected row.
    * The rows themselves stay in the table.
    */
   public void cutSelected()
   {
      AppLog.rootLog.debug(strings[48]);
      int[] selected = table.getSelectedRows();
      if (selected.length == 0)
         return;         
      EpisodeTransferable transferable = new EpisodeTransferable(this);
      for (int ii = 0; ii < selected.length; ii++)
      {
         transferable.addItem(new EpisodeObject(-1,
                              (String)tableModel.getValueAt(selected[ii], 1),
                              (String)tableModel.getValueAt(selected[ii], 2),
                              (String)tableModel.getValueAt(selected[ii], 3),
                              (String)tableModel.getValueAt(selected[ii], 4),
                              (String)tableModel.getValueAt(selected[ii], 5),
                              (String)tableModel.getValueAt(selected[ii], 6),
                              (String)tableModel.getValueAt(selected[ii], 7),
                              (String)tableModel.getValueAt(selected[ii], 8),
                              (String)tableModel.getValueAt(selected[ii], 9),
                              (String)tableModel.getValueAt(selected[ii], 10),
                              (String)tableModel.getValueAt(selected[ii], 11),
                              (String)tableModel.getValueAt(selected[ii], 12),
                              (String)tableModel.getValueAt(selected[ii], 13),
                              (String)tableModel.getValueAt(selected[ii], 14),
                              (String)tableModel.getValueAt(selected[ii], 15),
                              (String)tableModel.getValueAt(selected[ii], 16),
                              (String)tableModel.getValueAt(selected[ii], 17),
                              (String)tableModel.getValueAt(selected[ii], 18),
                              (String)tableModel.getValueAt(selected[ii], 19),
                              (String)tableModel.getValueAt(selected[ii], 20),
                              (String)tableModel.getValueAt(selected[ii], 21),
                              (String)tableModel.getValueAt(selected[ii], 22),
                              (String)tableModel.getValueAt(selected[ii], 23),
                              (String)tableModel.getValueAt(selected[ii], 24),
                              (String)tableModel.getValueAt(selected[ii], 25),
                              (String)tableModel.getValueAt(selected[ii], 26),
                              (String)tableModel.getValueAt(selected[ii], 27),
                              (String)tableModel.getValueAt(selected[ii], 28),
                              (String)tableModel.getValueAt(selected[ii], 29),
                              (String)tableModel.getValueAt(selected[ii], 30),
                              (String)tableModel.getValueAt(selected[ii], 31),
                              (String)tableModel.getValueAt(selected[ii], 32),
                              (String)tableModel.getValueAt(selected[ii], 33),
                              (String)tableModel.getValueAt(selected[ii], 34),
                              (String)tableModel.getValueAt(selected[ii], 35))); 
      }
      // The clipboard is set before the rows are emptied, so the cleared values are already saved.
      clipboard.setContents(transferable, this);
      for (int ii = 0; ii < selected.length; ii++)
         tableModel.fillRow(null, selected[ii]);
      tableModel.fireTableDataChanged();       
   }

   /**
    * Pastes onto the selected rows, trying the episode flavor first and plain text second. Nothing
    * happens unless at least one row is selected.
    */
   public void pasteRows()
   {
      AppLog.rootLog.debug(strings[8]);
      
      Transferable content = clipboard.getContents(this);
      if (content == null)
      {
         AppLog.rootLog.debug(strings[27]);
         return;
      }
      
      int[] dest = this.table.getSelectedRows();
      if (dest.length == 0)
         return;
      
      // Item n goes to the n-th selected row. When items outnumber selected rows, dest[n] throws
      // and the catch targets the row after the last one used. With rows 4 and 5 selected and
      // three items, the third item lands on row 6, and a fourth would land on row 7.
      if (content.isDataFlavorSupported(episodeFlavor))
      {
         AppLog.rootLog.debug(strings[29]);
         EpisodeObject transEp;
         int destRow = 0;
         try
         {
            Enumeration transTracks = (Enumeration)content.getTransferData(episodeFlavor);
            if (transTracks == null)
               return;
            
            for (int ii = 0; transTracks.hasMoreElements(); ii++)
            {
               transEp = (EpisodeObject)transTracks.nextElement();
               try
               {
                  destRow = dest[ii];
                  tableModel.fillRow(transEp, destRow);
               }
               catch (Exception exc)
               {
                  // The catch also handles exceptions thrown by fillRow itself, in which case the
                  // item goes to the next row instead.
                  destRow = destRow + 1;  
                  // we have more episodes in our paste list than we have selected rows
                  // start adding now
                  tableModel.setRating(destRow);
                  tableModel.fillRow(transEp, destRow);
               }
            }
            
         }
         catch (Exception exc)
         {
            // Any failure while reading the transfer is logged. The rows filled before it stay
            // filled, and the table is still refreshed below.
            AppLog.rootLog.debug(exc, exc);   
         }
         
         tableModel.fireTableDataChanged();            
      }
      else if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) 
      {
         AppLog.rootLog.debug(strings[46]);
         String importText = null;
         try
         {
            importText = (String)content.getTransferData(DataFlavor.stringFlavor);
            AppLog.rootLog.debug(new StringBuilder().append(strings[33]).append(importText).toString());
            
            Vector rowList = new Vector();
            // Parses the text as CSV, skipping blank lines. Each record must have exactly 35
            // fields, which match model columns 1 to 35 as written by copySelected.
            CsvReader parser = CsvReader.parse(importText);
            parser.setSkipEmptyRecords(true);
            
            while (parser.readRecord())
            {
               String[] values = new String[35]; 
               int columnCount = parser.getColumnCount();
               
               // A record of the wrong width ends the whole paste: rows parsed so far are dropped
               // and the table is not refreshed.
               if (columnCount != values.length)
               {
                  AppLog.rootLog.debug(new StringBuilder().append(strings[17]).append(values.length).append(strings[26]).append(columnCount).append(strings[15]).toString());
                  return;
               }
               
               AppLog.rootLog.debug(new StringBuilder().append(strings[35]).append(columnCount).append(strings[31]).toString());
               
               for (int ii = 0; ii < columnCount; ii++)
                  values[ii] = parser.get(ii);
               
               rowList.addElement(new EpisodeObject(-1,
                                             values[0],
                                             values[1],
                                             values[2],
                                             values[3],
                                             values[4],
                                             values[5],
                                             values[6],
                                             values[7],
                                             values[8],
                                             values[9],
                                             values[10],
                                             values[11],
                                             values[12],
                                             values[13],
                                             values[14],
                                             values[15],
                                             values[16],
                                             values[17],
                                             values[18],
                                             values[19],
                                             values[20],
                                             values[21],
                                             values[22],
                                             values[23],
                                             values[24],
                                             values[25],
                                             values[26],
                                             values[27],
                                             values[28],
                                             values[29],
                                             values[30],
                                             values[31],
                                             values[32],
                                             values[33],
                                             values[34]));
            }
            
            parser.close();
            
            int destRow = 0;
            Enumeration transTracks = rowList.elements();
            if (transTracks == null)
               return;
            
            // Places the parsed rows with the same rule as the episode branch: selected rows
            // first, then the rows after the last one used.
            for (int ii = 0; transTracks.hasMoreElements(); ii++)
            {
               EpisodeObject transEp = (EpisodeObject)transTracks.nextElement();
               try
               {
                  destRow = dest[ii];
                  tableModel.fillRow(transEp, destRow);
               }
               catch (Exception exc)
               {
                  destRow = destRow + 1;  
                  // we have more episodes in our paste list than we have selected rows
                  // start adding now
                  tableModel.setRating(destRow);
                  tableModel.fillRow(transEp, destRow);
               }
            }            
         }
         catch (Exception exc)
         {
            AppLog.rootLog.debug(exc, exc);
         }
         tableModel.fireTableDataChanged();   
      }
      else
         AppLog.rootLog.debug(strings[37]);
   }
   
   /**
    * Deletes the selected rows but refuses when nothing or everything is selected, so at least one
    * row always remains. This matches the check that disables the delete item in positionPopup.
    */
   public void deleteSelected()
   {
      AppLog.rootLog.debug(strings[22]);
      int[] rows = table.getSelectedRows();
      if (rows.length == 0 || rows.length == table.getRowCount())
         return;

      // Rows are flagged first and removed in a second pass, because removing while walking the
      // selection would shift the later selected indices.
      for (int ii = 0; ii < rows.length; ii++)
      {
         tableModel.getEpisode(rows[ii]).flagAsDeleted();
      }
      
      for (int ii = 0; ii < tableModel.getRowCount(); ii++)
      {
         if (tableModel.getEpisode(ii).isEpisodeDeleted())
         {
            tableModel.deleteRow(ii);
            // Steps back so the row that slid into this slot is checked too. With rows 1 and 2
            // flagged in four rows, row 1 is removed and old row 2, now at index 1, is tested
            // again and removed.
            ii--;
         }
      }
      tableModel.fireTableDataChanged(); 
   }

   /**
    * Each branch first commits any open cell edit and stops if that fails. Only the branch whose
    * field equals the source runs.
    */
   public void actionPerformed(ActionEvent event)
   {
      Component source = (Component)event.getSource();
      
      if (source == resetButton)
      {
         if (!finishEditing())
            return;
         tableModel.addEpisode();
      }
      
      if (source == applyButton)
      {
         if (!finishEditing())
            return;
         // The season index is the selected tab minus tabOffset, so with an offset of 2 and tab 4
         // selected, season 2 is passed.
         tableModel.removeEpisode(this.tabbedPane.getSelectedIndex() - this.tabOffset);
      }

      // The item stored in copyItem runs cutSelected, the one in pasteItem runs copySelected, and
      // the one in cutItem runs pasteRows.
      if (source == copyItem)
      {
         if (!finishEditing())
            return;
         this.cutSelected();
      }
      
      if (source == pasteItem)
      {
         if (!finishEditing())
            return;
         this.copySelected();
      }
      
      if (source == cutItem)
      {
         if (!finishEditing())
            return;
         this.pasteRows();
      }
      
      if (source == deleteItem)
      {
         if (!finishEditing())
            return;
         this.deleteSelected();
      }
      
      if (source == moveUpItem)
      {
         if (!finishEditing())
            return;
         tableModel.setRating(this.popupRow);
      }
      
      if (source == moveDownItem)
      {
         if (!finishEditing())
            return;
         // The two move items differ only by the row passed, popupRow or popupRow + 1, so both go
         // through the same model call.
         tableModel.setRating(this.popupRow + 1);
      }
      
      if (source == moveItem)
      {
         if (!finishEditing())
            return;
         // Splits at the row after the clicked one, within the season of the selected tab.
         tableModel.splitEpisode(this.tabbedPane.getSelectedIndex() - this.tabOffset, this.popupRow + 1);
      }
      if (source == markItem)
      {
         if (!finishEditing())
            return;
         tableModel.toggleState(this.popupRow);
      }
   }

   /**
    * Routes spinner edits into the current season. The running-time spinner is stored as total
    * seconds, and the other two as plain ints. Nothing happens while items is null.
    */
   public void stateChanged(ChangeEvent event)
   {
      if (items == null)
         return;
      
      Season season = items[currentIndex];
      
      if (event.getSource() == ratingSpinner)
      {
         season.setRunningTime(((Duration)ratingSpinner.getValue()).totalSeconds());
      }
      
      if (event.getSource() == firstSpinner)
      {
         season.setIndex(((Integer)firstSpinner.getValue()).intValue());;
      }
      
      if (event.getSource() == lastSpinner)
      {
         season.setDiscNumber(((Integer)lastSpinner.getValue()).intValue());;
      }
   }

   public void mouseClicked(MouseEvent event)
   {
   }

   public void mouseEntered(MouseEvent event)
   {
   }

   public void mouseExited(MouseEvent event)
   {
   }

   /**
    * The popup check runs on both press and release because platforms differ in which of the two
    * events Swing reports as the popup trigger.
    */
   public void mousePressed(MouseEvent event)
   {      
      if (event.isPopupTrigger())
         showPopup(event);
   }

   public void mouseReleased(MouseEvent event)
   {
      if (event.isPopupTrigger())
         showPopup(event);
   }
   
   /**
    * Opens the row menu only when the database access mode is 0 and the click is on model column
    * 0. The column is converted to model order because users may reorder columns.
    */
   private void showPopup(MouseEvent event)
   {
      AppLog.rootLog.debug(strings[7]);

      if (AppContext.getDatabase().getAccessMode() != 0)
         return;

      int columnIndex = table.convertColumnIndexToModel(table.columnAtPoint(event.getPoint()));
      if (columnIndex != 0)
         return;

      popupRow = table.rowAtPoint(event.getPoint());
      // rowAtPoint returns -1 below the last row, which this check catches; popupRow is then
      // cleared so later actions do not reuse a stale row.
      if (popupRow < 0 || popupRow > tableModel.getRowCount())
      {
         popupRow = -1;
         return;
      }
      AppLog.rootLog.debug(new StringBuilder().append(strings[34]).append(popupRow).toString());

      // Clicking an unselected row selects just that row, while clicking inside a selection keeps
      // it, so copy, cut and delete apply to the whole selection.
      if (!table.isRowSelected(popupRow))
         table.setRowSelectionInterval(popupRow, popupRow);
      
      positionPopup(event.getPoint());
   }
   
   /**
    * Moves the menu up or left when it would run past the screen edge, by the overflow plus 10
    * pixels. With a screen height of 1080, a screen y of 1000 and a menu height of 200, the
    * overflow is 120, so y drops by 130. The passed point is changed in place.
    */
   private void positionPopup(Point point)
	{
		Point tp = new Point(point);
		SwingUtilities.convertPointToScreen(tp, this);

		Dimension size = popupMenu.getPreferredSize();
		if (tp.y + size.height > screenSize.height)
			point.y -= (tp.y + size.height - screenSize.height) + 10;
		if (tp.x + size.width > screenSize.width)
			point.x -= (tp.x + size.width - screenSize.width) + 10;

		// The mark item's label depends on whether the clicked row equals the current season's
		// getYear value.
		if (this.items[currentIndex].getYear() == popupRow)
		{
			markItem.setText(settings.getString(strings[36]));
		}
		else
		{
			markItem.setText(settings.getString(strings[24]));
		}
		
		if (table.getRowCount() == table.getSelectedRowCount())
		{
		   deleteItem.setEnabled(false);	
		}
		else
		{
		   deleteItem.setEnabled(true);	
		}
		
		// Refreshes the menu's look and feel before showing it, so a theme switch since the menu
		// was built takes effect.
		SwingUtilities.updateComponentTreeUI(this.popupMenu);
		popupMenu.show(table, point.x, point.y);
   }   

   /**
    * Called by the clipboard when other content replaces this panel's; it only logs.
    */
   public void lostOwnership(Clipboard clipboard, Transferable transferable)
   {
      AppLog.rootLog.debug(strings[5]);
   }

   // accessors of the table model and the transfer object, one per field

   /** @return the tabbed pane that holds one tab per season */
   static JTabbedPane tabs(EpisodePanel panel)
   {
      // Lets classes in this package read the panel's inherited tab pane without a public getter.
      return panel.tabbedPane;
   }

   /** @return the index of the first season's tab */
   static int seasonTabOffset(EpisodePanel panel)
   {
      return panel.tabOffset;
   }

   static Settings resources()
   {
      return settings;
   }

   static ContextTextField textField(EpisodePanel panel)
   {
      return panel.textField;
   }

   static NumberSpinner durationSpinner(EpisodePanel panel)
   {
      return panel.ratingSpinner;
   }

   static NumberSpinner indexSpinner(EpisodePanel panel)
   {
      return panel.firstSpinner;
   }

   static NumberSpinner discSpinner(EpisodePanel panel)
   {
      return panel.lastSpinner;
   }

   /** @return the button that removes the season shown (disabled while there is one season) */
   static ActionButton addButton(EpisodePanel panel)
   {
      // The field named applyButton is the one wired to removeEpisode in actionPerformed.
      return panel.applyButton;
   }

   /** @return the button that adds a season after the one shown */
   static ActionButton removeButton(EpisodePanel panel)
   {
      // The field named resetButton is the one wired to addEpisode in actionPerformed.
      return panel.resetButton;
   }

   static boolean isEditable(EpisodePanel panel)
   {
      return panel.editable;
   }

   static DataFlavor getEpisodeFlavor(EpisodePanel panel)
   {
      return panel.episodeFlavor;
   }
   
   /**
    * Table of 49 texts indexed throughout the class as layout constraints, settings keys, menu
    * labels, session-key prefixes and log messages.
    */
   private static final String[] strings;
   static
   {
      String[] decoded = new String[49];
      int stringsIndex = 0;
      // two encoded blocks; each chunk after the first of a block is preceded by its length
      String stringsData = "";
      int dataLength = stringsData.length();
      int chunkLength = 20;
      int blockKey = 63;
      boolean lastBlock = false;
      int charIndex = -1;
      while (true)
      {
         charIndex++;
         // Each chunk's characters are XORed with the block key combined with a mask chosen by
         // position modulo 7, then the result is interned as the next table entry.
         char[] chunk = stringsData.substring(charIndex, charIndex + chunkLength).toCharArray();
         int pos = 0;
         do
         {
            int mask;
            switch (pos % 7)
            {
               case 0: mask = 103; break;
               case 1: mask = 102; break;
               case 2: mask = 11; break;
               case 3: mask = 100; break;
               case 4: mask = 67; break;
               case 5: mask = 59; break;
               default: mask = 97; break;
            }
            chunk[pos] = (char)(chunk[pos] ^ (blockKey ^ mask));
            pos++;
         }
         while (pos < chunk.length);
         decoded[stringsIndex++] = new String(chunk).intern();
         charIndex += chunkLength;
         // The character right after a chunk gives the next chunk's length. When the data runs
         // out, the second block starts over with its own key and first length, and the loop ends
         // after that block.
         if (charIndex < dataLength)
         {
            chunkLength = stringsData.charAt(charIndex);
            continue;
         }
         if (lastBlock)
            break;
         lastBlock = true;
         stringsData = "";
         dataLength = stringsData.length();
         chunkLength = 13;
         blockKey = 104;
         charIndex = -1;
      }
      strings = decoded;
   }

}
