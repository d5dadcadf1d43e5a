package com.cynedor.ui2;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.Settings;

/**
 * The model of the two icon columns beside the catalogue table: column 0
 * flags a row whose values were edited in the table, column 1 an item that
 * is out on loan. It follows the rows (and the sorting) of the table's model.
 */
class TableEventHandler extends SelectableTableModel implements TableModelListener {

    /** Settings keys of the icons (shared with the borrower list). */
    private static final String EDITED_ICON_KEY = "list.icon.edited";
    private static final String LOANS_ICON_KEY = "list.icon.loans";

    final BookTablePanel panel;
    private final SelectableTableModel source;
    private final ImageIcon editedIcon;
    private final ImageIcon loanIcon;
    /** Item key to Boolean: out on loan; cleared when the table changes. */
    private final Hashtable loans = new Hashtable();

    TableEventHandler(BookTablePanel panel, SelectableTableModel source) {
        this.panel = panel;
        this.source = source;
        Settings settings = Settings.getInstance();
        editedIcon = settings.getIcon(EDITED_ICON_KEY);
        loanIcon = settings.getIcon(LOANS_ICON_KEY);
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
        return isLoaned(row) ? loanIcon : null;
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

    /** @return true if the item of the row is out on loan */
    boolean isLoaned(int row) {
        ReaderDatabase database = AppContext.getDatabase();
        if (row < 0 || row >= source.getRowCount() || database == null
                || !(source instanceof BookTableModel)) {
            return false;
        }
        MediaObject item = ((BookTableModel) source).getObject(row);
        if (item == null) {
            return false;
        }
        Long key = Long.valueOf(item.getRowKey());
        Boolean known = (Boolean) loans.get(key);
        if (known == null) {
            known = Boolean.valueOf(database.isLoaned(item.getRowKey()));
            loans.put(key, known);
        }
        return known.booleanValue();
    }

    /** The table changed: the loans are looked up again and the icons repainted. */
    public void tableChanged(TableModelEvent e) {
        loans.clear();
        fireTableDataChanged();
    }
}
