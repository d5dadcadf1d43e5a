package com.cynedor.chapter;

import com.cynedor.lookup.ComboCellEditor;
import com.cynedor.lookup.LookupComboBox;
import com.cynedor.event.RowChangeListener;
import com.cynedor.event.VetoEvent;
import com.cynedor.history.HistoryEntry;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.DateField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.EnhancedTable;
import com.cynedor.ui.RowHeaderTable;
import com.cynedor.ui.SortedTableModel;
import com.cynedor.ui.StatusBar;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.SearchDocument;
import com.cynedor.ui2.BookTablePanel;
import com.cynedor.ui2.CellRenderer;
import com.cynedor.ui2.Controller;
import com.cynedor.ui2.CriteriaPanel;
import com.cynedor.ui2.FilePathPanel;
import com.cynedor.ui2.MainFrame;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.SearchForm;
import com.cynedor.ui2.StripedCellRenderer;
import com.cynedor.ui2.TreeBrowserPane;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.PathUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.sql.SQLException;
import java.util.Vector;

/**
 * SearchState manages the search page.
 *
 */
public class SearchState extends SearchDocument implements Controller, RowChangeListener {
   private BrowsePanel editor;

   // the current result set
   private Vector rows;

   // the groups of the tree view, while the results are shown as a tree
   private BookTreeModel treeModel;

   private static final String[] STRINGS;

