package com.cynedor.lookup;

import com.cynedor.util.AppLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 *  A named list of values kept in a table of the open database: one row per
 *  value, with an id column and a name column. Records store the id; the list
 *  is read into memory, where it is searched by name and id. Listeners are told
 *  when the list is read again.
 */
public class LookupTable extends SqlHelper {
    protected String tableName;                 // table that holds the values
    protected int maxLength;                    // longest value stored
    protected String name;                      // display name of the list
    protected Vector items;                     // ListEntry, sorted by label
    protected Hashtable itemIndex;              // id -> position in items
    protected Vector listeners = new Vector();  // SelectionListener
    protected Vector usages = new Vector();     // {table, column} of the records that hold the ids
    protected Vector usageStatements;           // open count statements, one per usage

    public LookupTable(String tableName, int maxLength, String name) {
        super();
        this.tableName = tableName;
        this.maxLength = maxLength;
        this.name = name;
    }

    /** Reads the list from a database, which becomes the directory of all lists. */
    public void load(Database database) {
        registry = database;
        items = null;
        if (registry != null && registry.getConnected()) {
            try (Statement statement = registry.createStatement()) {
                ResultSet rs = registry.executeQuery(statement,
                    "SELECT id, name FROM " + tableName);
                items = readList(rs);
            } catch (SQLException e) {
                AppLog.rootLog.debug(e, e);
            }
        }
        refresh();
    }

    /** Reads the list again from the directory database. */
    @Override
    public void rotateHistory() {
        load(registry);
    }

    /** Reads id and name, by position, into a sorted list of entries. */
    private Vector readList(ResultSet rs) throws SQLException {
        Vector entries = new Vector();
        while (rs.next()) {
            entries.addElement(new ListEntry(rs.getLong(1), rs.getString(2)));
        }
        rs.close();
        if (sorted) {
            Collections.sort(entries);
        }
        if (addBlank) {
            entries.insertElementAt(new ListEntry(-1L, ""), 0);
        }
        return entries;
    }

