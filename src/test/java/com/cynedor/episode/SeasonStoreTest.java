package com.cynedor.episode;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

/**
 * The seasons and episodes of a video on the shipped schema, through the
 * statements of the video database: counted by season, and stored again in
 * the editor's order (the video's rows removed, a season written, its key
 * given to its episodes, an episode's key to the links of its actors).
 */
public class SeasonStoreTest {
    private Connection db;

    /** A new database in memory with the tables of a schema script, one statement a line as runScript reads it. */
    public static Connection create(String script) throws Exception {
        Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:store" + System.nanoTime(), "SA", "");
        BufferedReader reader = new BufferedReader(new InputStreamReader(SeasonStoreTest.class.getResourceAsStream(script), "UTF-8"));
        Statement statement = connection.createStatement();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.trim().length() > 0)
                statement.executeUpdate(line.trim().substring(0, line.trim().length() - 1));
        }
        reader.close();
        statement.close();
        return connection;
    }

    /** Stores a parent row of an owner (number 1) and its children, numbered from 1. @return the parent's key */
    public static long store(Connection connection, String parentSql, String childSql, long owner, int children)
            throws Exception {
        long parent = insert(connection, parentSql, owner, 1);
        for (int i = 1; i <= children; i++)
            insert(connection, childSql, parent, i);
        return parent;
    }

    // runs an INSERT of a parent key and a number; returns the key the row got
    private static long insert(Connection connection, String sql, long parent, int number) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        statement.setLong(1, parent);
        statement.setInt(2, number);
        statement.executeUpdate();
        ResultSet keys = statement.getGeneratedKeys();
        keys.next();
        long key = keys.getLong(1);
        statement.close();
        return key;
    }

    /** Runs a statement whose one parameter is a key. @return the count a query gives, else the rows changed */
    public static int run(Connection connection, String sql, long key) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        statement.setLong(1, key);
        int result;
        if (statement.execute()) {
            ResultSet rs = statement.getResultSet();
            rs.next();
            result = rs.getInt(1);
        } else {
            result = statement.getUpdateCount();
        }
        statement.close();
        return result;
    }

    @After
    public void close() throws Exception {
        db.createStatement().execute("SHUTDOWN");
        db.close();
    }

    // stores a season of a video with episodes, each with an actor's link; returns the season's key
    private long storeSeason(long video, int episodes) throws Exception {
        long season = store(db, "INSERT INTO season (video_id, season_number) VALUES (?, ?)",
            "INSERT INTO episode (season_id, episode_number) VALUES (?, ?)", video, episodes);
        run(db, "INSERT INTO episode_link (episode_id, flags) SELECT id, 1 FROM episode WHERE season_id = ?", season);
        return season;
    }

    @Test
    public void aVideoIsCountedBySeasonsNotEpisodes() throws Exception {
        db = create(SqlHelper.SCHEMA);
        storeSeason(1, 3);
        storeSeason(1, 2);
        storeSeason(2, 4);
        assertEquals(2, run(db, SqlHelper.COUNT_SEASONS, 1));
    }

    @Test
    public void storingAgainReplacesOnlyTheVideosSeasonsEpisodesAndLinks() throws Exception {
        db = create(SqlHelper.SCHEMA);
        storeSeason(1, 3);
        storeSeason(2, 4);
        assertEquals(3, run(db, SqlHelper.DELETE_EPISODE_LINKS, 1));
        assertEquals(3, run(db, SqlHelper.DELETE_EPISODES, 1));
        assertEquals(1, run(db, SqlHelper.DELETE_SEASONS, 1));
        long season = storeSeason(1, 2);
        assertEquals(2, run(db, "SELECT COUNT(*) FROM episode WHERE season_id = ?", season));
        assertEquals(6, run(db, "SELECT COUNT(*) FROM episode_link WHERE flags = ?", 1));
    }
}
