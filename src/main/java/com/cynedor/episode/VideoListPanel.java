/*
 * Shows video records in a configurable result table and links that table to scripting, progress
 * reporting and record lookup. The constructor builds a FontEditorTable around a VideoSchema,
 * reads switches from the settings, sets fixed per-column values and then places the table in the
 * scroll pane. createItem binds a new VideoObject and a script name into a Python interpreter, and
 * createObject reads a VideoObject back from the inherited interpreter field. Progress reports
 * drive a dialog that exists only from the first report of a run until the report whose code
 * equals its index. Every key, title and message comes from strings3, which the static initializer
 * fills before any instance exists.
 */
package com.cynedor.episode;

import com.cynedor.view.BookView;
import com.cynedor.view.CellEvent;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ProgressDialog;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.CellChangeListener;
import com.cynedor.ui2.FontEditorTable;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.ResultsWindow;
import com.cynedor.ui2.ThemeMetrics;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.python.util.PythonInterpreter;

public class VideoListPanel extends ResultsWindow implements ActionListener, BookView, ProgressListener {
  /**
   * Null while no progress run is under way; the first report of a run creates it and the last one
   * clears it again.
   */
  private ProgressDialog statusDialog;

  public VideoListPanel(AppContext appContext) {
    super(appContext, strings3[0]);
    // The panel starts with no rows.
    rowCount = 0;
    renderer = new VideoSchema();
    // The table is given this panel and the schema; onCellSelected later asks the same schema
    // which field a column holds.
    resultTable = new FontEditorTable(this, renderer);
    int state2 = SqlHelper.getState();
    resultTable.setSelectionBackground(ThemeMetrics.accentColor);
    resultTable.getTableHeader().setReorderingAllowed(true);

    resultTable.addCellListener(this);
    resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    resultTable.setFontEditing(true);
    // The sort, tooltip, column hiding and fixed column switches are read once here, when the
    // panel is built.
    resultTable.setSortEnabled(settings.getBoolean(strings3[15]));
    resultTable.setToolTipsEnabled(settings.getBoolean(strings3[22]));
    resultTable.setColumnHidingEnabled(settings.getBoolean(strings3[2]));
    resultTable.setFixedColumnsEnabled(settings.getBoolean(strings3[1]));
    resultTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Uses the default background of a fresh JPanel, so the table area matches ordinary panels.
    resultTable.setBackground(new JPanel().getBackground());

    // These two keys add the settings suffix. Fill-viewport defaults to true when its key is
    // missing, and the lock switch uses the getter's own default.
    resultTable.setFillViewport(settings.getBoolean(strings3[7] + settings.getSuffix(), true));
    resultTable.setLocked(settings.getBoolean(strings3[18] + settings.getSuffix()));
    resultTable.getSelectionModel().addListSelectionListener(this);
    resultTable.setTableName(strings3[9]);
    // Runs after setTableName, so the saved layout is restored under the name just set.
    resultTable.restoreLayout();
    // Marks column 105, the same column that gets the CellChangeListener at the end of the
    // constructor.
    column = 105;
    // Column 0 gets value 1 and is then hidden, and column 27 is hidden too. Fixed per-column
    // values follow, and some columns get a sort flag keyed by a string from the table instead.
    resultTable.setColumnValue(0, 1L);
    resultTable.hideColumn(0);
    resultTable.setColumnValue(11, 17L);
    resultTable.setColumnSortFlag(12, strings3[16]);
    resultTable.setColumnSortFlag(13, strings3[20]);
    resultTable.setColumnValue(17, 2L);
    resultTable.setColumnValue(18, 2L);
    resultTable.setColumnValue(19, 2L);
    resultTable.setColumnValue(25, 257L);
    resultTable.hideColumn(27);
    resultTable.setColumnValue(44, 257L);
    resultTable.setColumnSortFlag(45, strings3[21]);
    resultTable.setColumnSortFlag(50, strings3[17]);
    resultTable.setColumnSortFlag(51, strings3[11]);
    resultTable.setColumnValue(53, 8L);
    resultTable.setColumnSortFlag(54, strings3[13]);
    resultTable.setColumnValue(56, 8L);
    resultTable.setColumnValue(57, 8L);
    resultTable.setColumnSortFlag(58, strings3[10]);
    resultTable.setColumnValue(59, 2L);
    resultTable.setColumnValue(60, 2L);
    resultTable.setColumnValue(65, 257L);
    resultTable.setColumnValue(73, 8L);
    resultTable.setColumnSortFlag(74, strings3[4]);
    resultTable.setColumnValue(75, 8L);
    resultTable.setColumnValue(76, 257L);
    resultTable.setColumnValue(77, 8L);
    resultTable.setColumnValue(78, 257L);
    resultTable.setColumnValue(79, 8L);
    resultTable.setColumnValue(80, 257L);
    resultTable.setColumnValue(81, 2L);
    resultTable.setColumnValue(83, 257L);
    resultTable.setColumnValue(98, 257L);
    resultTable.setColumnValue(99, 32L);

    // Columns 84 to 93 take their flags from the settings
    for (int i = 0; i < 10; i++) {
      // Each of ten settings, named by strings3[12] plus the digit i, selects the value of column
      // 84 + i. A stored 1 gives value 1 and a stored 2 gives value 2; any other value, including
      // the default 0, leaves the column as it is. For example, a stored 2 under digit 3 sets
      // column 87 to 2.
      int columnMode = settings.getInt(strings3[12] + String.valueOf(i), 0);
      if (columnMode == 1) {
        resultTable.setColumnValue(84 + i, 1L);
        if (state2 == 0) {
          continue;
        }
      }
      if (columnMode == 2) {
        resultTable.setColumnValue(84 + i, 2L);
      }
      if (state2 != 0) {
        break;
      }
    }
    // Adds four pixels to the row height the table reports after its layout has been restored.
    resultTable.setRowHeight(resultTable.getRowHeight() + 4);
    CellChangeListener listener = new CellChangeListener(this);

    // Edits in column 105 are reported to a CellChangeListener bound to this panel.
    resultTable.setColumnListener(105, listener);
    // The table goes into the viewport only once it is fully configured, and validate lays out the
    // scroll pane again.
    this.scrollPane.setViewportView(resultTable);
    this.scrollPane.validate();

  }