    /** Rebuilds the id index and tells the listeners. */
    @Override
    public void refresh() {
        itemIndex = buildIndex(items);
        ChangeEvent2 event = new ChangeEvent2(this);
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((SelectionListener) copy.elementAt(i)).selectionChanged(event);
        }
    }

    /** @return a new combo model holding the current entries */
    @Override
    public DefaultComboBoxModel getConnected() {
        if (items == null) {
            return new DefaultComboBoxModel();
        }
        return new DefaultComboBoxModel(new Vector(items));
    }

    @Override
    public ListEntry findItem(String label) {
        return findItem(label, items);
    }

    @Override
    public ListEntry longToString(long id) {
        return getItemById(id, itemIndex, items);
    }

    @Override
    public int indexOfId(long id) {
        if (itemIndex == null) {
            return -1;
        }
        Integer index = (Integer) itemIndex.get(id);
        return index == null ? -1 : index.intValue();
    }

    /** @return the ids of the entries whose labels match the pattern, or null */
    @Override
    public String[] findValues(String pattern) {
        return filterNames(pattern, items);
    }

    /** Trims a value and cuts it to the longest length stored. */
    protected String clip(String value) {
        value = value.trim();
        if (value.length() > maxLength) {
            AppLog.rootLog.debug("value cut to " + maxLength + " for " + tableName);
            value = value.substring(0, maxLength).trim();
        }
        return value;
    }

    /**
     *  Adds a value to the table and reads the list again.
     *  @return the id of the new entry (or of the existing one with that label), -1 on failure
     */
    @Override
    public long insert(String value) {
        if (value == null || value.trim().length() == 0) {
            return -1;
        }
        value = clip(value);
        ListEntry existing = findItem(value);
        if (existing != null && existing.getItemId() != -1) {
            return existing.getItemId();
        }
        long id = -1;
        try (PreparedStatement statement = registry.prepareStatement(
                "INSERT INTO " + tableName + " (name) VALUES (?)")) {
            statement.setString(1, value);
            statement.executeUpdate();
            id = registry.getGeneratedKey(statement);
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return -1;
        }
        rotateHistory();
        return id;
    }

    /** @return the id of the entry with this label, adding it when missing; -1 for a blank label */
    @Override
    public long getOrCreateId(String value) {
        if (value == null || value.trim().length() == 0) {
            return -1;
        }
        ListEntry entry = findItem(clip(value));
        if (entry != null) {
            return entry.getItemId();
        }
        return insert(value);
    }

    /** @return true if the entry is one of this list's values */
    @Override
    public boolean canRemove(ListEntry entry) {
        return entry != null && entry.getItemId() != -1 && longToString(entry.getItemId()) != null;
    }

    /**
     *  Renames an entry.
     *  @return false if another entry has the new name or the update fails
     */
    @Override
    public boolean updateName(long id, String text) {
        if (id == -1 || text == null || text.trim().length() == 0) {
            return false;
        }
        text = clip(text);
        ListEntry other = findItem(text);
        if (other != null && other.getItemId() != id && other.getLabel().equals(text)) {
            return false;
        }
        try (PreparedStatement statement = registry.prepareStatement(
                "UPDATE " + tableName + " SET name = ? WHERE id = ?")) {
            statement.setString(1, text);
            statement.setLong(2, id);
            int count = statement.executeUpdate();
            if (count == 0) {
                return false;
            }
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return false;
        }
        rotateHistory();
        return true;
    }

    /** Points the records that use one entry at another, then deletes the first entry. */
    @Override
    public void replaceId(long fromId, long newId) {
        if (fromId == newId || fromId == -1) {
            return;
        }
        try {
            for (int i = 0; i < usages.size(); i++) {
                String[] usage = (String[]) usages.elementAt(i);
                try (PreparedStatement statement = registry.prepareStatement(
                        "UPDATE " + usage[0] + " SET " + usage[1] + " = ? WHERE " + usage[1] + " = ?")) {
                    if (newId == -1) {
                        statement.setNull(1, java.sql.Types.BIGINT);
                    } else {
                        statement.setLong(1, newId);
                    }
                    statement.setLong(2, fromId);
                    statement.executeUpdate();
                }
            }
            try (PreparedStatement delete = registry.prepareStatement(
                    "DELETE FROM " + tableName + " WHERE id = ?")) {
                delete.setLong(1, fromId);
                delete.executeUpdate();
            }
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
    }

    /** Names a column whose values are ids of this list; usage counts and replacements go through it. */
    public void addUsage(String table, String column) {
        usages.addElement(new String[] { table, column });
    }

    /** Prepares the usage count statements; close() releases them. */
    public void open() {
        close();
        usageStatements = new Vector();
        try {
            for (int i = 0; i < usages.size(); i++) {
                String[] usage = (String[]) usages.elementAt(i);
                usageStatements.addElement(registry.prepareStatement(
                    "SELECT COUNT(*) FROM " + usage[0] + " WHERE " + usage[1] + " = ?"));
            }
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
    }

    /** @return the number of records that use the entry */
    public int getUsageCount(long id) {
        boolean opened = usageStatements == null;
        if (opened) {
            open();
        }
        int count = 0;
        try {
            for (int i = 0; i < usageStatements.size(); i++) {
                PreparedStatement statement = (PreparedStatement) usageStatements.elementAt(i);
                statement.setLong(1, id);
                ResultSet rs = statement.executeQuery();
                if (rs.next()) {
                    count += rs.getInt(1);
                }
                rs.close();
            }
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        if (opened) {
            close();
        }
        return count;
    }

    @Override
    public void close() {
        if (usageStatements == null) {
            return;
        }
        for (int i = 0; i < usageStatements.size(); i++) {
            try {
                ((PreparedStatement) usageStatements.elementAt(i)).close();
            } catch (SQLException e) {
                AppLog.rootLog.debug(e, e);
            }
        }
        usageStatements = null;
    }

    /** @return the longest value stored */
    @Override
    public int createStatement() {
        return maxLength;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addListener(SelectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }
}
