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
class BookEntryTableModel extends SelectableTableModel {
    /** The rows (LabelValue): the id as the label, the values as the value. */
    private final Vector rows = new Vector();
    private final BookEntryPanel owner;

    BookEntryTableModel(BookEntryPanel owner) {
        this.owner = owner;
        String prefix = owner.getEntryPrefix();
        for (Enumeration keys = settings.getKeys(prefix); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            rows.addElement(new LabelValue(owner, key.substring(prefix.length()), settings.getString(key, "")));
        }
        rows.addElement(new LabelValue(owner, "", ""));
    }

    @Override
    public int getRowCount() {
        return rows.size();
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
        LabelValue entry = (LabelValue) rows.elementAt(row);
        return column == 0 ? entry.getLabel() : entry.getValue();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    /** Stores an edit; filling the blank last row adds a new blank row. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        String text = value == null ? "" : value.toString().trim();
        LabelValue entry = (LabelValue) rows.elementAt(row);
        if (column == 0) {
            entry.setLabel(text);
        } else {
            entry.setValue(text);
        }
        fireTableCellUpdated(row, column);
        if (row == rows.size() - 1 && text.length() > 0) {
            rows.addElement(new LabelValue(owner, "", ""));
            fireTableRowsInserted(row + 1, row + 1);
        }
    }
}
