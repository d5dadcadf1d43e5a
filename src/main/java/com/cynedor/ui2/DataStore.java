package com.cynedor.ui2;

import com.cynedor.lookup.ListEntry;
import com.cynedor.lookup.LookupTable;
import com.cynedor.util.AppLog;

import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A lookup list of the catalogue database: the lists of names, categories and
 * other values that the catalogue's records point to. A store can be closed to
 * new values or to renaming.
 */
public class DataStore extends LookupTable {
    protected boolean allowEdit = true;     // values may be renamed
    protected boolean allowNew = true;      // values may be added
    protected Component parent;             // window that owns the store's messages
    protected String dbPath;                // path of the database the store was read from

    public DataStore(String tableName, int maxLength, String name) {
        super(tableName, maxLength, name);
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setAllowNew(boolean allowNew) {
        this.allowNew = allowNew;
    }

    public void setParent(Component parent) {
        this.parent = parent;
    }

    @Override
    public long insert(String value) {
        if (!allowNew) {
            return -1;
        }
        return super.insert(value);
    }

    @Override
    public boolean updateName(long id, String text) {
        if (!allowEdit) {
            return false;
        }
        return super.updateName(id, text);
    }

    /**
     * Deletes a value from the table and reads the list again.
     *
     * @return true if the value was deleted
     */
    public boolean delete(ListEntry item) {
        if (item == null || item.getItemId() == -1 || !allowEdit) {
            return false;
        }
        try {
            PreparedStatement statement = registry.prepareStatement(
                "DELETE FROM " + tableName + " WHERE id = ?");
            try {
                statement.setLong(1, item.getItemId());
                statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return false;
        }
        rotateHistory();
        return true;
    }

    /**
     * Adds another name for a value. A plain list keeps one name per value,
     * so it adds none; the name stores override this.
     *
     * @return true if the name was added
     */
    public boolean addLink(long id, String alias) {
        return false;
    }

    /** Remembers the path of the database the store was read from. */
    public void refreshId() {
        dbPath = registry == null ? null : registry.getPath();
    }

    /**
     * Reads the rows with ids from firstRowId to lastRowId (rows another
     * program added) and adds those the list lacks.
     */
    public void applyRange(long firstRowId, long lastRowId) {
        if (registry == null) {
            return;
        }
        if (items == null) {
            rotateHistory();
            return;
        }
        try {
            PreparedStatement statement = registry.prepareStatement(
                "SELECT id, name FROM " + tableName + " WHERE id BETWEEN ? AND ?");
            boolean added = false;
            try {
                statement.setLong(1, firstRowId);
                statement.setLong(2, lastRowId);
                ResultSet rs = statement.executeQuery();
                try {
                    while (rs.next()) {
                        if (longToString(rs.getLong(1)) == null) {
                            items.addElement(new ListEntry(rs.getLong(1), rs.getString(2)));
                            added = true;
                        }
                    }
                } finally {
                    rs.close();
                }
            } finally {
                statement.close();
            }
            if (added) {
                if (sorted) {
                    ListEntry blank = addBlank ? (ListEntry) items.remove(0) : null;
                    java.util.Collections.sort(items);
                    if (blank != null) {
                        items.insertElementAt(blank, 0);
                    }
                }
                refresh();
            }
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
    }
}
