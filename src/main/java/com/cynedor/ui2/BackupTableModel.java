package com.cynedor.ui2;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.cynedor.util.Settings;

/**
 * The backup settings of the preference page: one row per stored setting
 * under the page's key prefix, with the name (the rest of the key) and its
 * value, which the user may change.
 */
class BackupTableModel extends AbstractTableModel {
    private final Vector names = new Vector();
    private final Vector values = new Vector();

    BackupTableModel(BackupAction page) {
        String prefix = BackupAction.getKeyPrefix();
        Settings settings = Settings.getInstance();
        Vector keys = new Vector();
        for (Enumeration e = settings.getKeys(prefix); e.hasMoreElements(); ) {
            keys.addElement(e.nextElement());
        }
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            names.addElement(key.substring(prefix.length()));
            values.addElement(settings.getString(key, ""));
        }
    }

    public int getRowCount() {
        return names.size();
    }

    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Name" : "Value";
    }

    public Object getValueAt(int row, int column) {
        return column == 0 ? names.elementAt(row) : values.elementAt(row);
    }

    /** Only the value may be changed. */
    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 1) {
            values.setElementAt(value == null ? "" : value.toString(), row);
            fireTableCellUpdated(row, column);
        }
    }
}