  /**
   * Prepares an interpreter for one script run. When none is passed a new one is created, so
   * callers must use the returned interpreter rather than their own argument.
   */
  @Override
  protected PythonInterpreter createItem(PythonInterpreter interpreter, String scriptName, String fileName) {
    if (interpreter == null) {
      interpreter = new PythonInterpreter();
    }
    // The VideoObject starts with the file name as its source and scraper input turned on. It is
    // bound under strings3[8], and the script name is bound under strings3[6].
    VideoObject video = new VideoObject();
    video.setSource(fileName);

    video.setScraperInput(true);

    interpreter.set(strings3[8], video);
    interpreter.set(strings3[6], scriptName);
    return interpreter;
  }

  @Override
  protected MediaObject createObject() {
    // Reads the result under strings3[19] from the inherited interpreter field and converts it to
    // VideoObject. This is a different name from the one createItem binds the input under.
    return (VideoObject) interpreter.get(strings3[19], VideoObject.class);
  }

  /**
   * @param result the progress report
   */
  @Override
  public void onProgress(ResultEvent result) {
    int state = SqlHelper.getState();
    // The report's code, boxed, is the only argument for the formatted progress message.
    Object[] args = {new Integer(result.getCode())};
    if (statusDialog == null) { // the first report opens the dialog, the last closes it
      statusDialog = new ProgressDialog(this);
      statusDialog.setVisible(true);
    }
    // A cancelled report shows the message from strings3[5]. Other reports show the strings3[3]
    // pattern with the code filled in.
    if (result.isCancelled()) {
      statusDialog.setMessage(strings3[5]);
      if (state != 0) {
        statusDialog.setMessageArgs(strings3[3], args);
      }
    } else {
      statusDialog.setMessageArgs(strings3[3], args);
    }
    // A report whose code equals its index ends the run. The dialog is hidden, disposed and
    // cleared so the next report opens a fresh one, and the busy state is lifted.
    if (result.getCode() == result.getIndex()) {
      statusDialog.setVisible(false);
      statusDialog.dispose();
      statusDialog = null;
      setBusy(false);
    }
  }

