package com.cynedor.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import com.cynedor.event.RowChangeListener;
import com.cynedor.event.VetoEvent;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

public class EnhancedTable extends JTable {
	/** shared helper */
	protected static Settings				helper;
	/** the session key for the column settings*/
	private String							sessionKey;
	/** the column header renderer */
	protected TableHeaderRenderer			headerRenderer;
	/** the table column header cache */
	private Hashtable  						headerCache;
	private static Dimension				screenSize;					

	/** the rowlimit */
	protected int	rowLimit;
	/** the fillViewport flag */
	protected boolean	fillViewport;
	/** the lock flag*/
	protected boolean 	locked;
	/** the column values*/
	protected Hashtable	columnValues;
	/** the column titles*/
	private String[] columnTitles;
	/** the veto listeners, held weakly*/
	private Vector		listeners;
	/** the special colors*/
	private static Color visitedColor, linkColor;
	/** the active flag*/
	protected boolean active;
	/** the persistent flag*/
	private boolean persistent;
	protected Font	customFont;
	/** the modification flag*/
	protected boolean modified;
	/** the column editor and renderer overrides*/
	private Hashtable columnEditors, columnRenderers;
	private static final String[] S;
	static {
  	  // decode the string table: two blocks of length-prefixed, xor-masked segments
  	  String[] s = new String[4];
  	  int si = 0;
  	  String text = "";
  	  int length = "".length();
  	  char key = 15;
  	  int i = -1;
  	  int salt = 114;
  	  boolean second = false;
  	  for(;;){
  		i++;
  		char[] c = text.substring(i, i + key).toCharArray();
  		int b = 0;
  		do {
  		  c[b] ^= salt ^ 
  			 (b % 7 == 0 ? 8 :
  			  (b % 7 == 1 ? 100 : 
  			   (b % 7 == 2 ? 73 : 
  			    (b % 7 == 3 ? 121 : 
  			     (b % 7 == 4 ? 73 :
  			      (b % 7 == 5 ? 118 : 
  			       122)))))
  			    );
  		  b++;
  		} while(b < c.length);
  		s[si++] = new String(c).intern();
  		i += key;
  		if(i < length){
  		  key = text.charAt(i);
  		  continue;
  		}
  		if(second)
  		  break;
  		second = true;
  		text = "";
  		length = "".length();
  		key = 16;
  		i = -1;
  		salt = 15;
  	  }
  	  S = s;
  	  helper = Settings.getInstance();
  	}

	/**
	 * Constructor for EnhancedTable.
	 */
	public EnhancedTable() {
		super();
		initialize();
	}

