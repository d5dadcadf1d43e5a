/*
 * Loads each shipped schema script into a new embedded HSQLDB file database and checks the result
 * through JDBC metadata and real statements. create reads the script and sets the connection and
 * folder fields, the tests use the connection, and close shuts the database down and deletes the
 * folder after each test. Book, video and album tables share the item columns that assertItemTable
 * checks. Other tests compare the book table against BookObject.COLUMNS, and run the BookDatabase
 * statements on rows inserted in the same shape the application writes them.
 */
package com.cynedor.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/**
 * The schema scripts shipped with the catalogue databases, run the way
 * Database.runScript reads them (one statement a line, ending with ';') on a
 * new embedded HSQLDB file in a temporary folder.
 */
public class CatalogueSchemaTest {
    /**
     * The connection and folder are set by create and cleaned up by close after each test; both
     * stay null if a test never calls create.
     */
    private Connection connection;
    private File folder;

    private Connection create(String script) throws Exception {
        // Both fields are set before the script runs, so close can still clean up when an
        // assertion in the script loop fails.
        folder = Files.createTempDirectory("catalogue").toFile();
        // A file database in a fresh folder, with user SA and an empty password.
        connection = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(folder, "db").getPath(), "SA", "");
        InputStream in = CatalogueSchemaTest.class.getResourceAsStream(script);
        // getResourceAsStream gives null for a missing script, and the assertion then fails with
        // the script's path.
        assertNotNull(script, in);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        Statement statement = connection.createStatement();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() > 0) {
                // A statement split over several lines would fail here, because each non-blank
                // line must be a whole statement ending in ';'.
                assertTrue(line, line.endsWith(";"));
                // The ';' is cut off before the line is run through JDBC.
                statement.executeUpdate(line.substring(0, line.length() - 1));
            }
        }
        reader.close();
        statement.close();
        return connection;
    }

    @After
    public void close() throws Exception {
        if (connection != null) {
            // SHUTDOWN makes HSQLDB close its files so they can be deleted below.
            connection.createStatement().execute("SHUTDOWN");
            connection.close();
        }
        if (folder != null) {
            File[] files = folder.listFiles();
            // listFiles gives null when the folder cannot be listed, and the loop then deletes
            // nothing.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            folder.delete();
        }
    }

    private void assertColumns(String table, String... columns) throws Exception {
        for (int i = 0; i < columns.length; i++) {
            // HSQLDB keeps unquoted names in upper case, so the table and column patterns are
            // turned to upper case before the lookup.
            ResultSet rs = connection.getMetaData().getColumns(null, null, table.toUpperCase(),
                columns[i].toUpperCase());
            // An empty result means the column does not exist; table.column is the failure
            // message.
            assertTrue(table + "." + columns[i], rs.next());
            rs.close();
        }
    }

    /**
     * Checks the item columns that the book, video and album tables share, and the loan, item_link
     * and rating tables that each script must also create.
     */
    private void assertItemTable(String table) throws Exception {
        assertColumns(table, "id", "user_number", "title", "release_year", "barcode", "category1", "copies",
            "spine", "notes", "added", "rating_id", "image1", "image2", "large_image1", "large_image2");
        assertColumns("loan", "id", "item_id", "borrower_id", "out_date", "due_date");
        assertColumns("item_link", "left_id", "right_id", "kind");
        assertColumns("rating", "id", "name");
    }

    @Test
    public void theBookSchemaHoldsWhatTheBookDatabaseNames() throws Exception {
        create("/com/cynedor/chapter/books.sql");
        assertItemTable("book");
        assertColumns("book", "author", "publisher", "place", "volume_count", "format_id", "series_id",
            "edition_id", "location_id");
        assertColumns("volume", "book_id");
        String[] lists = { "book_format", "series", "edition", "location", "main_list", "book_list", "image_list",
            "note_list", "history_list", "page_list", "index_list", "table_list", "chapter_list", "archive_list",
            "media_list", "link_list" };
        for (int i = 0; i < lists.length; i++) {
            assertColumns(lists[i], "id", "name");
        }
    }

    @Test
    public void theBookTableHasTheBooksColumnsInTheGridsOrderEachOfItsKind() throws Exception {
        create("/com/cynedor/chapter/books.sql");
        // A null column pattern gives every column of BOOK, ordered by ordinal position, so the
        // loop walks the table in its stored order.
        ResultSet rs = connection.getMetaData().getColumns(null, null, "BOOK", null);
        int index = 0;
        while (rs.next()) {
            // One grid entry is skipped for loan_count, because the table has no such column;
            // index then points at the entry for the current table column.
            if (BookObject.COLUMNS[index][0].equals("loan_count")) {
                index++;    // counted by the book query, not stored
            }
            String[] column = BookObject.COLUMNS[index++];
            assertEquals(column[0], rs.getString("COLUMN_NAME").toLowerCase());
            String type = rs.getString("TYPE_NAME");
            // a memo is a long text
            String kind = type.endsWith("INT") || type.equals("INTEGER") ? "number" : type.equals("DATE") ? "date"
                : type.equals("BOOLEAN") ? "flag" : type.equals("VARBINARY") ? "image"
                : type.equals("DECIMAL") ? "decimal" : "text";
            // A grid kind of memo is compared as text, because it has no SQL type of its own.
            assertEquals(column[0] + " " + type, column[1].equals("memo") ? "text" : column[1], kind);
        }
        rs.close();
        // index counts the grid entries walked, loan_count included, so the grid and the table
        // together must reach 98 entries.
        assertEquals(98, index);
    }

    @Test
    public void aBooksVolumesAndChaptersAreCountedReadAndRemovedByTheBookDatabasesStatements() throws Exception {
        create("/com/cynedor/chapter/books.sql");
        // Book 5 is the owner whose volume and chapter the BookDatabase statements count and
        // remove.
        connection.createStatement().executeUpdate("INSERT INTO book (id, title) VALUES (5, 'Collected Stories')");
        // a volume as BookRecord.prepareSave writes it: book, number, then title, author and notes
        PreparedStatement volume = connection.prepareStatement(
            "INSERT INTO volume (book_id, volume_number, title, author, notes) VALUES (5, 1, ?, ?, ?)",
            Statement.RETURN_GENERATED_KEYS);
        volume.setString(1, "Volume One");
        volume.setString(2, "Poe, Edgar Allan");
        // The notes are an empty string, not null, as the volume saving writes them.
        volume.setString(3, "");
        volume.executeUpdate();
        ResultSet keys = volume.getGeneratedKeys();
        assertTrue(keys.next());
        // The volume's generated key becomes the chapter's first value, which links the chapter to
        // the volume.
        long key = keys.getLong(1);
        // a chapter as ChapterObject.createInsertStmt writes it: the twelve values after volume and number
        connection.createStatement().executeUpdate("INSERT INTO chapter VALUES (" + key
            + ", 1, 'The Raven', 3, 0, 0, 0, 2, TRUE, 4, 'read aloud', '', '', '')");

        // COUNT_VOLUMES takes the book key as its one parameter.
        PreparedStatement count = connection.prepareStatement(BookDatabase.COUNT_VOLUMES);
        count.setLong(1, 5);
        ResultSet rs = count.executeQuery();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        rs = connection.createStatement().executeQuery("SELECT * FROM chapter WHERE volume_id = " + key);
        assertTrue(rs.next());
        // Columns 3, 9 and 10 are the third, ninth and tenth values of the INSERT above: 'The
        // Raven', TRUE and 4.
        assertEquals("The Raven", rs.getString(3));
        assertTrue(rs.getBoolean(9));
        assertEquals(4, rs.getInt(10));

        // Chapters are removed before volumes: DELETE_CHAPTERS gets only the book key, so it can
        // reach the chapter only through the volume rows that DELETE_VOLUMES removes.
        String[] removals = { BookDatabase.DELETE_CHAPTERS, BookDatabase.DELETE_VOLUMES };
        for (int i = 0; i < removals.length; i++) {
            PreparedStatement remove = connection.prepareStatement(removals[i]);
            remove.setLong(1, 5);
            // Each statement must remove exactly one row here, the one chapter and then the one
            // volume.
            assertEquals(1, remove.executeUpdate());
        }
        // The same prepared count is run again, and it must now give 0 volumes for book 5.
        rs = count.executeQuery();
        assertTrue(rs.next());
        assertEquals(0, rs.getInt(1));
    }

    @Test
    public void theVideoSchemaHoldsWhatTheVideoDatabaseNames() throws Exception {
        // The video script belongs to the episode package, but it is read through the same loader.
        create("/com/cynedor/episode/videos.sql");
        assertItemTable("video");
        assertColumns("video", "director", "running_time", "source", "scraper_input", "status_id",
            "material_id", "tag_id", "format_id", "condition_id", "location_id");
        assertColumns("season", "video_id");
        assertColumns("episode", "season_id");
        String[] lists = { "watch_status", "material", "tag", "video_format", "item_condition", "location" };
        for (int i = 0; i < lists.length; i++) {
            assertColumns(lists[i], "id", "name");
        }
    }

    @Test
    public void theAlbumSchemaHoldsWhatTheMusicDatabaseNames() throws Exception {
        // The album script is loaded from the albums.ui package.
        create("/com/cynedor/albums/ui/albums.sql");
        assertItemTable("album");
        assertColumns("album", "artist", "running_time", "status", "grade_id");
        assertColumns("disc", "album_id");
        assertColumns("track", "disc_id");
        assertColumns("grade", "id", "name");
    }

    @Test
    public void aStoredBookIsReadBackWithItsLoan() throws Exception {
        create("/com/cynedor/chapter/books.sql");
        // Only the title, author and year are given; id is a generated key, which is read back
        // below.
        PreparedStatement insert = connection.prepareStatement(
            "INSERT INTO book (title, author, release_year) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        insert.setString(1, "Dune");
        insert.setString(2, "Herbert, Frank");
        insert.setInt(3, 1965);
        insert.executeUpdate();
        ResultSet keys = insert.getGeneratedKeys();
        assertTrue(keys.next());
        long key = keys.getLong(1);
        PreparedStatement loan = connection.prepareStatement(
            "INSERT INTO loan (item_id, borrower_id, due_date) VALUES (?, ?, ?)");
        loan.setLong(1, key);
        loan.setLong(2, 7);
        // The loan has no out date, only a due date, which lies one day before the date passed to
        // isOverdue below.
        loan.setDate(3, java.sql.Date.valueOf("2024-05-10"));
        loan.executeUpdate();

        // the query that the book database reads books with (a constant: BookDatabase itself is not loaded)
        PreparedStatement select = connection.prepareStatement(BookDatabase.SELECT_BOOKS + " WHERE book.id = ?");
        select.setLong(1, key);
        ResultSet rs = select.executeQuery();
        assertTrue(rs.next());
        BookObject book = new BookObject();
        // readRow maps the joined row, loan data included, onto a BookObject.
        book.readRow(rs, false);
        assertEquals(key, book.getRowKey());
        assertEquals("Dune", book.getTitle());
        assertEquals("1965", book.getReleaseYearStr());
        // loan_count is counted by the query from the one loan row, since the book table does not
        // store it.
        assertEquals(1, book.getLoanCount());
        assertEquals(java.sql.Date.valueOf("2024-05-10").getTime(), book.getLoanDueDate().getTime());
        // One day after the due date, the book counts as overdue.
        assertTrue(book.isOverdue(new Date(java.sql.Date.valueOf("2024-05-11").getTime())));
    }
}
