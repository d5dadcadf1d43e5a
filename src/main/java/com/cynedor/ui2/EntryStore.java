package com.cynedor.ui2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Vector;

import com.cynedor.lookup.Database;
import com.cynedor.lookup.ListEntry;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

public class EntryStore extends DataStore {
    private static final String[] strings;

    /* decode the string table */
    static {
        String[] tempStrings = new String[40];
        int stridx = 0;
        String conststr = "";
        int total = "".length();
        int len = 6;
        int strcnt = -1;
        int operation = 94;
        boolean lastBlock = false;
        while (true) {
            strcnt++;
            char[] decr = conststr.substring(strcnt, strcnt + len).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                decr[n] = (char) (decr[n] ^ (operation ^ mask));
                n++;
            } while (n < decr.length);
            tempStrings[stridx++] = new String(decr).intern();
            strcnt += len;
            if (strcnt < total) {
                len = conststr.charAt(strcnt);
                continue;
            }
            if (lastBlock) {
                break;
            }
            conststr = "";
            total = "".length();
            len = 4;
            strcnt = -1;
            operation = 58;
            lastBlock = true;
        }
        strings = tempStrings;
    }

    public EntryStore() {
        super(strings[10], 128, Settings.getInstance().getString(strings[18]));
    }


    @Override
    public void load(Database db) {
        /* store database for reuse */
        registry = db;

        /* read entries */
        String query = strings[6] + tableName;
        try {
            Statement stmt = db.createScrollableStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            items = readEntries(db.executeQuery(stmt, query));
            stmt.close();
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return;
        }

        /* summarize */
        itemIndex = buildIndex(items);
        refresh();
    }

    /**
     * Cache the current db's path in this data store.
     */
    @Override
    public void refreshId() {
        ReaderDatabase rdb = (ReaderDatabase) registry;
        this.dbPath = rdb.getPath();
    }

    /**
     * Apply a range change
     */
    @Override
    public void applyRange(long firstRowId,
                           long lastRowId) {
        ((ReaderDatabase) registry).applyRange(firstRowId, lastRowId);
    }

    @Override
    public String getTableName() {
        return strings[27];
    }

    /**
     * Read all entries from db
     *
     * @return orderedlist of entries
     */
    public static Vector readEntries(ResultSet rs) {

        Settings[] settingsList = AppContext.getSettingsArray();
        Vector entries = new Vector();
        try {
            if (!rs.next()) {
                return null;
            }
            while (!rs.isAfterLast()) {
                entries.addElement(new SortableName(rs.getLong(strings[0]),
                        rs.getString(strings[27]),
                        rs.getString(strings[23])));
                rs.next();
                if (settingsList != null) {
                    break;
                }
            }
            Collections.sort(entries);
            AppLog.rootLog.debug(strings[3] + entries.size());
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        catch (Exception e) {
            AppLog.rootLog.debug(e, e);
        }
        return entries.size() == 0 ? null : entries;
    }

    /**
     * Convert a display name to a normalized sort name
     *
     * @param displayName display name to convert
     * @return normalized sort name
     */
    public static String toSortName(String displayName) {

        /* trim input string */
        if (StringUtil.isBlank(displayName)) {
            return "";
        }
        displayName = displayName.trim();
        if (StringUtil.isBlank(displayName)) {
            return "";
        }

        /* return the name unchanged if it contains the marker */
        if (displayName.indexOf("") != -1) {
            return displayName;
        }

        /* save off any trailing suffix temporarily */
        String suffix = "";
        int idx = displayName.lastIndexOf(strings[12]);
        if (idx != -1) {
            suffix = " " + displayName.substring(idx).trim();
            displayName = displayName.substring(0, idx).trim();
        }

        int i = displayName.lastIndexOf(" ");
        if (i == -1) {
            return displayName + suffix;
        }
        return displayName.substring(i + 1).trim() + strings[35] +
                displayName.substring(0, i).trim() + suffix;
    }

    /**
     * Insert a new entry using the name as its sort name.
     *
     * @param name entry key name
     * @return new entry's itemId, or -1 if blank or create fails
     */
    @Override
    public long insert(String name) {
        return insertEntry(name, name, -1, null);
    }

    /**
     * Insert a new entry without a URL.
     *
     * @param name     entry key name
     * @param sortName entry sort name
     * @param minYear  minimum year
     * @return new entry's itemId, or -1 if blank or create fails
     */
    public long createEntry(String name,
                            String sortName,
                            int minYear) {
        return insertEntry(name, sortName, minYear, null);
    }

    /**
     * Insert a new entry.
     *
     * @param name      entry key name
     * @param sortName  entry sort name
     * @param minYear   minimum year
     * @param publisher URL for the new entry, or null
     * @return new entry's itemId, or -1 if blank or create fails
     */
    public long insertEntry(String name,
                            String sortName,
                            int minYear,
                            String publisher) {

        /* arg check inputs */
        if (StringUtil.isBlank(name)) {
            return -1;
        }
        if (StringUtil.isBlank(sortName)) {
            sortName = name;
        }

        /* truncate long inputs */
        if (name.length() > 128) {
            name = name.substring(0, 128).trim();
            AppLog.rootLog.debug(strings[36] + tableName
                    + strings[4] +
                    128);
        }
        if (sortName.length() > 128) {
            sortName = sortName.substring(0, 128).trim();
            AppLog.rootLog.debug(strings[24] + tableName
                    + strings[11] +
                    128);
        }
        if (!StringUtil.isBlank(publisher) && publisher.length() >
                255) {
            publisher = publisher.substring(0,
                    255).trim();
            AppLog.rootLog.debug(strings[37] + tableName
                    + strings[11] +
                    255);
        }

        /* insert a new entry */
        BookRecord book = new BookRecord();
        book.setTitle(name);
        book.setSubtitle(sortName);
        book.setYear(minYear);
        book.setURL(publisher);
        try {
            PreparedStatement stmt = book.buildInsertStatement();
            stmt.executeUpdate();
            long insertId = registry.getGeneratedKey(stmt);
            SortableName entry = new SortableName(insertId,
                    name,
                    sortName);
            if (this.items == null) {
                this.items = new Vector();
            }
            this.items.addElement(entry);
            Collections.sort(this.items);
            itemIndex = buildIndex(this.items);


            refresh();
            return insertId;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return -1;
        }
    }

    /**
     * Retrieve or build-on-first-use the specified entry.
     *
     * @param name     entry key name
     * @param sortName entry sort name
     * @param minYear  minimum year for a new entry
     * @return return itemId if found, return -1 if blank or create fails.
     */
    public long insertEntryNoUrl(String name,
                                 String sortName,
                                 int minYear) {
        return lookupOrInsert(name, sortName, minYear, null);
    }

    /**
     * Retrieve or build-on-first-use the specified entry.
     *
     * @param name      entry key name
     * @param sortName  entry sort name
     * @param minYear   minimum year for a new entry
     * @param publisher URL for a new entry, or null
     * @return return itemId if found, return -1 if blank or create fails.
     */
    public long lookupOrInsert(String name,
                               String sortName,
                               int minYear,
                               String publisher) {

        /* arg check input */
        AppLog.rootLog.debug(strings[9] + name + strings[17] +
                sortName);
        if (StringUtil.isBlank(name)) {
            return -1;
        }

        /* is the name available? */
        SortableName entry = (SortableName) findItem(name, items);
        if (entry != null) {
            AppLog.rootLog.debug(strings[33]);
            return entry.getItemId();
        }
        entry = (SortableName) findItem(sortName, items);
        if (entry != null) {
            AppLog.rootLog.debug(strings[15]);
            if (entry.getName().equalsIgnoreCase(name)) {
                AppLog.rootLog.debug(strings[1]);
                return entry.getItemId();
            }
            AppLog.rootLog.debug(strings[30] +
                    entry.getName());
        }

        /* no luck - create it */
        AppLog.rootLog.debug(strings[26]);
        return insertEntry(name, sortName, minYear, publisher);
    }

    /**
     * Remove the specified item entry's relationship with this entry
     *
     * @param item ListEntry being unlinked
     */
    @Override
    public boolean delete(ListEntry item) {
        if (item == null) {
            return false;
        }

        String updateQuery;
        try {

            /* build query for this item */
            updateQuery = strings[2] + tableName
                    +
                    strings[32] +
                    strings[0] + strings[31] +
                    ReaderDatabase.longToString(item.getItemId()) + "";

            /* execute the query */
            Statement stmt = registry.createStatement();
            registry.executeUpdate2(stmt, updateQuery);

            /* reload the store */
            load(registry);
            return true;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return false;
        }
    }

    /**
     * Add an alias to an existing entry
     *
     * @param entryId  id of existing entry
     * @param newAlias new alias to add
     * @return true if added
     */
    @Override
    public boolean addLink(long entryId, String newAlias) {
        String selectQuery;
        Statement stmt;
        ResultSet rs;
        String updateQuery;
        int nrows;

        if (entryId == -1 || StringUtil.isBlank(newAlias)) {
            return false;
        }

        /* don't add alias if a matching row already exists */
        try {
            stmt = registry.createStatement();
            selectQuery = strings[21] +
                    tableName
                    + strings[14] +
                    strings[25] + strings[16] +
                    ReaderDatabase.quoteForSql(newAlias) +
                    strings[28] +
                    strings[7] +
                    strings[29] +
                    ReaderDatabase.longToString(entryId) + "";
            rs = registry.executeQuery(stmt, selectQuery);
            if (rs.next()) {
                return false;
            }

            /* add alias */
            updateQuery = strings[34] +
                    tableName
                    + strings[13] +
                    strings[27] + strings[31] +
                    ReaderDatabase.quoteForSql(newAlias) + strings[32] +
                    strings[0] + strings[31] +
                    ReaderDatabase.longToString(entryId) + "";
            nrows = registry.executeUpdate2(stmt, updateQuery);
            if (nrows == 0) {
                return false;
            }
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return false;
        }

        /* reload store */
        load(registry);
        return true;
    }


    /**
     * Update an entry's name and sort name
     *
     * @param author new name to edit
     * @return true if save succeeded
     */
    public boolean saveEntry(SortableName author) {
        long itemId = author.getItemId();
        String displayName = author.getName();
        String sortName = author.getSortName();
        if (itemId == -1) {
            return false;
        }
        if (StringUtil.isBlank(displayName)) {
            return false;
        }

        /* don't save if a matching row already exists */
        try {
            Statement stmt = registry.createStatement();
            String selectQuery = strings[5] + tableName
                    +
                    strings[32] +
                    strings[27] + strings[31] +
                    ReaderDatabase.quoteForSql(displayName) + strings[38] +
                    strings[0] + strings[20] +
                    ReaderDatabase.longToString(itemId) + "";
            ResultSet dup = registry.executeQuery(stmt, selectQuery);
            if (dup.next()) {
                return false;
            }

            /* commit new name */
            String updateQuery = strings[39] +
                    tableName
                    + strings[19] +
                    strings[27] + strings[31] +
                    ReaderDatabase.quoteForSql(displayName) + strings[8] +
                    strings[22] + strings[31] +
                    ReaderDatabase.quoteForSql(sortName) + strings[32] +
                    strings[0] + strings[31] +
                    ReaderDatabase.longToString(itemId) + "";
            int nrows = registry.executeUpdate2(stmt, updateQuery);
            if (nrows == 0) {
                return false;
            }

            /* reload the store */
            load(registry);
            return true;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return false;
        }
    }
}