   // decodes the packed string table
   static {
      String[] table = new String[33];
      int count = 0;
      String packed = "";
      int packedLength = ""
               .length();
      char chunkLength = '\u000f';
      int pos = -1;
      decode: while (true) {
         int key = 21;
         pos++;
         String chunk = packed.substring(pos, pos + chunkLength);
         int pass = -1;
         while (true) {
            int stage = pass;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int salt = key;
            int checkEnd;
            if (charCount <= 1) {
               checkEnd = 0;
            } else {
               checkEnd = 1;
            }
            while (true) {
               if (checkEnd != 0) {
                  if (limit <= index) {
                     String decoded = new String(buffer).intern();
                     switch (stage) {
                     case 0:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(pos);
                           break;
                        }
                        STRINGS = table;
                        break decode;
                     default:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(pos);
                           continue decode;
                        }
                        packed = "";
                        packedLength = ""
                                 .length();
                        chunkLength = '\u0014';
                        pos = -1;
                        break;
                     }
                     key = 13;
                     pos++;
                     chunk = packed.substring(pos, pos + chunkLength);
                     pass = 0;
                     break;
                  }
                  checkEnd = 0;
                  continue;
               }
               int mixKey = salt;
               char[] target = buffer;
               int at = index;
               while (true) {
                  char current = target[at];
                  int mask;
                  switch (index % 7) {
                  case 0:
                     mask = 84;
                     break;
                  case 1:
                     mask = 114;
                     break;
                  case 2:
                     mask = 78;
                     break;
                  case 3:
                     mask = 103;
                     break;
                  case 4:
                     mask = 119;
                     break;
                  case 5:
                     mask = 46;
                     break;
                  default:
                     mask = 55;
                     break;
                  }
                  target[at] = (char) (current ^ (mixKey ^ mask));
                  index++;
                  if (salt != 0) {
                     checkEnd = 1;
                     break;
                  }
                  mixKey = salt;
                  target = buffer;
                  at = salt;
               }
            }
         }
      }
   }

   /**
    * Create the view.
    */
   public SearchState(AppContext frame, SearchForm searchForm, CriteriaPanel criteriaPanel) {
      super(frame, searchForm, criteriaPanel);
      init();
   }

   private void init() {
      AppLog.rootLog.debug(STRINGS[8]);
      statusBar = frame.getStatusBar();
      bookTable = null;
      host = null;
      mode = -1;
      setMode(0);
      initLayout();
   }

   @Override
   public int setMode(int newMode) {
      Settings[] settingsArray = AppContext.getSettingsArray();
      if (mode == newMode) {
         return mode;
      }
      AppLog.rootLog.debug(STRINGS[31] + newMode + "");
      long selkey = -1L;
      if (host != null) {
         // do not allow a mode change if changes are pending
         if (!host.isEditable()) {
            return mode;
         }
         host.saveLayout();
         selkey = host.getSelectedKey();
         AppLog.rootLog.debug(STRINGS[11] + selkey);
      }
      mode = newMode;
      editor = new BrowsePanel(frame);
      editor.setViewMode(settings.getInt(STRINGS[26], 0));

      // switch view
      bookTable = null;
      model = null;
      host = null;
      treeModel = null;
      // a mode without a stored view shows its own: 0 the table, 1 the tree
      int vm = settings.getInt(STRINGS[4] + mode + STRINGS[1], mode);
      AppLog.rootLog.debug(STRINGS[3] + vm);
      switch (vm) {
      case 0:
         model = new DefaultResponse(rows);
         bookTable = new BookTablePanel(frame, this, model, editor);
         bookTable.setLayoutKey(STRINGS[5]);
         bookTable.restoreLayout();

         bookTable.setCellLong(0, 1L);
         bookTable.setCellLong(93, 128L);
         bookTable.resetColumn(93);
         bookTable.focusRow(1);
         bookTable.focusRow(3);
         bookTable.addRendererColumn(3, ReaderDatabase.getEntryStore(), 1);
         bookTable.focusRow(4);
         bookTable.addRendererColumn(4, ReaderDatabase.getEntryStore(), 1);
         bookTable.focusRow(5);
         bookTable.addRendererColumn(5, ReaderDatabase.getEntryStore(), 1);
         bookTable.focusRow(6);
         bookTable.addRendererColumn(6, ReaderDatabase.getEntryStore(), 1);
         bookTable.focusRow(7);
         bookTable.addRendererColumn(7, ReaderDatabase.getEntryStore(), 1);
         bookTable.focusRow(8);
         bookTable.addRendererColumn(8, ReaderDatabase.getEntryStore(), 1);
         bookTable.focusRow(9);
         bookTable.addRendererColumn(9, ReaderDatabase.getEntryStore(), 3);
         bookTable.focusRow(10);
         bookTable.addRendererColumn(10, ReaderDatabase.getEntryStore(), 4);
         bookTable.focusRow(11);
         bookTable.addRendererColumn(11, ReaderDatabase.getEntryStore(), 2);

         bookTable.focusRow(12);
         bookTable.addColumn(12, AppContext.getDatabase().getLookup(11));
         bookTable.addColumn(13, AppContext.getDatabase().getLookup(1));
         bookTable.setCellText(14, STRINGS[25]);
         bookTable.setCellText(15, STRINGS[20]);
         bookTable.setCellLong(16, 257L);
         bookTable.focusRow(17);
         bookTable.addColumn(17, AppContext.getDatabase().getLookup(2));
         bookTable.focusRow(18);
         bookTable.addColumn(18, AppContext.getDatabase().getLookup(12));
         bookTable.focusRow(19);
         bookTable.addColumn(19, AppContext.getDatabase().getLookup(3));
         bookTable.focusRow(21);
         bookTable.addColumn(21, AppContext.getDatabase().getLookup(4));
         bookTable.setCellLong(22, 257L);
         bookTable.focusRow(24);
         bookTable.focusRow(27);
         bookTable.focusRow(29);

         LookupComboBox firstLookup = new LookupComboBox(AppContext.getDatabase().getLookup(13));
         ComboCellEditor firstEditor = new ComboCellEditor(firstLookup);
         bookTable.getTable().setColumnEditor(30, firstEditor);
         model.setColumnList(30, AppContext.getDatabase().getLookup(13));

         bookTable.focusRow(31);
         bookTable.addColumn(31, AppContext.getDatabase().getLookup(14));
         bookTable.focusRow(32);
         bookTable.addColumn(32, AppContext.getDatabase().getLookup(15));
         bookTable.setCellLong(33, 257L);
         bookTable.focusRow(34);
         bookTable.addColumn(34, AppContext.getDatabase().getLookup(16));
         bookTable.addColumn(35, AppContext.getDatabase().getLookup(17));
         bookTable.addColumn(36, AppContext.getDatabase().getLookup(17));
         bookTable.focusRow(37);
         bookTable.addColumn(37, AppContext.getDatabase().getLookup(18));
         bookTable.focusRow(38);
         bookTable.addColumn(38, AppContext.getDatabase().getLookup(18));
         bookTable.focusRow(39);
         bookTable.addColumn(39, AppContext.getDatabase().getLookup(18));
         bookTable.focusRow(40);
         bookTable.addColumn(40, AppContext.getDatabase().getLookup(19));
         bookTable.focusRow(41);
         bookTable.setCellLong(42, 257L);
         bookTable.setCellText(43, STRINGS[10]);
         bookTable.setCellText(46, STRINGS[19]);
         bookTable.setCellText(47, STRINGS[13]);
         bookTable.focusRow(48);
         bookTable.addColumn(48, AppContext.getDatabase().getLookup(20));
         bookTable.setCellLong(49, 8L);
         bookTable.setCellText(50, STRINGS[14]);
         bookTable.focusRow(51);
         bookTable.addColumn(51, AppContext.getDatabase().getLookup(21));
         bookTable.setCellLong(52, 8L);
         bookTable.setCellLong(53, 8L);
         bookTable.setCellText(54, STRINGS[12]);
         bookTable.setCellLong(55, 2L);
         bookTable.focusRow(55);
         bookTable.setCellLong(63, 2L);
         bookTable.focusRow(63);
         bookTable.focusRow(56);

         // define the editors on the file path column
         FilePathPanel pathOptions = new FilePathPanel();
         pathOptions.setReady(false);
         pathOptions.clearBorder(true);
         CellRenderer pathEditor = new CellRenderer(pathOptions);
         bookTable.getTable().setColumnEditor(56, pathEditor);
         FilePathPanel cellOptions = new FilePathPanel();
         cellOptions.setReady(false);
         cellOptions.clearBorder(true);
         cellOptions.setEditableWithBrowse(false);
         StripedCellRenderer cellRenderer = new StripedCellRenderer(cellOptions);
         bookTable.getTable().setColumnRenderer(56, cellRenderer);

         bookTable.focusRow(57);
         bookTable.addColumn(57, AppContext.getDatabase().getLookup(22));
         bookTable.focusRow(58);
         LookupComboBox secondLookup = new LookupComboBox(AppContext.getDatabase().getLookup(23));
         ComboCellEditor secondEditor = new ComboCellEditor(secondLookup);
         bookTable.getTable().setColumnEditor(58, secondEditor);
         model.setColumnList(58, AppContext.getDatabase().getLookup(23));

         bookTable.setCellLong(60, 257L);
         bookTable.setCellLong(92, 1L);
         bookTable.setCellLong(65, 8L);
         bookTable.setCellText(66, STRINGS[18]);
         bookTable.setCellLong(67, 8L);
         bookTable.setCellLong(68, 257L);
         bookTable.setCellLong(69, 8L);
         bookTable.setCellLong(70, 257L);
         bookTable.setCellLong(71, 8L);
         bookTable.setCellLong(72, 257L);
         bookTable.setCellLong(73, 2L);
         bookTable.focusRow(73);
         bookTable.setCellLong(75, 257L);
         bookTable.setCellLong(90, 257L);
         bookTable.setCellLong(91, 32L);

         // user defined columns
         int vi = 0;
         while (vi < 10) {
            if (settings.getInt(STRINGS[24] + vi, 0) == 1) {
               bookTable.setCellLong(76 + vi, 1L);
               if (settingsArray != null) {
                  bookTable.focusRow(76 + vi);
               }
            } else {
               bookTable.focusRow(76 + vi);
            }
            vi++;
            if (settingsArray != null) {
               break;
            }
         }
         bookTable.addRowListener((RowChangeListener) this);
         bookTable.setSelectedKey(selkey, true);
         host = bookTable;
         break;
      case 1:
         // the books grouped in a tree, the group's books in a table beside it
         model = new DefaultResponse(rows);
         treeModel = new BookTreeModel(rows);
         TreeBrowserPane treePane = new TreeBrowserPane(frame, this, treeModel, model, editor);
         treePane.setLayoutKey(STRINGS[5]);
         treePane.restoreLayout();
         bookTable = treePane.getListPane();
         bookTable.addRowListener((RowChangeListener) this);
         treePane.setSelectedKey(selkey, true);
         host = treePane;
         break;
      default:
         break;
      }
      validate();
      repaint(0, 0, getSize().width, getSize().height);
      frame.resetView();
      host.requestFocus();
      return mode;
   }

   @Override
   public void showDialog() {
      BookStatsDialog bsd = new BookStatsDialog(frame, rows);
      bsd.setVisible(true);
   }

   @Override
   public void refresh() {
      clearRows();
      resetView();
   }

   public void clearRows() {
      bookTable.getTable().reset();
      model.setRows((Vector) null);
   }

   @Override
   public void resetView() {
      pageIndex = 0;
      searchForm.setValue("");
      showProgress(false);
      bookTable.commitEdit();
   }

   @Override
   public CancellableTask search(String criteria, boolean forceRefresh) {
      AppLog.rootLog.debug(STRINGS[29] + criteria + STRINGS[6] + forceRefresh);
      query = criteria;
      readOnly = forceRefresh;
      searching = false;
      statusBar.setStatus(STRINGS[30]);
      Vector old = rows;
      int pi = pageIndex;
      // always go to first page
      pageIndex = 0;
      showProgress(false);
      task = new ResultCollector(this, old, pi);
      task.start();
      return task;
   }

   @Override
   public void navigate(HistoryEntry item) {
      AppLog.rootLog.debug(STRINGS[32] + item);
      pageIndex = 0;
      showProgress(false);
      if (item == null) {
         return;
      }
      pageIndex = item.page;
      rows = item.links;
      statusBar.setStatus(STRINGS[21]);
      task = new SqlHelper(this);
      task.setPayload(item);
      task.start();
   }

   @Override
   public void openCell(int row, int col) {
      int fcode = -1;
      Settings[] settingsArray = AppContext.getSettingsArray();
      switch (col) {
      case 1:
         fcode = 52;
         break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         fcode = 51;
         break;
      case 9:
         fcode = 58;
         break;
      case 10:
         fcode = 57;
         break;
      case 11:
         fcode = 59;
         break;
      case 12:
         fcode = 1;
         break;
      case 17:
         fcode = 53;
         break;
      case 18:
         fcode = 2;
         break;
      case 19:
         fcode = 54;
         break;
      case 21:
         fcode = 61;
         break;
      case 24:
         fcode = 0;
         break;
      case 27:
         fcode = 5;
         break;
      case 29:
         fcode = 6;
         break;
      case 31:
         fcode = 7;
         break;
      case 32:
         fcode = 8;
         break;
      case 34:
         fcode = 9;
         break;
      case 37:
      case 38:
      case 39:
         fcode = 12;
         break;
      case 40:
         fcode = 13;
         break;
      case 41:
         fcode = 15;
         break;
      case 48:
         fcode = 20;
         break;
      case 51:
         fcode = 22;
         break;
      case 55:
         fcode = 23;
         break;
      case 56:
         break;
      case 57:
         fcode = 24;
         break;
      case 58:
         fcode = 25;
         break;
      case 63:
         fcode = 38;
         break;
      case 73:
         fcode = 41;
         break;
      case 76:
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
         fcode = 28 + (col - 76);
         break;
      default:
         AppLog.rootLog.debug(STRINGS[22]);
         break;
      }
      // the file column is opened, every other column starts a search;
      // a set settings array sends every known column to the file launch
      if (col == 56 || (settingsArray != null && fcode != -1)) {
         int mr = bookTable.getTable().getSortOrder(row);
         String file = (String) model.getValueAt(mr, col);
         if (!StringUtil.isBlank(file)) {
            BrowserLauncher.openFile(file);
         }
         return;
      }
      int mr = bookTable.getTable().getSortOrder(row);
      String data = (String) model.getValueAt(mr, col);
      search(STRINGS[17] + searchForm.formatValue(fcode, data), false);
   }

   /**
    * save the object to the database
    */
   @Override
   public boolean saveObject(MediaObject cpt) {
      boolean status = false;
      try {
         status = ((BookDatabase) AppContext.getDatabase()).saveBook((BookObject) cpt);
      } catch (SQLException e) {
         ErrorDialog.showError(STRINGS[23], e);
      }
      return status;
   }

   @Override
   public int getCount() {
      return pageIndex;
   }

   @Override
   public ReaderDatabase getDatabase() {
      return AppContext.getDatabase();
   }

   /**
    * validate the edited field before the edit is accepted
    */
   @Override
   public void rowChanging(VetoEvent event) {
      EnhancedTable editor = (EnhancedTable) event.getSource();
      int col = editor.getEditingColumn();
      Component comp = editor.getEditorComponent();
      Settings[] settingsArray = AppContext.getSettingsArray();
      col = editor.convertColumnIndexToModel(col);
      String svalue = event.getValue().toString();
      if (col == 1) {
         if (!StringUtil.isBlank(svalue)) {
            return;
         }
         Dialogs.reportError(frame, statusBar,
                  settings.getString(STRINGS[0]), settings.getString(STRINGS[9]));
         event.setValid(false);
         if (settingsArray == null) {
            return;
         }
      }
      if (col == 24) {
         if (StringUtil.isBlank(svalue)) {
            return;
         }
         String path = PathUtils.validate(frame, PathUtils.normalize(frame, svalue.trim()));
         if (path == null) {
            event.setValid(false);
         }
         // reject a path already used by another record
         if (!settings.getBoolean(STRINGS[28])) {
            String key = (String) ((SortedTableModel) editor.getModel()).getRowData(editor.getEditingRow());
            if (((BookDatabase) AppContext.getDatabase())
                     .isPathInUse(PathUtils.normalize(frame, svalue.trim()), key)) {
               event.setValid(false);
               Dialogs.reportError(frame, statusBar,
                        settings.getString(STRINGS[7]), settings.getString(STRINGS[15]));
            }
         }
         if (event.isValid()) {
            ((ContextTextField) comp).setText(PathUtils.toDisplay(path));
         }
         if (settingsArray == null) {
            return;
         }
      }
      if (comp instanceof DateField) {
         DateField df = (DateField) comp;
         if (!StringUtil.isBlank(df.getDateText())
                  && !df.isValid(true)) {
            Dialogs.reportError(frame, statusBar,
                     settings.getString(STRINGS[2]), settings.getString(STRINGS[15]));
            df.highlight();
            event.setValid(false);
         }
      }
   }

   void showProgress(boolean active) {
      if (active) {
         Object[] args = { new Integer(pageIndex) };
         statusBar.showFormatted(STRINGS[27], args);
      }
      AppLog.rootLog.debug(STRINGS[16] + pageIndex);
      if (pageIndex == 0) {
         rows = null;
      }
      if (host instanceof BookTablePanel) {
         model.setRows(rows);
         host.updateView();
      }
      if (host instanceof TreeBrowserPane) {
         model.setRows(rows);
         treeModel.reloadItems(rows);
         host.updateView();
      }
      frame.resetView();
   }

   // accessors of the tasks that collect and restore the results, one per field

   static AppContext getFrame(SearchState state) {
      return state.frame;
   }

   /** True in the loan desk's one-record view (the book window has none). */
   static boolean isSingleMode(SearchState state) {
      return state.frame instanceof MainFrame && ((MainFrame) state.frame).isSingleMode();
   }

   static Settings getSettings() {
      return settings;
   }

   static StatusBar getStatusBar(SearchState state) {
      return state.statusBar;
   }

   static SearchForm getSearchForm(SearchState state) {
      return state.searchForm;
   }

   static RowHeaderTable getTable(SearchState state) {
      return state.bookTable.getTable();
   }

   static String getQuery(SearchState state) {
      return state.query;
   }

   static Vector getResults(SearchState state) {
      return state.rows;
   }

   static void setResults(SearchState state, Vector rows) {
      state.rows = rows;
   }

   /** Sets the number of records found (see getCount). */
   static void setCount(SearchState state, int count) {
      state.pageIndex = count;
   }

   static boolean isReadOnly(SearchState state) {
      return state.readOnly;
   }

   static boolean isSearching(SearchState state) {
      return state.searching;
   }

   static void setSearching(SearchState state, boolean searching) {
      state.searching = searching;
   }
}
