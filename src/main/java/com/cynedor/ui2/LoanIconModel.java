package com.cynedor.ui2;

import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.Settings;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The model of the two icon columns beside a list or table: column 0 flags
 * a row whose values were edited in it, column 1 a row with loans. It
 * follows the rows (and the sorting) of the list's model; the subclass
 * names a row's key and looks up its loans.
 */
abstract class LoanIconModel extends SelectableTableModel implements TableModelListener {

    /** Settings keys of the icons. */
    private static final String EDITED_ICON_KEY = "list.icon.edited";
    private static final String LOANS_ICON_KEY = "list.icon.loans";

    protected final SelectableTableModel source;
    private final ImageIcon editedIcon;
    private final ImageIcon loansIcon;
    /** Row key to Boolean: has loans; cleared when the list changes. */
    private final Hashtable loans = new Hashtable();

    LoanIconModel(SelectableTableModel source) {
        this.source = source;
        Settings settings = Settings.getInstance();
        editedIcon = settings.getIcon(EDITED_ICON_KEY);
        loansIcon = settings.getIcon(LOANS_ICON_KEY);
        source.addTableModelListener(this);
    }

    /** @return the key of the row's borrower or item, null if the row has none */
    protected abstract Long getRowKey(int row);

    /** @return true if the borrower or item of the key has loans */
    protected abstract boolean lookUpLoans(ReaderDatabase database, long key);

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
        return hasLoans(row) ? loansIcon : null;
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

    /** The edit marks are the list model's. */
    @Override
    public boolean isRowSelected(int row) {
        return source.isRowSelected(row);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /** @return true if the borrower or item of the row has loans */
    public boolean hasLoans(int row) {
        ReaderDatabase database = AppContext.getDatabase();
        if (row < 0 || row >= source.getRowCount() || database == null) {
            return false;
        }
        Long key = getRowKey(row);
        if (key == null) {
            return false;
        }
        Boolean known = (Boolean) loans.get(key);
        if (known == null) {
            known = Boolean.valueOf(lookUpLoans(database, key.longValue()));
            loans.put(key, known);
        }
        return known.booleanValue();
    }

    /** The list changed: the loans are looked up again and the icons repainted. */
    public void tableChanged(TableModelEvent e) {
        loans.clear();
        fireTableDataChanged();
    }
}