	/**
	 * Constructor for EnhancedTable.
	 */
	public EnhancedTable(TableModel model) {
		super(model);
		initialize();
	}
	/**
	 * Initialize the table with reasonable default values.
	 */
	private void initialize() {
		columnEditors = new Hashtable();
		columnRenderers = new Hashtable();
		customFont = null;
		columnTitles = new String[2];
		columnTitles[0] = helper.getString(S[0]);
		Settings[] settings = MainWindow.getSharedSettings();
		columnTitles[1] = helper.getString(S[3]);
		linkColor = new Color(0, 0, 238);
		visitedColor = new Color(85, 26, 139);
		active = true;
		fillViewport = true;
		locked = false;
		setShowGrid(true);
		try
		{
		  Class cl = Class.forName(S[2]);
		  setDefaultRenderer(cl, new ReaderCellRenderer(this));
		}
		catch(ClassNotFoundException ex){
		}
		try
		{
		  Class cl = Class.forName(S[1]);
		  setDefaultEditor(cl, new ComponentCellEditor(this));
		}
		catch(ClassNotFoundException ex){
		}
		columnValues = new Hashtable();
		headerCache = new Hashtable();
		setTableHeader(new ColumnHeaderPopup(this, getTableHeader().getColumnModel()));
		headerRenderer = new TableHeaderRenderer(this);
		for(int i = 0; i < getModel().getColumnCount(); i++){
			getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			if(settings == null)
			 break;
		}
		super.setToolTipText(null);
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		listeners = new Vector();
		persistent = false;
	}
	/**
	 * Scroll to make the given row visible.
	 * @param row The row to make visible
	 * @param center Push the row to the center of the scroll pane when scrolling
	 */
	public void scrollToRow(int row, boolean center){
		JViewport viewport = (JViewport)getParent();
		Settings[] settings = MainWindow.getSharedSettings();
		Rectangle r = viewport.getViewRect();
		if(r.isEmpty()){
		  Rectangle cell = getCellRect(row, 0, true);
		  if(row >= 2){
			cell.y -= 2 * getRowHeight();
		  }
		  scrollRectToVisible(cell);
		  return;
		}
		int y = row * getRowHeight();
		if(!r.contains(r.x + 1, y)){
		  if(center){
			int h = r.height / 2;
			if(y < h){
			  r.y = 0;
			  if(settings == null){
				r.y = y - h;
			  }
			}else r.y = y - h;
			if(settings == null){
			  r.y = y;
			}
		  }else r.y = y;
		  scrollRectToVisible(r);
		}
	}
	/**
  	 * Set tooltip, translated through the settings helper
  	 */
  	public void setToolTipText(String text){
		super.setToolTipText(helper.getString(text));
	}
	/**
	 * Get the customFont.
	 * @return Returns a Font
	 */
	public Font getCustomFont() {
		return customFont;
	}
	/**
	 * Set the customFont.
	 * @param customFont The customFont to set
	 */
	public void setCustomFont(Font customFont) {
		this.customFont = customFont;
		setFont(customFont);
		FontMetrics fm = getFontMetrics(customFont);
		setRowHeight(fm.getHeight() + 2);
	}
	/**
	 * Select and scroll to the first row whose value in the given column starts with the given text.
	 * @param column The column to search
	 * @param text The text to search for
	*/
	protected void selectMatchingRow(int column, String text){
		SelectableTableModel model = (SelectableTableModel)getModel();
		Settings[] settings = MainWindow.getSharedSettings();
		int rows = model.getRowCount();
		if(rows == 0){
		  Toolkit.getDefaultToolkit().beep();
		  return;
		}
		if(StringUtil.isBlank(text)){
		  setRowSelectionInterval(0,0);
		  scrollToRow(0, false);
		  requestFocus();
		  return;
		}
        column = convertColumnIndexToModel(column);
		for(int i = 0; i < rows; i++){
		  Object value = model.getValueAt(i, column);
		  if(value != null || settings == null){
			if(value instanceof String || settings == null){
			  String ivalue = (String)value;
			  if(ivalue.length() >= text.length() || settings == null){
				if(ivalue.substring(0, text.length()).equalsIgnoreCase(text) || settings == null){
				  setRowSelectionInterval(i, i);
				  scrollToRow(i, false);
				  requestFocus();
				  return;
			    }
			  }
			}
		  }
		  if(settings == null) break;
		}
		Toolkit.getDefaultToolkit().beep();
	}
	/**
	 * Remove the column at the given index.
	 * @param index The index to remove
	 */
	public void removeColumnAt(int index) {
		getColumnModel().removeColumn(getColumnModel().getColumn(index));
	}

