package com.cynedor.albums.ui;

import com.cynedor.ui2.DataStore;
import com.cynedor.ui2.EntryStore;
import com.cynedor.ui2.NameTable;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.util.AppLog;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The music catalogue's database: the albums, their tracks and loans, and the
 * lists their fields choose from. A new database file gets the tables of
 * albums.sql.
 */
public class DbSession extends ReaderDatabase {
    static final String TABLE = "album";
    static final String SCHEMA = "/com/cynedor/albums/ui/albums.sql";
    // the album's own lists, by index: {table, column of the album that holds the id, longest value, name}
    private static final String[][] LISTS = {
        { "grade", "grade_id", "32", "Grade" },
    };

    private DataStore[] lists;

    /** Opens the database that the settings name. */
    public DbSession() {
        super(TABLE);
        init();
    }

    /**
     * Opens a database file.
     *
     * @param path the database file
     * @param create true to make a new database
     */
    public DbSession(String path, boolean create) {
        super(path, TABLE, create);
        init();
    }

    /** Connects through a JDBC driver. */
    public DbSession(String user, String password, String url, String driverClass,
                        String driverJar, String prefix) {
        super(user, password, url, driverClass, driverJar, prefix, TABLE);
        init();
    }

    /** Opens a database of a server found through the server lookup. */
    public DbSession(String server, String database, String account) {
        super(server, database, account, TABLE);
        init();
    }

    /** @return the tables of the lists that the server's entry editor offers */
    public static String[] getLookupServices() {
        return new String[] { "grade", "rating" };
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public ReaderDatabase forPath(String location) {
        return new DbSession(location, false);
    }

    @Override
    public ReaderDatabase open(String jarPath, String className, String server, String account,
                               String password, String path, boolean noCreate) {
        return new DbSession(account, password, server, className, jarPath, path);
    }

    @Override
    public ReaderDatabase open(String location, boolean isEmbedded, boolean noCreate) {
        if (!isEmbedded) {
            return forName(location);
        }
        return new DbSession(location, !noCreate);
    }

    @Override
    public ReaderDatabase forName(String database) {
        return new DbSession(server, database, account);
    }

    @Override
    public ReaderDatabase create(String location, String tableName) {
        return new DbSession(location, true);
    }

    @Override
    public ReaderDatabase create(String jarPath, String className, String server, String account,
                                 String password, String database) {
        return new DbSession(account, password, server, className, jarPath, database);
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
    }

    @Override
    public void disconnect(boolean force) {
        super.disconnect(force);
        onClosed();
    }

    /** @return list 1 (grades) or 2 (ratings) of the albums, or a shared list by its code (10 to 24) */
    @Override
    public DataStore getLookup(int index) {
        if (index >= 10) {
            return storeByCode(index);
        }
        if (index == 2) {
            return loanStore;
        }
        if (lists == null || index < 1 || index > lists.length) {
            return null;
        }
        return lists[index - 1];
    }

    // ------------------------------------------------------------ albums

    /** Stores an album: a new album gets its key. */
    public void updateAlbum(AlbumObject album) throws SQLException {
        saveItem(album, TABLE);
    }

    // an album's discs, counted; and removed with their tracks before they are written again
    static final String COUNT_DISCS = "SELECT COUNT(*) FROM disc WHERE album_id = ?";
    static final String DELETE_TRACKS = "DELETE FROM track WHERE disc_id IN (SELECT id FROM disc WHERE album_id = ?)";
    static final String DELETE_DISCS = "DELETE FROM disc WHERE album_id = ?";

    /** @return the number of discs of an album (the editor loads one disc a count) */
    public int countTracks(long albumKey) {
        return countByText(albumKey, COUNT_DISCS);
    }

    @Override
    public Vector readRows(ResultSet rset, boolean getImages) {
        Vector rows = new Vector();
        try {
            while (rset.next()) {
                AlbumObject album = new AlbumObject();
                album.readRow(rset, getImages);
                rows.addElement(album);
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

    /** @return the tables of an archive with their key columns ("" for tables without one) */
    @Override
    public String[][] getColumnPairs() {
        return new String[][] {
            { "album", "id" }, { "disc", "id" }, { "track", "id" }, { "loan", "id" }, { "item_link", "" },
            { "rating", "id" }, { "grade", "id" },
        };
    }
}
