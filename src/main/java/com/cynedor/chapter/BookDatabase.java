package com.cynedor.chapter;

import com.csvreader.CsvReader;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui2.DataStore;
import com.cynedor.ui2.EntryStore;
import com.cynedor.ui2.NameTable;
import com.cynedor.ui2.OptionPanel;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.util.AppLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The book catalogue's database: the books, their chapters and loans, and the
 * lists their fields choose from. A new database file gets the tables of
 * books.sql.
 */
public class BookDatabase extends ReaderDatabase {
    static final String TABLE = "book";
    static final String SCHEMA = "/com/cynedor/chapter/books.sql";
    // the book's lists, by index: {table, column of the book that holds the id, longest value, name}
    private static final String[][] LISTS = {
        { "book_format", "format_id", "100", "Format" },
        { "series", "series_id", "255", "Series" },
        { "edition", "edition_id", "100", "Edition" },
        { "location", "location_id", "100", "Location" },
    };
    private static final String SELECT_BOOKS = "SELECT book.*,"
        + " (SELECT COUNT(*) FROM loan l WHERE l.item_id = book.id) AS loan_count,"
        + " loan.id AS loan_id, loan.borrower_id, loan.out_date, loan.due_date"
        + " FROM book LEFT JOIN loan ON loan.id = (SELECT MAX(l.id) FROM loan l WHERE l.item_id = book.id)";

    private DataStore[] lists;

    /** Opens the database that the settings name. */
    public BookDatabase() {
        super(TABLE);
        init();
    }

    /**
     * Opens a database file.
     *
     * @param path the database file
     * @param create true to make a new database
     */
    public BookDatabase(String path, boolean create) {
        super(path, TABLE, create);
        init();
    }

    /**
     * Connects to a catalogue of the program's own database server on this computer;
     * init() opens it.
     *
     * @param name the catalogue's name on the server
     * @param port the server's port
     */
    public BookDatabase(String name, String port) {
        super("SA", "", "jdbc:hsqldb:hsql://localhost:" + port + "/" + name,
              "org.hsqldb.jdbc.JDBCDriver", "", "", TABLE);
    }

    /** Connects through a JDBC driver. */
    public BookDatabase(String user, String password, String url, String driverClass,
                        String driverJar, String prefix) {
        super(user, password, url, driverClass, driverJar, prefix, TABLE);
        init();
    }

    /** Opens a database of a server found through the server lookup. */
    public BookDatabase(String server, String database, String account) {
        super(server, database, account, TABLE);
        init();
    }

    /** Makes the tables when the database has none, then reads the lists. */
    public void init() {
        if (!getConnected()) {
            return;
        }
        if (!tableExists(TABLE)) {
            onCreated();
        }
        onOpened();
    }

    /**
     * Makes this the database served under an id: the id becomes the prefix
     * of its export settings, and a lost connection is opened again.
     */
    public void activate(String id) {
        setStatus(id);
        if (!getConnected() && mode == 2) {
            openWithDriver(user, password, url, driverClass, driverJar, prefix);
            init();
        }
    }