	/**
	 * Add a column to the table.
	 * @param index -1 to add the column to the end, or the logical index to insert after
	 * @param modelIndex The model index of the new column
	 */
	public void insertColumn(int index, int modelIndex) {
		TableColumn column = new TableColumn(modelIndex);
		column.setHeaderRenderer(headerRenderer);
		getColumnModel().addColumn(column);
		if(index != -1){
		  getColumnModel().moveColumn(getColumnCount() - 1, index + 1);
		}
	}
	/**
	 * Set the model for the table, also setting up the custom header renderer
	 */
	public void setModel(TableModel model){
		Settings[] settings = MainWindow.getSharedSettings();
		super.setModel(model);
		if(headerRenderer == null)
		 return;
		for(int i = 0; i < getModel().getColumnCount(); i++){
			getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			if(settings == null)
			 break;
		}
	}
	/**
	 * Update the column headers.
	 */
	 public void updateHeaders(){
		headerRenderer.updateTitles(this);
	 }
	 /**
	  * Return this table.
	  */
	 public EnhancedTable asTable(){ return this; }
	/**
	 * Get the value for the given column.
	 * @param column The column whose value to fetch (the view index)
	 * @return The column value
	 */
	public long getColumnValue(int column){
		Object o = columnValues.get(new Integer(convertColumnIndexToModel(column)));
		if(o != null)
		  return ((Long)o).longValue();
		return 0;
	}
	/**
	 * Set the value for the given column.
	 * @param column The column whose value to set (the model index)
	 * @param value The value to set
	 */
	public void setColumnValue(int column, long value){
		columnValues.put(new Integer(column), new Long(value));
	}
	/**
	 * Set the flag to sort for the given column.
	 * @param column The column whose value to set (the model index)
	 * @param flag The configuration flag
	 */
	public void setColumnSortFlag(int column, String flag){
		Settings[] settings = MainWindow.getSharedSettings();
		int iflag = helper.getInt(flag, 1);
		if(iflag == 1){
		  iflag = 32;
		  if(settings != null){
			setColumnValue(column, iflag);
			return;
		  }
		}
		if(iflag == 2){
		  iflag = 1024;
		  if(settings != null){
			setColumnValue(column, iflag);
			return;
		  }
		}
		if(iflag == 3){
		  iflag = 512;
		}
		setColumnValue(column, iflag);
	}
	/**
	 *
	 * @param b The fillViewport to set.
	 */
	public void setFillViewport(boolean b){
		fillViewport = b;
	}
	/**
	 * Report if the table is locked.
	 * @return lock flag
	 */
	 public boolean isLocked(){
		return locked;
	}
	/**
	 * Set the lock flag.
	 */
	 public void setLocked(boolean locked){
		this.locked = locked;
	}
	/**
	 *
	 * @param b active flag
	 */
	public void setActive(boolean b){
		active = b;
	}
	/**
	 * Get the model's column type for the given view index.
	 * @return the column type
	*/
	public int getColumnWidth(int column){
		SelectableTableModel model = (SelectableTableModel)getModel();
		column = convertColumnIndexToModel(column);
		return model.getColumnType(column);
	}
	/**
	 * Get the custom column editor for the given column.
	 * @param column The column whose editor to fetch, the model index
	 * @return The cell editor, or null if none
	 */
	public TableCellEditor getColumnEditor(int column){
		if(columnEditors == null) return null;
		return (TableCellEditor)columnEditors.get(new Integer(column));
	}
	/**
	 * Set the column editor for the given column.
	 * @param column The column index to set, the model index
	 * @param editor The editor to set
	 * The editor is also applied to the column if it is currently shown.
	 */
	public void setColumnEditor(int column, TableCellEditor editor){
		columnEditors.put(new Integer(column), editor);
		column = convertColumnIndexToView(column);
		if(column != -1) getColumnModel().getColumn(column).setCellEditor(editor);
	}
	/**
	 * Get the custom column renderer for the given column.
	 * @param column The column whose renderer to fetch, the model index
	 * @return The cell renderer, or null if none
	 */
	public TableCellRenderer getColumnRenderer(int column){
		if(columnRenderers == null) return null;
		return (TableCellRenderer)columnRenderers.get(new Integer(column));
	}
	/**
	 * Set the column renderer for the given column.
	 * @param column The column index to set, the model index
	 * @param renderer The renderer to set
	 * The renderer is also applied to the column if it is currently shown.
	 */
	public void setColumnRenderer(int column, TableCellRenderer renderer){
		columnRenderers.put(new Integer(column), renderer);
		column = convertColumnIndexToView(column);
		if(column != -1) getColumnModel().getColumn(column).setCellRenderer(renderer);
	}
	/**
	 * Add a row listener. for row transition events
	 * @param listener The RowChangeListener
	 */
	public void addVetoListener(RowChangeListener listener){
		listeners.addElement(new WeakReference(listener));
	}
	/**
	 * Notify the registered listeners of a veto event.
	 * @param payload The editor handed to the follow-up task on a veto
	 * @param newRow The row index to go to
	 */
	public boolean notifyListeners(ReaderCellEditor payload, Object newRow){
		Settings[] settings = MainWindow.getSharedSettings();
		int size = listeners.size();
		if(size == 0) return true;
		VetoEvent event = new VetoEvent(this, newRow);
		for(int i = 0; i < size; i++){
		  WeakReference r = (WeakReference)listeners.elementAt(i);
		  RowChangeListener l = (RowChangeListener)r.get();
		  if(l != null){
		    l.rowChanging(event);
		  	if(!event.isValid()){
			  CancellableTask task = new DelayedFocusTask(this);
			  task.setPayload(payload);
			  task.start();
			  return false;
		  	}
		  }
		  if(settings == null) break;
		}
		return true;
	}
	/**
	 * Get the sessionKey.
	 * @return Returns a String
	 */
	public String getSessionKey() {
		return sessionKey;
	}
	/**
	 * Set the sessionKey.
	 * @param sessionKey The sessionKey to set
	 */
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	/**
	 * Register the table with the settings under the session key, if any.
	*/
    public void register(){
    	if(sessionKey != null){
    	  helper.registerTable(sessionKey, this);
    	}
    }
    /**
	 * Unregister the table from the settings under the session key, if any.
 	*/
    public void unregister(){
	  if(sessionKey != null){
	    helper.unregisterTable(sessionKey, this);
	  }
    }
	 /**
	  * Report if the table updates automatically.
	  * @return persistent flag
	  */
	 public boolean isPersistent(){
		return persistent;
	}
	/**
	 * Set the persistence mode. In this mode, the persisters are notified automatically when
	 * the table is re-configured.
	 */
	public void setPersistent(boolean persistent){
		this.persistent = persistent;
	}
	/**
 	 * Notification callback indicating a column was added to the table.
 	 */
 	public void columnAdded(TableColumnModelEvent e){
		super.columnAdded(e);
		int column = convertColumnIndexToModel(e.getToIndex());
		TableCellEditor editor = getColumnEditor(column);
		if(editor != null){
		  TableColumn tc = getColumnModel().getColumn(e.getToIndex());
		  tc.setCellEditor(editor);
		}
		TableCellRenderer renderer = getColumnRenderer(column);
		if(renderer != null){
		  TableColumn tc = getColumnModel().getColumn(e.getToIndex());
		  tc.setCellRenderer(renderer);
		}
		if(persistent)
		  register();
	}
 	 /**
 	  * Notification callback indicating a column was moved in the table.
 	  */
 	public void columnMoved(TableColumnModelEvent e){
		if(getEditingRow() != -1){
		  AbstractCellEditor editor = (AbstractCellEditor)getCellEditor(getEditingRow(), getEditingColumn());
		  if(editor != null){
			editor.stopCellEditing();
		  }
		}
		super.columnMoved(e);
		if(persistent)
		  register();
    }
    /**
     * Notification callback indicating a column was removed from the table.
     */
 	public void columnRemoved(TableColumnModelEvent e){
		super.columnRemoved(e);
		if(persistent)
		  register();
	}
 	/**
 	 * Notification callback indicating the column width was changed.
 	 */
 	public void columnMarginChanged(ChangeEvent e){
  		if(getEditingRow() != -1){
		  AbstractCellEditor editor = (AbstractCellEditor)getCellEditor(getEditingRow(), getEditingColumn());
		  if(editor != null){
		    editor.stopCellEditing();
		  }
		}
		super.columnMarginChanged(e);
		if(persistent)
		 register();
    }
	  /**
	   * Tab key to navigate the table editors. The Tab key is always
	   * consumed here, returning false.
	   * @param ks The key stroke
	   * @param e The KeyEvent
	   * @param condition The constant defining focus type
	   * @param pressed Flag for key state
	   * @return the result of the default handling for other keys, else false
	   */
	  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed){
		Settings[] settings = MainWindow.getSharedSettings();
		if (e.getKeyCode() != KeyEvent.VK_TAB){
		  return super.processKeyBinding(ks, e, condition, pressed);
		}
		boolean editing = isEditing();
	    if(!pressed){
		  if(!editing){
			// only allow normal tab out when not editing
			transferFocus();
		  }else{
			int row = getEditingRow(), rows = getRowCount();
			int col = getEditingColumn(), cols = getColumnCount();
			SelectableTableModel m = (SelectableTableModel)getModel();
			boolean backward = e.isShiftDown();
			if(backward){
		      do {
		        col--;
		        if (col < 0){
		          row--;
		          col = cols - 1;
		          if(row < 0){
		        	row = rows - 1;
				  }
		        }
		      } while (!m.isCellEditable(row, convertColumnIndexToModel(col)));
			}
			if(!backward || settings == null){
			  do {
			    col++;
			    if (col >= cols){
			      row++;
				  col = 0;
			      if(row >= rows){
				    row = 0;
				  }
			    }
			  } while (!m.isCellEditable(row, convertColumnIndexToModel(col)));
			}
			setRowSelectionInterval(row, row);
			editCellAt(row, col);
		    // manually scroll the cell into view
			JViewport v = (JViewport)getParent();
			Rectangle viewRect = getCellRect(row, col, true);
			Rectangle r = v.getViewRect();
			if(!r.contains(viewRect)){
  			  // scroll just far enough to show the cell
			  if(r.y > viewRect.y)
				r.y = viewRect.y;
			  if(r.x > viewRect.x)
				r.x = viewRect.x;
			  if(r.y + r.height < viewRect.y + viewRect.height)
				r.y += (viewRect.y + viewRect.height) - (r.y + r.height);
			  if(r.x + r.width < viewRect.x + viewRect.width)
				r.x += (viewRect.x + viewRect.width) - (r.x + r.width);
	  		  v.setViewPosition(r.getLocation());
			}
			TableCellEditor editor = getCellEditor(row, getEditingColumn());
			if(editor instanceof ReaderCellEditor){
			  ((ReaderCellEditor)editor).getComponent().requestFocus();
			}
		  }
		}
	    return false;
	  }
	/**
	 * Accessors for the helper classes of this package.
	 */
	static String[] getColumnTitles(EnhancedTable table){
		return table.columnTitles;
	}

	static Color getVisitedColor(){
		return visitedColor;
	}

	static Color getLinkColor(){
		return linkColor;
	}

	static Hashtable getHeaderCache(EnhancedTable table){
		return table.headerCache;
	}

	static Dimension getScreenSize(){
		return screenSize;
	}
}
