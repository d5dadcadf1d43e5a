package com.cynedor.ui2;

import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.Settings;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The model of the two icon columns beside the book table: column 0 marks a
 * row whose values were edited in the table and are not saved yet, column 1
 * is the button that opens the row in the detail view. It follows the rows
 * (and the sorting) of the table's model.
 */
class TableEventHandler extends SelectableTableModel implements TableModelListener {

    /** Settings keys of the icons. */
    private static final String EDITED_ICON_KEY = "list.icon.edited";
    private static final String DETAIL_ICON_KEY = "list.icon.detail";

    private final BookTablePanel panel;
    private final SelectableTableModel source;
    private final ImageIcon editedIcon;
    private final ImageIcon detailIcon;

    TableEventHandler(BookTablePanel panel, SelectableTableModel source) {
        this.panel = panel;
        this.source = source;
        Settings settings = Settings.getInstance();
        editedIcon = settings.getIcon(EDITED_ICON_KEY);
        detailIcon = settings.getIcon(DETAIL_ICON_KEY);
        source.addTableModelListener(this);
    }

    public int getRowCount() {
        return source.getRowCount();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return source.isRowSelected(row) ? editedIcon : null;
        }
        return panel.getItemAt(row) != null ? detailIcon : null;
    }

    @Override
    public Class getColumnClass(int column) {
        return ImageIcon.class;
    }

    /** The icon columns take the icons' width. */
    public int getColumnType(int column) {
        return -1;
    }

    public String getColumnHeader(int column) {
        return "";
    }

    @Override
    public String getColumnName(int column) {
        return "";
    }

    /** The edit marks are the table model's. */
    @Override
    public boolean isRowSelected(int row) {
        return source.isRowSelected(row);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /** The table's rows changed, or a row was edited: the icons are drawn again. */
    public void tableChanged(TableModelEvent e) {
        fireTableDataChanged();
    }
}
