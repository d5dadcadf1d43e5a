package com.cynedor.episode;

import com.cynedor.action.ActionRequest;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * The table of the videos listed in the video window: one row per video, one
 * column per listed field. The window's commands act on its selection.
 */
public class ResultTable extends JPanel implements ResultSelection {

	/** the columns of the video table that the listing shows, in their default order */
	static final String[] COLUMNS = {
		"title", "director", "release_year", "category1", "copies", "running_time", "barcode"
	};
	static final int[] DEFAULT_WIDTHS = { 260, 160, 60, 120, 50, 70, 110 };

	private final Settings settings = Settings.getInstance();
	private final Vector rows = new Vector();
	private final VideoTableModel model = new VideoTableModel();
	private final JTable table = new JTable(model);
	private final JScrollPane scrollPane = new JScrollPane(table);
	private String layoutKey = "video.listing";

	public ResultTable() {
		super(new BorderLayout());
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false);
		add(scrollPane, BorderLayout.CENTER);
		restoreLayout();
	}

	/** Shows these videos in place of the rows shown. */
	public void setRows(Vector videos) {
		rows.removeAllElements();
		if (videos != null) {
			for (int i = 0; i < videos.size(); i++)
				rows.addElement(videos.elementAt(i));
		}
		model.fireTableDataChanged();
	}

	/** @return the running times of the videos from the start index on; a video without one is left out */
	static int[] runningTimes(Vector media, int start) {
		Vector known = new Vector();
		for (int i = Math.max(0, start); media != null && i < media.size(); i++) {
			Object value = ((MediaObject) media.elementAt(i)).getColumnValue("running_time");
			if (value == null)
				continue;
			try {
				known.addElement(Integer.valueOf(value.toString().trim()));
			} catch (NumberFormatException e) {
				// not a running time
			}
		}
		int[] times = new int[known.size()];
		for (int i = 0; i < times.length; i++)
			times[i] = ((Integer) known.elementAt(i)).intValue();
		return times;
	}

	/** Empties the table. */
	public void clear() {
		setRows(null);
	}

	/** @return the row of the video with this key, or -1 */
	public int findRow(long key) {
		for (int i = 0; i < rows.size(); i++) {
			if (((MediaObject) rows.elementAt(i)).getRowKey() == key)
				return i;
		}
		return -1;
	}

	/** Selects a row and scrolls to it; a row out of range selects nothing. */
	public void selectRow(int row) {
		if (row < 0 || row >= rows.size()) {
			table.clearSelection();
			return;
		}
		table.setRowSelectionInterval(row, row);
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	public JTable getTable() {
		return table;
	}

	// ---------------------------------------------------------------- ResultSelection

	@Override
	public boolean hasSelection() {
		return table.getSelectedRowCount() > 0;
	}

	@Override
	public int getSelectedRow() {
		return table.getSelectedRow();
	}

	@Override
	public int[] getSelectedRows() {
		return table.getSelectedRows();
	}

	@Override
	public MediaObject getItem(int row) {
		return getItemAt(row);
	}

	// ---------------------------------------------------------------- SearchHost

	@Override
	public void requestFocus() {
		table.requestFocus();
	}

	@Override
	public long getSelectedKey() {
		int row = table.getSelectedRow();
		if (row == -1 || row >= rows.size())
			return -1L;
		return getItemAt(row).getRowKey();
	}

	/** Selects the video with the key, or the first row for -1. */
	@Override
	public void setSelectedKey(long key, boolean show) {
		int row = key == -1L ? (rows.isEmpty() ? -1 : 0) : findRow(key);
		if (row == -1)
			return;
		table.setRowSelectionInterval(row, row);
		if (show)
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	@Override
	public int[] getSelectedIds() {
		return table.getSelectedRows();
	}

	/** @return the number of rows */
	@Override
	public int getRowCount() {
		return rows.size();
	}

	/** @return the number of selected rows */
	@Override
	public int getCount() {
		return table.getSelectedRowCount();
	}

	@Override
	public MediaObject getItemAt(int row) {
		if (row < 0 || row >= rows.size())
			return null;
		return (MediaObject) rows.elementAt(row);
	}

	/** @return the user keys of all rows */
	@Override
	public Vector getItems() {
		Vector list = new Vector();
		for (int i = 0; i < rows.size(); i++)
			list.addElement(((MediaObject) rows.elementAt(i)).getUserKey());
		return list;
	}

	/** @return the row keys of all rows */
	@Override
	public Vector getResults() {
		Vector list = new Vector();
		for (int i = 0; i < rows.size(); i++)
			list.addElement(((MediaObject) rows.elementAt(i)).getRowKeyStr());
		return list;
	}

	/** @return the user keys of the selected rows; with useBarcode, a video without one gives its barcode */
	@Override
	public Vector getVectorFor(boolean useBarcode) {
		Vector list = new Vector();
		int[] selected = table.getSelectedRows();
		for (int i = 0; i < selected.length; i++) {
			MediaObject video = getItemAt(selected[i]);
			String key = video.getUserNumber() > 0 ? "" + video.getUserNumber() : null;
			if (key == null && useBarcode)
				key = video.getFormattedColumnValue("barcode");
			if (key != null && key.trim().length() > 0)
				list.addElement(key);
		}
		return list;
	}

	/** @return the row keys of the selected rows */
	@Override
	public Vector getRecords() {
		Vector list = new Vector();
		int[] selected = table.getSelectedRows();
		for (int i = 0; i < selected.length; i++)
			list.addElement(getItemAt(selected[i]).getRowKeyStr());
		return list;
	}

	@Override
	public String[] getNames() {
		return (String[]) COLUMNS.clone();
	}

	@Override
	public String[] getLabels() {
		String[] labels = new String[COLUMNS.length];
		for (int i = 0; i < labels.length; i++)
			labels[i] = model.getColumnName(i);
		return labels;
	}

	/** @return the column widths */
	@Override
	public int[] getIds() {
		TableColumnModel columns = table.getColumnModel();
		int[] widths = new int[columns.getColumnCount()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = columns.getColumn(i).getWidth();
		return widths;
	}

	/** Clears the selection and scrolls to the top. */
	@Override
	public void resetView() {
		table.clearSelection();
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	@Override
	public void updateView() {
		model.fireTableDataChanged();
	}

	@Override
	public void refreshView() {
		table.repaint();
	}

	@Override
	public String getLayoutKey() {
		return layoutKey;
	}

	@Override
	public void setLayoutKey(String key) {
		layoutKey = key;
	}

	/** Stores the column widths under the layout key. */
	@Override
	public void saveLayout() {
		int[] widths = getIds();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < widths.length; i++) {
			if (i > 0)
				text.append(',');
			text.append(widths[i]);
		}
		settings.setString(layoutKey + ".widths", text.toString());
	}

	/** Sets the column widths stored under the layout key, or the default ones. */
	@Override
	public void restoreLayout() {
		int[] widths = (int[]) DEFAULT_WIDTHS.clone();
		String stored = settings.getString(layoutKey + ".widths", null);
		if (stored != null) {
			StringTokenizer tokens = new StringTokenizer(stored, ",");
			for (int i = 0; i < widths.length && tokens.hasMoreTokens(); i++) {
				try {
					widths[i] = Integer.parseInt(tokens.nextToken().trim());
				} catch (NumberFormatException e) {
					// keeps the default width
				}
			}
		}
		applyWidths(widths);
	}

	@Override
	public void loadDefaults() {
		applyWidths(DEFAULT_WIDTHS);
	}

	private void applyWidths(int[] widths) {
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < widths.length && i < columns.getColumnCount(); i++)
			columns.getColumn(i).setPreferredWidth(widths[i]);
	}

	/** The listing is not edited in place. */
	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void commitEdit() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	@Override
	public boolean isContentValid() {
		return true;
	}

	@Override
	public void clearFields() {
		table.clearSelection();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSearchable() {
		return !rows.isEmpty();
	}

	@Override
	public void clearSelection() {
		table.clearSelection();
	}

	@Override
	public boolean isEmpty() {
		return rows.isEmpty();
	}

	// ---------------------------------------------------------------- commands

	/** Select all is enabled when there are rows. */
	@Override
	public boolean updateState(ActionRequest request) {
		if (AppContext.CMD_SELECT_ALL.equals(request.getCommand())) {
			request.setEnabled(!rows.isEmpty());
			return true;
		}
		return false;
	}

	@Override
	public boolean handleAction(ActionRequest request) {
		if (AppContext.CMD_SELECT_ALL.equals(request.getCommand()) && !rows.isEmpty()) {
			table.selectAll();
			return true;
		}
		return false;
	}

	/** The rows as the table shows them. */
	class VideoTableModel extends AbstractTableModel {
		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return settings.getString("video.column." + COLUMNS[column]);
		}

		@Override
		public Object getValueAt(int row, int column) {
			return ((MediaObject) rows.elementAt(row)).getFormattedColumnValue(COLUMNS[column]);
		}
	}
}
