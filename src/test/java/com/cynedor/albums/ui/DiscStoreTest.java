package com.cynedor.albums.ui;

import static com.cynedor.episode.SeasonStoreTest.create;
import static com.cynedor.episode.SeasonStoreTest.run;
import static com.cynedor.episode.SeasonStoreTest.store;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.After;
import org.junit.Test;

/**
 * The discs and tracks of an album on the shipped schema, through the
 * statements of the music database: counted by disc, and stored again in the
 * track editor's order (the album's rows removed, a disc written, its key
 * given to its tracks).
 */
public class DiscStoreTest {
    private Connection db;

    @After
    public void close() throws Exception {
        db.createStatement().execute("SHUTDOWN");
        db.close();
    }

    private static final String DISC = "INSERT INTO disc (album_id, sequence_number) VALUES (?, ?)";
    private static final String TRACK = "INSERT INTO track (disc_id, track_number) VALUES (?, ?)";

    @Test
    public void anAlbumIsCountedByDiscsNotTracks() throws Exception {
        db = create(DbSession.SCHEMA);
        for (int disc = 1; disc <= 2; disc++)
            store(db, DISC, TRACK, 1, 10);
        assertEquals(2, run(db, DbSession.COUNT_DISCS, 1));
    }

    @Test
    public void storingAgainReplacesOnlyTheAlbumsDiscsAndTracks() throws Exception {
        db = create(DbSession.SCHEMA);
        store(db, DISC, TRACK, 1, 3);
        store(db, DISC, TRACK, 2, 4);
        assertEquals(3, run(db, DbSession.DELETE_TRACKS, 1));
        assertEquals(1, run(db, DbSession.DELETE_DISCS, 1));
        long disc = store(db, DISC, TRACK, 1, 2);
        assertEquals(2, run(db, "SELECT COUNT(*) FROM track WHERE disc_id = ?", disc));
        assertEquals(6, run(db, "SELECT COUNT(*) FROM track WHERE track_number > ?", 0));
    }
}