    /** @return the tables of the lists that the server's entry editor offers */
    public static String[] getLookupServices() {
        return new String[] { "book_format", "series", "edition", "location", "rating" };
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public ReaderDatabase forPath(String location) {
        return new BookDatabase(location, false);
    }

    @Override
    public ReaderDatabase open(String jarPath, String className, String server, String account,
                               String password, String path, boolean noCreate) {
        return new BookDatabase(account, password, server, className, jarPath, path);
    }

    @Override
    public ReaderDatabase open(String location, boolean isEmbedded, boolean noCreate) {
        if (!isEmbedded) {
            return forName(location);
        }
        return new BookDatabase(location, !noCreate);
    }

    @Override
    public ReaderDatabase forName(String database) {
        return new BookDatabase(server, database, account);
    }

    @Override
    public ReaderDatabase create(String location, String tableName) {
        return new BookDatabase(location, true);
    }

    @Override
    public ReaderDatabase create(String jarPath, String className, String server, String account,
                                 String password, String database) {
        return new BookDatabase(account, password, server, className, jarPath, database);
    }

    /** Reads the lists of the open database. */
    @Override
    public void onOpened() {
        ready = getConnected();
        if (!ready) {
            return;
        }
        entryStore = new EntryStore();
        entryStore.load(this);
        hintStore = new NameTable();
        hintStore.load(this);
        loanStore = openList("rating", "rating_id", 32, "Rating");
        lists = new DataStore[LISTS.length];
        for (int i = 0; i < LISTS.length; i++) {
            lists[i] = openList(LISTS[i][0], LISTS[i][1], Integer.parseInt(LISTS[i][2]), LISTS[i][3]);
        }
    }

    private DataStore openList(String table, String column, int maxLength, String name) {
        DataStore store = new DataStore(table, maxLength, name);
        store.addUsage(TABLE, column);
        store.load(this);
        return store;
    }

    /** Makes the tables of a new database. */
    @Override
    public void onCreated() {
        try {
            runResourceScript(SCHEMA);
        }
        catch (IOException e) {
            AppLog.rootLog.debug(e, e);
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
    }

    @Override
    public void onClosed() {
        ready = false;
        lists = null;
        entryStore = null;
        hintStore = null;
        loanStore = null;
    }

    @Override
    public void disconnect(boolean force) {
        super.disconnect(force);
        onClosed();
    }

    /** @return list 1 to 4 of the books, or a shared list by its code (10 to 24) */
    @Override
    public DataStore getLookup(int index) {
        if (index >= 10) {
            return storeByCode(index);
        }
        if (lists == null || index < 1 || index > lists.length) {
            return null;
        }
        return lists[index - 1];
    }

    @Override
    public String getKeyName() {
        return "id";
    }

    // ------------------------------------------------------------ books

    /**
     * Stores a book: a new book gets its key.
     *
     * @return true when stored
     */
    public boolean saveBook(BookObject book) throws SQLException {
        saveItem(book, TABLE);
        return true;
    }

    /** @return the number of chapters of a book */
    public int countChapters(long bookKey) {
        return count("SELECT COUNT(*) FROM chapter WHERE book_id = ?", bookKey);
    }

    @Override
    public Vector readRows(ResultSet rset, boolean getImages) {
        Vector rows = new Vector();
        try {
            while (rset.next()) {
                BookObject book = new BookObject();
                book.readRow(rset, getImages);
                rows.addElement(book);
            }
            rset.close();
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        return rows;
    }

    /**
     * @param sqlList search conditions (SQL where clauses); a blank one matches all books
     * @return the books that match any condition, each once
     */
    @Override
    public Vector loadMedia(Vector sqlList) {
        Vector result = new Vector();
        Hashtable seen = new Hashtable();
        try {
            Statement statement = createStatement();
            for (int i = 0; i < sqlList.size(); i++) {
                String clause = (String) sqlList.elementAt(i);
                String sql = SELECT_BOOKS;
                if (clause != null && clause.trim().length() > 0) {
                    sql += " WHERE " + clause;
                }
                Vector rows = readRows(executeQuery(statement, sql + " ORDER BY book.title"), true);
                for (int j = 0; j < rows.size(); j++) {
                    BookObject book = (BookObject) rows.elementAt(j);
                    if (seen.put(Long.valueOf(book.getRowKey()), book) == null) {
                        result.addElement(book);
                    }
                }
            }
            statement.close();
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        return result;
    }

    @Override
    public Vector getRecords() {
        Vector all = new Vector(1);
        all.addElement("");
        return loadMedia(all);
    }

    @Override
    public Vector getHeaders() {
        String[] columns = listColumns(false);
        Vector headers = new Vector(columns.length);
        for (int i = 0; i < columns.length; i++) {
            headers.addElement(columns[i]);
        }
        return headers;
    }

    @Override
    public Vector queryKeys(String tableName, String whereClause) {
        Vector keys = new Vector();
        if (!isName(tableName)) {
            return keys;
        }
        String sql = "SELECT id FROM " + tableName;
        if (whereClause != null && whereClause.trim().length() > 0) {
            sql += " WHERE " + whereClause;
        }
        try {
            Statement statement = createStatement();
            ResultSet rs = executeQuery(statement, sql + " ORDER BY id");
            while (rs.next()) {
                keys.addElement(Long.valueOf(rs.getLong(1)));
            }
            rs.close();
            statement.close();
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        return keys;
    }

    /** @return a line that names a book: title, author and year */
    @Override
    public String describe(long id) {
        Vector keys = new Vector(1);
        keys.addElement("book.id = " + id);
        Vector books = loadMedia(keys);
        if (books.size() == 0) {
            return "";
        }
        BookObject book = (BookObject) books.elementAt(0);
        StringBuilder sb = new StringBuilder(book.getTitle() == null ? "" : book.getTitle());
        if (book.getAuthor() != null) {
            sb.append(" / ").append(book.getAuthor());
        }
        if (book.getReleaseYearStr().length() > 0) {
            sb.append(" (").append(book.getReleaseYearStr()).append(")");
        }
        return sb.toString();
    }

    /** @return the largest value of a column, given as table.column; null if none */
    @Override
    public String lookupValue(String tableField) {
        int dot = tableField == null ? -1 : tableField.indexOf('.');
        if (dot == -1 || !isName(tableField.substring(0, dot)) || !isName(tableField.substring(dot + 1))) {
            return null;
        }
        try {
            Statement statement = createStatement();
            ResultSet rs = executeQuery(statement, "SELECT MAX(" + tableField.substring(dot + 1)
                + ") FROM " + tableField.substring(0, dot));
            String value = rs.next() ? rs.getString(1) : null;
            rs.close();
            statement.close();
            return value;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return null;
        }
    }

    /** @return the name that a list table gives an id; null if none */
    @Override
    public String getName(long foreignKey, String childLink) {
        if (!isName(childLink)) {
            return null;
        }
        try {
            PreparedStatement statement = prepareStatement("SELECT name FROM " + childLink + " WHERE id = ?");
            statement.setLong(1, foreignKey);
            ResultSet rs = statement.executeQuery();
            String name = rs.next() ? rs.getString(1) : null;
            rs.close();
            statement.close();
            return name;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return null;
        }
    }

    @Override
    public Hashtable loadNames() {
        Hashtable names = new Hashtable();
        try {
            Statement statement = createStatement();
            ResultSet rs = executeQuery(statement, "SELECT id, title FROM book");
            while (rs.next()) {
                if (rs.getString(2) != null) {
                    names.put(Long.valueOf(rs.getLong(1)), rs.getString(2));
                }
            }
            rs.close();
            statement.close();
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        return names;
    }

    /** @return id to name of a list table */
    @Override
    public Hashtable loadNames(String tableName) {
        Hashtable names = new Hashtable();
        if (!isName(tableName)) {
            return names;
        }
        try {
            Statement statement = createStatement();
            ResultSet rs = executeQuery(statement, "SELECT id, name FROM " + tableName);
            while (rs.next()) {
                if (rs.getString(2) != null) {
                    names.put(Long.valueOf(rs.getLong(1)), rs.getString(2));
                }
            }
            rs.close();
            statement.close();
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        return names;
    }

    // ------------------------------------------------------------ loans and links

    @Override
    public boolean isLoaned(long recordId) {
        return count("SELECT COUNT(*) FROM loan WHERE item_id = ?", recordId) > 0;
    }

    /** @return true if a loan of the book is past its due day */
    @Override
    public boolean isOverdue(long recordId) {
        try {
            PreparedStatement statement = prepareStatement("SELECT due_date FROM loan WHERE item_id = ?");
            statement.setLong(1, recordId);
            ResultSet rs = statement.executeQuery();
            Date today = new Date();
            boolean overdue = false;
            BookObject loan = new BookObject();
            while (rs.next() && !overdue) {
                loan.setLoanDueDate(rs.getDate(1));
                overdue = loan.isOverdue(today);
            }
            rs.close();
            statement.close();
            return overdue;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return false;
        }
    }

    @Override
    public void linkRecords(String recordType, long leftId, long rightId) {
        try {
            PreparedStatement find = prepareStatement(
                "SELECT COUNT(*) FROM item_link WHERE left_id = ? AND right_id = ?");
            find.setLong(1, leftId);
            find.setLong(2, rightId);
            ResultSet rs = find.executeQuery();
            boolean linked = rs.next() && rs.getInt(1) > 0;
            rs.close();
            find.close();
            if (linked) {
                return;
            }
            PreparedStatement insert = prepareStatement(
                "INSERT INTO item_link (left_id, right_id, kind) VALUES (?, ?, ?)");
            insert.setLong(1, leftId);
            insert.setLong(2, rightId);
            if (recordType == null) {
                insert.setNull(3, Types.VARCHAR);
            }
            else {
                insert.setString(3, recordType);
            }
            insert.executeUpdate();
            insert.close();
            setSuppressed(true);
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
    }

    @Override
    public void linkRecords(long leftId, long rightId) {
        linkRecords(null, leftId, rightId);
    }

    // ------------------------------------------------------------ tables and columns

    @Override
    public boolean tableExists(String linkTable) {
        try {
            ResultSet rs = connection.getMetaData().getTables(null, null, linkTable.toUpperCase(), null);
            boolean exists = rs.next();
            rs.close();
            return exists;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return false;
        }
    }

    @Override
    public int countRecords(String linkTable) {
        if (!isName(linkTable)) {
            return 0;
        }
        return count("SELECT COUNT(*) FROM " + linkTable, -1);
    }

    /** Runs a count query; its one parameter, if any, takes the record id. */
    @Override
    public int countByText(long recordId, String countQuery) {
        return count(countQuery, recordId);
    }

    /**
     * @param code the ISBN or barcode (normalized)
     * @param key  the row key of the book edited, blank for a new book
     * @return true if another book holds the code
     */
    public boolean isPathInUse(String code, String key) {
        if (code == null || code.trim().length() == 0) {
            return false;
        }
        long id = -1;
        try {
            id = key == null || key.trim().length() == 0 ? -1 : Long.parseLong(key.trim());
        }
        catch (NumberFormatException e) {
            AppLog.rootLog.debug(e, e);
        }
        try {
            PreparedStatement statement = prepareStatement(
                "SELECT COUNT(*) FROM " + TABLE + " WHERE barcode = ? AND id <> ?");
            statement.setString(1, code.trim());
            statement.setLong(2, id);
            ResultSet rs = statement.executeQuery();
            boolean used = rs.next() && rs.getInt(1) > 0;
            rs.close();
            statement.close();
            return used;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return false;
        }
    }

    private int count(String sql, long id) {
        try {
            PreparedStatement statement = prepareStatement(sql);
            if (sql.indexOf('?') != -1) {
                statement.setLong(1, id);
            }
            ResultSet rs = statement.executeQuery();
            int count = rs.next() ? rs.getInt(1) : 0;
            rs.close();
            statement.close();
            return count;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return 0;
        }
    }

    /** Sets a number column of a book. @return the number of books changed */
    @Override
    public int updateByIndex(long recordId, String childLink, int countQuery) {
        if (!isName(childLink)) {
            return 0;
        }
        try {
            PreparedStatement statement = prepareStatement(
                "UPDATE book SET " + childLink + " = ? WHERE id = ?");
            statement.setInt(1, countQuery);
            statement.setLong(2, recordId);
            int count = statement.executeUpdate();
            statement.close();
            setSuppressed(true);
            return count;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return 0;
        }
    }

    /**
     * Moves the keys of a table's key columns by a difference, as when the
     * rows of another database are added after this one's.
     *
     * @param detailColumns the columns, separated by commas
     * @return the number of values changed
     */
    @Override
    public int updateRecords(long keyDifference, String masterTable, String detailColumns) {
        if (!isName(masterTable) || detailColumns == null) {
            return 0;
        }
        int total = 0;
        String[] columns = detailColumns.split(",");
        try {
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i].trim();
                if (!isName(column)) {
                    continue;
                }
                PreparedStatement statement = prepareStatement("UPDATE " + masterTable + " SET "
                    + column + " = " + column + " + ? WHERE " + column + " IS NOT NULL");
                statement.setLong(1, keyDifference);
                total += statement.executeUpdate();
                statement.close();
            }
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        return total;
    }

    @Override
    public String[] getFields(String tableName) {
        Vector names = new Vector();
        try {
            ResultSet rs = connection.getMetaData().getColumns(null, null, tableName.toUpperCase(), null);
            while (rs.next()) {
                names.addElement(rs.getString("COLUMN_NAME").toLowerCase());
            }
            rs.close();
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    private int getColumnType(String tableName, String columnName) {
        try {
            ResultSet rs = connection.getMetaData().getColumns(null, null, tableName.toUpperCase(),
                columnName.toUpperCase());
            int type = rs.next() ? rs.getInt("DATA_TYPE") : Types.NULL;
            rs.close();
            return type;
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return Types.NULL;
        }
    }

    /** @return the columns of the book table; for a file, without the pictures */
    @Override
    public String[] listColumns(boolean isFile) {
        String[] fields = getFields(TABLE);
        Vector columns = new Vector();
        for (int i = 0; i < fields.length; i++) {
            if (!isFile || !isBinaryColumn(TABLE, fields[i])) {
                columns.addElement(fields[i]);
            }
        }
        return (String[]) columns.toArray(new String[columns.size()]);
    }

    @Override
    public String[] listExportColumns() {
        return listColumns(true);
    }

    @Override
    public int[] getColumnTypes() {
        String[] fields = getFields(TABLE);
        int[] types = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            types[i] = getColumnType(TABLE, fields[i]);
        }
        return types;
    }

    /** @return the tables of an archive with their key columns ("" for tables without one) */
    @Override
    public String[][] getColumnPairs() {
        return new String[][] {
            { "book", "id" }, { "chapter", "id" }, { "loan", "id" }, { "item_link", "" },
            { "rating", "id" }, { "book_format", "id" }, { "series", "id" }, { "edition", "id" },
            { "location", "id" },
        };
    }

    /** @return the version that names this database's files */
    @Override
    public int getColumnCount() {
        return getVersion();
    }

    /** @return true for the table that holds the pictures */
    @Override
    public boolean isMediaColumn(String tableName) {
        return TABLE.equalsIgnoreCase(tableName);
    }

    /** @return true for a yes/no column */
    @Override
    public boolean isNullable(String tableName, String columnName) {
        return getColumnType(tableName, columnName) == Types.BOOLEAN;
    }

    @Override
    public boolean isBinaryColumn(String tableName, String columnName) {
        int type = getColumnType(tableName, columnName);
        return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY
            || type == Types.BLOB;
    }

    /** @return true for the column that a handheld device shows as the book's name */
    @Override
    public boolean isMobileColumn(String columnName) {
        return "title".equalsIgnoreCase(columnName);
    }

    @Override
    public OptionPanel findPanel(String mobileClassName) {
        return createPanel(mobileClassName);
    }

    /**
     * Adds the books of a CSV file whose first row names the columns; columns
     * the book table lacks, the key and the pictures are skipped.
     *
     * @return the number of books added, -1 if the file can't be read
     */
    @Override
    public int importFile(String path, ProgressListener progressListener) {
        Vector rows = new Vector();
        String[] header;
        try {
            CsvReader reader = new CsvReader(path, ',', Charset.forName("UTF-8"));
            if (!reader.readHeaders()) {
                reader.close();
                return 0;
            }
            header = reader.getHeaders();
            while (reader.readRecord()) {
                rows.addElement(reader.getValues());
            }
            reader.close();
        }
        catch (IOException e) {
            AppLog.rootLog.debug(e, e);
            if (progressListener != null) {
                ResultEvent failure = new ResultEvent(this);
                failure.setMessage(path);
                failure.setError(e);
                progressListener.fail(failure);
            }
            return -1;
        }
        String[] fields = getFields(TABLE);
        Vector used = new Vector();
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < header.length; i++) {
            String column = header[i].trim().toLowerCase();
            boolean known = false;
            for (int j = 0; j < fields.length; j++) {
                known |= fields[j].equals(column);
            }
            if (!known || column.equals("id") || isBinaryColumn(TABLE, column)) {
                continue;
            }
            used.addElement(Integer.valueOf(i));
            names.append(names.length() == 0 ? "" : ", ").append(column);
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        if (used.size() == 0) {
            return 0;
        }
        int added = 0;
        ResultEvent event = new ResultEvent(this);
        try {
            PreparedStatement insert = prepareStatement(
                "INSERT INTO book (" + names + ") VALUES (" + marks + ")");
            for (int r = 0; r < rows.size(); r++) {
                String[] values = (String[]) rows.elementAt(r);
                for (int k = 0; k < used.size(); k++) {
                    int column = ((Integer) used.elementAt(k)).intValue();
                    String value = column < values.length ? values[column] : null;
                    if (value == null || value.trim().length() == 0) {
                        insert.setNull(k + 1, Types.VARCHAR);
                    }
                    else {
                        insert.setString(k + 1, value.trim());
                    }
                }
                added += insert.executeUpdate();
                if (progressListener != null) {
                    event.setCode(r + 1);
                    event.setIndex(rows.size());
                    progressListener.onProgress(event);
                }
            }
            insert.close();
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            if (progressListener != null) {
                ResultEvent failure = new ResultEvent(this);
                failure.setMessage(path);
                failure.setError(e);
                progressListener.fail(failure);
            }
        }
        if (added > 0) {
            setSuppressed(true);
        }
        return added;
    }

    /** @return true for a plain SQL name, the only kind put into statements unbound */
    private static boolean isName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }
}
