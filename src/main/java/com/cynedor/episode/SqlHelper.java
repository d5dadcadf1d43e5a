package com.cynedor.episode;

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
 * The video catalogue's database ("the video database"): the videos, their
 * episodes and loans, and the lists their fields choose from. A new database
 * file gets the tables of videos.sql.
 */
public class SqlHelper extends ReaderDatabase {
    static final String TABLE = "video";
    static final String SCHEMA = "/com/cynedor/episode/videos.sql";
    // the video's lists, by index: {table, column of the video that holds the id, longest value, name}
    private static final String[][] LISTS = {
        { "watch_status", "status_id", "100", "Status" },
        { "material", "material_id", "100", "Material" },
        { "tag", "tag_id", "100", "Tag" },
        { "video_format", "format_id", "100", "Format" },
        { "item_condition", "condition_id", "100", "Condition" },
        { "location", "location_id", "100", "Location" },
    };

    private DataStore[] lists;

    /** Opens the database that the settings name. */
    public SqlHelper() {
        super(TABLE);
        init();
    }

    /**
     * Opens a database file.
     *
     * @param path the database file
     * @param create true to make a new database
     */
    public SqlHelper(String path, boolean create) {
        super(path, TABLE, create);
        init();
    }

    /** Connects through a JDBC driver. */
    public SqlHelper(String user, String password, String url, String driverClass,
                        String driverJar, String prefix) {
        super(user, password, url, driverClass, driverJar, prefix, TABLE);
        init();
    }

    /** Opens a database of a server found through the server lookup. */
    public SqlHelper(String server, String database, String account) {
        super(server, database, account, TABLE);
        init();
    }

    /** @return the tables of the lists that the server's entry editor offers */
    public static String[] getLookupServices() {
        return new String[] { "watch_status", "material", "tag", "video_format", "item_condition", "location", "rating" };
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public ReaderDatabase forPath(String location) {
        return new SqlHelper(location, false);
    }

    @Override
    public ReaderDatabase open(String jarPath, String className, String server, String account,
                               String password, String path, boolean noCreate) {
        return new SqlHelper(account, password, server, className, jarPath, path);
    }

    @Override
    public ReaderDatabase open(String location, boolean isEmbedded, boolean noCreate) {
        if (!isEmbedded) {
            return forName(location);
        }
        return new SqlHelper(location, !noCreate);
    }

    @Override
    public ReaderDatabase forName(String database) {
        return new SqlHelper(server, database, account);
    }

    @Override
    public ReaderDatabase create(String location, String tableName) {
        return new SqlHelper(location, true);
    }

    @Override
    public ReaderDatabase create(String jarPath, String className, String server, String account,
                                 String password, String database) {
        return new SqlHelper(account, password, server, className, jarPath, database);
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

    /** @return list 1 to 6 of the videos, 7 (the ratings), or a shared list by its code (10 to 24) */
    @Override
    public DataStore getLookup(int index) {
        if (index >= 10) {
            return storeByCode(index);
        }
        if (index == 7) {
            return loanStore;
        }
        if (lists == null || index < 1 || index > lists.length) {
            return null;
        }
        return lists[index - 1];
    }

    // ------------------------------------------------------------ videos

    /**
     * Stores a video's values as the video with a key, or as a new video (key -1).
     * A video stored under another key than its own is stored as a copy,
     * pictures included; the video itself is left as it is.
     *
     * @return the key of the stored video
     */
    public long saveVideo(long key, VideoObject video) throws SQLException {
        if (key != -1 && key == video.getRowKey()) {
            saveItem(video, TABLE);
            return key;
        }
        VideoObject copy = VideoSchema.copyOf(video, key);
        saveItem(copy, TABLE);
        return copy.getRowKey();
    }

    // a video's seasons, counted; and removed with their episodes and links before they are written again
    static final String COUNT_SEASONS = "SELECT COUNT(*) FROM season WHERE video_id = ?";
    static final String DELETE_EPISODE_LINKS = "DELETE FROM episode_link WHERE episode_id IN (SELECT episode.id FROM episode"
        + " JOIN season ON episode.season_id = season.id WHERE season.video_id = ?)";
    static final String DELETE_EPISODES = "DELETE FROM episode WHERE season_id IN (SELECT id FROM season WHERE video_id = ?)";
    static final String DELETE_SEASONS = "DELETE FROM season WHERE video_id = ?";

    /** @return the number of seasons of a video (the editor loads one season a count) */
    public int countEpisodes(long videoKey) {
        return countByText(videoKey, COUNT_SEASONS);
    }

    /** @return the videos whose column has the value */
    public Vector findByField(String fieldName, String value) {
        Vector found = new Vector();
        if (!isName(fieldName)) {
            return found;
        }
        PreparedStatement statement = null;
        try {
            statement = prepareStatement(getSelectSql() + " WHERE video." + fieldName + " = ?");
            statement.setString(1, value);
            found = readRows(statement.executeQuery(), false);
        }
        catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
        finally {
            if (statement != null) {
                try {
                    statement.close();
                }
                catch (SQLException e) {
                    AppLog.rootLog.debug(e, e);
                }
            }
        }
        return found;
    }

    @Override
    public Vector readRows(ResultSet rset, boolean getImages) {
        Vector rows = new Vector();
        try {
            while (rset.next()) {
                VideoObject video = new VideoObject();
                video.readRow(rset, getImages);
                rows.addElement(video);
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
            { "video", "id" }, { "season", "id" }, { "episode", "id" }, { "episode_link", "" }, { "loan", "id" }, { "item_link", "" },
            { "rating", "id" }, { "watch_status", "id" }, { "material", "id" }, { "tag", "id" },
            { "video_format", "id" }, { "item_condition", "id" }, { "location", "id" },
        };
    }
}
