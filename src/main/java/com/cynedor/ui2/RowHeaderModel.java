package com.cynedor.ui2;

import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.Settings;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The model of the two icon columns beside the borrower list: column 0 flags
 * a row whose values were edited in the list, column 1 a borrower who has
 * items on loan. It follows the rows (and the sorting) of the list's model.
 */
class RowHeaderModel extends SelectableTableModel implements TableModelListener {

    /** Settings keys of the icons. */
    private static final String EDITED_ICON_KEY = "list.icon.edited";
    private static final String LOANS_ICON_KEY = "list.icon.loans";

    private final ItemListPanel panel;
    private final SelectableTableModel source;
    private final ImageIcon editedIcon;
    private final ImageIcon loansIcon;
    /** Borrower id to Boolean: has items on loan; cleared when the list changes. */
    private final Hashtable loans = new Hashtable();

    RowHeaderModel(ItemListPanel panel, SelectableTableModel source) {
        this.panel = panel;
        this.source = source;
        Settings settings = Settings.getInstance();
        editedIcon = settings.getIcon(EDITED_ICON_KEY);
        loansIcon = settings.getIcon(LOANS_ICON_KEY);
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

    /** @return true if the borrower of the row has items on loan */
    public boolean hasLoans(int row) {
        if (row < 0 || row >= source.getRowCount() || AppContext.getDatabase() == null) {
            return false;
        }
        Item2 borrower = panel.getItem(row);
        if (borrower == null) {
            return false;
        }
        Long id = Long.valueOf(borrower.getId());
        Boolean known = (Boolean) loans.get(id);
        if (known == null) {
            Vector items = AppContext.getDatabase().loadKeysFor(borrower.getId());
            known = Boolean.valueOf(items != null && items.size() > 0);
            loans.put(id, known);
        }
        return known.booleanValue();
    }

    /** The list changed: the loans are looked up again and the icons repainted. */
    public void tableChanged(TableModelEvent e) {
        loans.clear();
        fireTableDataChanged();
    }
}