  /**
   * @param result the report whose message is shown
   */
  @Override
  public void fail(ResultEvent result) {
    // Shows the failure message in an error dialog over the main panel, with the setting read
    // under strings3[14] as the last argument.
    Dialogs.reportError(this, getMainPanel(), result.getMessage(), settings.getString(strings3[14]));
  }

  /**
   * This is here implemented so that we can implement BookView
   */
  @Override
  public Component getComponent() {
    return this;
  }

  /**
   * @param cellEvent the selected cell
   */
  @Override
  public void onCellSelected(CellEvent cellEvent) {
    // Finds the record behind the clicked cell. The schema names the field for the column, and the
    // cell value, cast to String, is the value searched for.
    String fieldName = renderer.getColumnField(cellEvent.getColumn());
    TableModel model = resultTable.getModel();
    String id = (String) model.getValueAt(cellEvent.getRow(), cellEvent.getColumn());
    SqlHelper helper = (SqlHelper) AppContext.getDatabase();
    Vector v = helper.findByField(fieldName, id);
    // Nothing is opened when the search returns null; otherwise only the first element is passed
    // to the owner.
    if (v != null) {
      owner.openObject((MediaObject) v.elementAt(0));
    }
  }

  @Override
  public void closeWindow() {
    // Loading is switched off before the inherited close runs.
    setLoading(false);
    super.closeWindow();
  }

  /**
   * Twenty-three strings, read by index throughout the class as the window title, setting keys,
   * interpreter variable names and messages.
   */
  private static final String[] strings3;

  // Decodes the string table of this class
  static {
    // Fills the array from packed data in which a char holding each string's length comes before
    // that string. Strings are stored in the order they are read, and the array is assigned to
    // strings3 only when the last pass ends.
    String[] decoded = new String[23];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\f';
    int pos = -1;
    outer:
    while (true) {
      // The first pass works with key 42 and stage -1. When its data is used up, the loop reloads
      // data, resets pos and switches to key 106 with stage 0. A stage 0 string that reaches the
      // end of its data finishes the table.
      int key = 42;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        int mode = stage;
        char[] chars = chunk.toCharArray();
        int end = chars.length;
        int index = 0;
        int cipherKey = key;
        int checkEnd;
        if (end <= 1) {
          checkEnd = 0;
        } else {
          checkEnd = 1;
        }
        while (true) {
          if (checkEnd != 0) {
            if (end <= index) {
              // Once every character has been transformed, the string is interned and stored, and
              // pos jumps past the chunk to the next length char.
              String value = new String(chars).intern();
              switch (mode) {
                case 0:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    break;
                  }
                  strings3 = decoded;
                  break outer;
                default:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    continue outer;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u0013';
                  pos = -1;
                  break;
              }
              key = 106;
              pos++;
              chunk = data.substring(pos, pos + chunkLength);
              stage = 0;
              break;
            }
            checkEnd = 0;
            continue;
          }
          int charIndex = index;
          while (true) {
            char ch = chars[charIndex];
            int mask;
            // Each character is XORed with the pass key combined with one of seven masks picked by
            // its position. Position 9, for example, uses the mask of case 2, since 9 % 7 is 2.
            switch (index % 7) {
              case 0:
                mask = 100;
                break;
              case 1:
                mask = 112;
                break;
              case 2:
                mask = 47;
                break;
              case 3:
                mask = 119;
                break;
              case 4:
                mask = 14;
                break;
              case 5:
                mask = 27;
                break;
              default:
                mask = 42;
                break;
            }
            chars[charIndex] = (char) (ch ^ (cipherKey ^ mask));
            index++;
            if (cipherKey != 0) {
              checkEnd = 1;
              break;
            }
            charIndex = cipherKey;
          }
        }
      }
    }
  }

}
