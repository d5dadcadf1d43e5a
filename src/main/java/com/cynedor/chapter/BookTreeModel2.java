package com.cynedor.chapter;

import java.util.Enumeration;
import java.util.Vector;

import com.cynedor.ui.SelectableTableModel;

/**
 * The table of the book entry preference page: one row per stored entry,
 * its id in the first column and its values in the second, read from the
 * settings whose keys start with the page's prefix. A blank row at the end
 * takes a new entry; it is replaced by another blank row once filled.
 */
class BookTreeModel2 extends SelectableTableModel {
    private final Vector ids = new Vector();
    private final Vector values = new Vector();

    BookTreeModel2(BookEntryPanel owner) {
        this(owner.getEntryPrefix());
    }

    // the entries stored under a key prefix
    BookTreeModel2(String prefix) {
        for (Enumeration keys = settings.getKeys(prefix); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            ids.addElement(key.substring(prefix.length()));
            values.addElement(settings.getString(key, ""));
        }
        addBlankRow();
    }

    private void addBlankRow() {
        ids.addElement("");
        values.addElement("");
    }

    @Override
    public int getRowCount() {
        return ids.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return settings.getString(column == 0 ? "entries.id" : "entries.values");
    }

    @Override
    public String getColumnHeader(int column) {
        return getColumnName(column);
    }

    /** @return the preferred width of a column */
    @Override
    public int getColumnType(int column) {
        return column == 0 ? 80 : 240;
    }

    @Override
    public Object getValueAt(int row, int column) {
        return column == 0 ? ids.elementAt(row) : values.elementAt(row);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    /** Stores an edit; filling the blank last row adds a new blank row. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        String text = value == null ? "" : value.toString().trim();
        (column == 0 ? ids : values).setElementAt(text, row);
        fireTableCellUpdated(row, column);
        if (row == ids.size() - 1 && text.length() > 0) {
            addBlankRow();
            fireTableRowsInserted(row + 1, row + 1);
        }
    }
}
