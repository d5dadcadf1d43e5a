package com.cynedor.chapter;

import com.cynedor.ui2.DataStore;
import com.cynedor.ui2.EntryStore;
import com.cynedor.ui2.NameTable;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.util.AppLog;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
    static final String SELECT_BOOKS = "SELECT book.*,"
        + " (SELECT COUNT(*) FROM loan l WHERE l.item_id = book.id) AS loan_count,"
        + " loan.id AS loan_id, loan.borrower_id, loan.out_date, loan.due_date"
        + " FROM book LEFT JOIN loan ON loan.id = (SELECT MAX(l.id) FROM loan l WHERE l.item_id = book.id)";
    // a book's contents: its volumes (BookRecord), each with its chapters (ChapterObject)
    static final String COUNT_VOLUMES = "SELECT COUNT(*) FROM volume WHERE book_id = ?";
    static final String DELETE_CHAPTERS = "DELETE FROM chapter WHERE volume_id IN (SELECT id FROM volume WHERE book_id = ?)";
    static final String DELETE_VOLUMES = "DELETE FROM volume WHERE book_id = ?";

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
        // the shared lists of the results grid (SearchState.setMode, codes 11 to 23)
        mainStore = openList("main_list", "main_list_id", 100, "Main list");
        bookStore = openList("book_list", "book_list_id", 100, "Book list");
        imageStore = openList("image_list", "image_list_id", 100, "Image list");
        noteStore = openList("note_list", "note_list_id", 100, "Note list");
        historyStore = openList("history_list", "history_list_id", 100, "History list");
        pageStore = openList("page_list", "page_list_id", 100, "Page list");
        pageStore.addUsage(tableName, "page_list2_id");
        indexStore = openList("index_list", "index_list_id", 100, "Index list");
        indexStore.addUsage(tableName, "index_list2_id");
        indexStore.addUsage(tableName, "index_list3_id");
        tableStore = openList("table_list", "table_list_id", 100, "Table list");
        chapterStore = openList("chapter_list", "chapter_list_id", 100, "Chapter list");
        archiveStore = openList("archive_list", "archive_list_id", 100, "Archive list");
        mediaStore = openList("media_list", "media_list_id", 100, "Media list");
        linkStore = openList("link_list", "link_list_id", 100, "Link list");
        lists = new DataStore[LISTS.length];
        for (int i = 0; i < LISTS.length; i++) {
            lists[i] = openList(LISTS[i][0], LISTS[i][1], Integer.parseInt(LISTS[i][2]), LISTS[i][3]);
        }
    }

    /** Makes the tables of a new database. */
    @Override
    public void onCreated() {
        try {
            runResourceScript(SCHEMA);
        }
        catch (IOException e) {
            AppLog.rootLog.debug(e, e);
            throw new IllegalStateException("Cannot read " + SCHEMA, e);
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            throw new IllegalStateException("Cannot create the tables of " + SCHEMA, e);
        }
    }

    @Override
    public void onClosed() {
        ready = false;
        lists = null;
        entryStore = null;
        hintStore = null;
        loanStore = null;
        mainStore = bookStore = imageStore = noteStore = historyStore = pageStore = indexStore = null;
        tableStore = chapterStore = archiveStore = mediaStore = linkStore = null;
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

    /** @return the number of volumes of a book, each a table of its chapters */
    public int countChapters(long bookKey) {
        return countByText(bookKey, COUNT_VOLUMES);
    }

    /**
     * Stores a book's contents: its stored volumes and chapters are removed,
     * then each volume is written, numbered in order, with its chapters.
     */
    public void saveContents(long bookKey, BookRecord[] volumes) throws SQLException {
        PreparedStatement statement = prepareStatement(DELETE_CHAPTERS);
        statement.setLong(1, bookKey);
        statement.executeUpdate();
        statement.close();
        statement = prepareStatement(DELETE_VOLUMES);
        statement.setLong(1, bookKey);
        statement.executeUpdate();
        statement.close();
        for (int i = 0; i < volumes.length; i++) {
            volumes[i].setBookId(bookKey);
            volumes[i].setNumber(i + 1);
            volumes[i].trimEmptyChapters();
            statement = volumes[i].prepareSave();
            long volumeKey;
            try {
                statement.executeUpdate();
                volumeKey = getGeneratedKey(statement);
            }
            finally {
                statement.close();
            }
            for (int j = 0; j < volumes[i].getChapterCount(); j++) {
                ChapterObject chapter = volumes[i].getChapter(j);
                chapter.setVolumeID(volumeKey);
                statement = chapter.createInsertStmt();
                try {
                    statement.executeUpdate();
                }
                finally {
                    statement.close();
                }
            }
        }
    }

    /** @return the query of the books with their loan count and latest loan */
    @Override
    protected String getSelectSql() {
        return SELECT_BOOKS;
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
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        finally {
            try {
                rset.close();
            }
            catch (SQLException e) {
                AppLog.rootLog.debug(e, e);
            }
        }
        return rows;
    }

    // ------------------------------------------------------------ tables and columns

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

    /** @return the tables of an archive with their key columns ("" for tables without one) */
    @Override
    public String[][] getColumnPairs() {
        return new String[][] {
            { "book", "id" }, { "volume", "id" }, { "chapter", "" }, { "loan", "id" }, { "item_link", "" },
            { "rating", "id" }, { "book_format", "id" }, { "series", "id" }, { "edition", "id" },
            { "location", "id" }, { "main_list", "id" }, { "book_list", "id" }, { "image_list", "id" },
            { "note_list", "id" }, { "history_list", "id" }, { "page_list", "id" }, { "index_list", "id" },
            { "table_list", "id" }, { "chapter_list", "id" }, { "archive_list", "id" }, { "media_list", "id" },
            { "link_list", "id" },
        };
    }
}
