/*
 * Maps one book row to a Java object and back using SQL built from strings. loadById and
 * findOrCreateByName run queries through a Database, read each column of the first matching row
 * and pass the values to the full constructor, which turns the lent column's text into a boolean
 * through parseLent. Text setters pass values through the inherited setValue with a per-field
 * number: 128 for most fields, 255 for the URL, 32 for the ISBN and 32768 for notes and
 * description. buildInsertStatement and buildUpdateStatement turn the current fields back into SQL
 * and return a prepared statement that has not been executed. Every SQL fragment, column name and
 * log message comes from the static strings table, which the static initializer fills before any
 * method can run.
 */
package com.cynedor.ui2;

import com.cynedor.lookup.Database;
import com.cynedor.lookup.DatabaseObject;
import com.cynedor.util.AppLog;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import javax.swing.ImageIcon;

public class BookRecord extends DatabaseObject {
    // Fields
    protected long id = -1;
    protected String title = null;
    protected String subtitle = null;
    /**
     * year, pages and copies start at -1 when the no-argument constructor is used, so -1 marks a
     * number that was never set.
     */
    protected int year = -1;
    protected int pages = -1;
    protected int copies = -1;
    protected String description = null;
    protected boolean favorite = false;
    protected boolean lent = false;
    protected Date added = null;
    protected String author = null;
    protected Date updated = null;
    protected String publisher = null;
    protected String notes = null;
    protected String url = null;
    protected byte[] cover = null;
    protected String isbn = null;

    /**
     * Indices into this table are fixed across the class: loadById, the fallback query in
     * findOrCreateByName and buildUpdateStatement use one set of column-name entries, while the
     * first query in findOrCreateByName reads through a different set.
     */
    private static final String[] strings;


    public BookRecord() {
        super();
        init();
    }

    /**
     * lent arrives as text because the row stores it as text. Every other argument is assigned as
     * given, bypassing the setters and their setValue handling.
     */
    public BookRecord(
            long id,
            String title,
            String subtitle,
            int year,
            int pages,
            int copies,
            String description,
            boolean favorite,
            Date added,
            String author,
            Date updated,
            String publisher,
            String notes,
            String url,
            byte[] cover,
            String isbn,
            String lent) {
        super();
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.year = year;
        this.pages = pages;
        this.copies = copies;
        this.description = description;
        this.favorite = favorite;
        this.added = added;
        this.author = author;
        this.updated = updated;
        this.publisher = publisher;
        this.notes = notes;
        this.url = url;
        this.cover = cover;
        this.isbn = isbn;
        parseLent(lent);
        init();
    }

    private void init() {
        return;
    }

    public long getId() {
        return id;
    }


    public void setId(long id) {
        this.id = id;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = setValue(title, 128);
    }


    public String getSubtitle() {
        return subtitle;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = setValue(subtitle, 128);
    }


    public int getYear() {
        return year;
    }


    public void setYear(int year) {
        this.year = year;
    }


    public int getPages() {
        return pages;
    }


    public void setPages(int pages) {
        this.pages = pages;
    }


    public int getCopies() {
        return copies;
    }


    public void setCopies(int copies) {
        this.copies = copies;
    }


    public Date getAdded() {
        return added;
    }


    public void setAdded(Date added) {
        this.added = added;
    }


    public String getAuthor() {
        return author;
    }


    public void setAuthor(String author) {
        this.author = setValue(author, 128);
    }


    public Date getUpdated() {
        return updated;
    }


    public void setUpdated(Date updated) {
        this.updated = updated;
    }


    public String getPublisher() {
        return publisher;
    }


    public void setPublisher(String publisher) {
        this.publisher = setValue(publisher, 128);
    }


    public byte[] getCover() {
        return cover;
    }


    @Override
    public String getURL() {
        return url;
    }


    @Override
    public void setURL(String url) {
        this.url = setValue(url, 255);
    }


    public String getIsbn() {
        return isbn;
    }


    public void setIsbn(String isbn) {
        this.isbn = setValue(isbn, 32);
    }


    public boolean isFavorite() {
        return favorite;
    }


    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }


    public boolean isLent() {
        return lent;
    }


    public void setLent(boolean lent) {
        this.lent = lent;
    }


    /**
     * Sets the lent flag from its text form; blank or any other text means not lent.
     */
    public void parseLent(String lentText) {
        // The flag is reset first, so a record that was lent before becomes not lent when given
        // blank text.
        lent = false;
        if (StringUtil.isBlank(lentText)) {
            return;
        }
        // The match ignores case, so any casing of the table's lent text sets the flag; every
        // other non-blank text leaves it false.
        if (lentText.equalsIgnoreCase(strings[27])) {
            lent = true;
        }
    }

    /**
     * Loads the icon whose image is named in the preferences; null if it cannot be read.
     */
    public static ImageIcon getCoverIcon() {
        AppLog.rootLog.debug(strings[21]);
        ImageIcon icon = null;
        try {
            // The image bytes are read from the file whose path is stored under a preference key.
            // Any exception, such as an unreadable file, is logged, and the method returns null
            // instead of throwing.
            icon = new ImageIcon(FileUtils.readBytes(_prefs.getString(strings[42])));
        } catch (Exception e) {
            AppLog.rootLog.debug(strings[45]);
            e.printStackTrace();
        }
        return icon;
    }


    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = setValue(notes, 32768);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = setValue(description, 32768);
    }

    public static BookRecord loadById(Database db, long id) {
        BookRecord book = null;
        String sql = new StringBuilder().append(strings[33]).append(ReaderDatabase.longToString(id)).append("").toString();
        try {
            ResultSet rs = db.executeQuery(db.createStatement(), sql);
            // Only the first row is used. With no row, or on an SQLException, the method returns
            // null.
            if (rs.next()) {
                long rid = rs.getLong(strings[16]);
                String title = rs.getString(strings[49]);
                String subtitle = rs.getString(strings[37]);
                int year = rs.getInt(strings[53]);
                int pages = rs.getInt(strings[36]);
                int copies = rs.getInt(strings[47]);
                String description = rs.getString(strings[17]);
                boolean favorite = rs.getBoolean(strings[35]);
                Date added = rs.getDate(strings[11]);
                String author = rs.getString(strings[12]);
                Date updated = rs.getDate(strings[41]);
                String publisher = rs.getString(strings[3]);
                String notes = rs.getString(strings[51]);
                String url = rs.getString(strings[32]);
                byte[] cover = rs.getBytes(strings[19]);
                String isbn = rs.getString(strings[13]);
                String lent = rs.getString(strings[5]);
                book = new BookRecord(rid, title, subtitle, year, pages, copies, description, favorite, added, author, updated, publisher, notes, url, cover, isbn, lent);
            }
            rs.close();
        } catch (java.sql.SQLException e) {
            AppLog.rootLog.debug(e, e);
            book = null;
        }
        return book;
    }


    /**
     * Finds a BookRecord by title, or creates one with that title when none is found and createIfNeeded is set.
     */
    public static BookRecord findOrCreateByName(Database db, String title, boolean createIfNeeded) {
        BookRecord book = null;
        try {
            String sql;
            // first query
            Settings[] prefs = AppContext.getSettingsArray();
            ResultSet rs;
            Statement stmt = db.createStatement();
            // _nameFirstLast chooses which of two prefixes forms the first query. Both take the
            // quoted title, and the hit is read through a column-name set that differs from the
            // one loadById uses.
            if (_nameFirstLast) {
                sql = strings[24] + ReaderDatabase.quoteForSql(title) + "";
            } else {
                sql = strings[25] + ReaderDatabase.quoteForSql(title) + "";
            }
            rs = db.executeQuery(stmt, sql);
            if (rs.next()) {
                long id = rs.getLong(strings[15]);
                String myTitle = rs.getString(strings[46]);
                String subtitle = rs.getString(strings[29]);
                int year = rs.getInt(strings[26]);
                int pages = rs.getInt(strings[43]);
                int copies = rs.getInt(strings[6]);
                String desc = rs.getString(strings[18]);
                boolean favorite = rs.getBoolean(strings[22]);
                Date added = rs.getDate(strings[38]);
                String author = rs.getString(strings[23]);
                Date updated = rs.getDate(strings[52]);
                String publisher = rs.getString(strings[28]);
                String notes = rs.getString(strings[34]);
                String url = rs.getString(strings[2]);
                byte[] cover = rs.getBytes(strings[30]);
                String isbn = rs.getString(strings[7]);
                String lent = rs.getString(strings[10]);
                book = new BookRecord(id, myTitle, subtitle, year, pages, copies, desc, favorite, added, author, updated, publisher, notes, url, cover, isbn, lent);

                // A first-query hit returns at once, so the fallback and create steps never run.
                rs.close();
                return book;
            }
            rs.close();

            // fallback query; the first form is only kept when no settings are available
            if (_nameFirstLast) {
                sql = strings[44] + ReaderDatabase.quoteForSql(title + "") + "";
            }
            // Trace: with _nameFirstLast true and prefs null, sql keeps the strings[44] form. With
            // prefs non-null or _nameFirstLast false, strings[31] replaces it.
            if (!_nameFirstLast || prefs != null) {
                sql = strings[31] + ReaderDatabase.quoteForSql(title + "") + "";
            }
            // The Statement from the first query is reused, and the fallback row is read with the
            // same column names loadById uses.
            rs = db.executeQuery(stmt, sql);
            if (rs.next()) {
                long id = rs.getLong(strings[16]);
                String myTitle = rs.getString(strings[49]);
                String subtitle = rs.getString(strings[37]);
                int year = rs.getInt(strings[53]);
                int pages = rs.getInt(strings[36]);
                int copies = rs.getInt(strings[47]);
                String desc = rs.getString(strings[17]);
                boolean favorite = rs.getBoolean(strings[35]);
                Date added = rs.getDate(strings[11]);
                String author = rs.getString(strings[12]);
                Date updated = rs.getDate(strings[41]);
                String publisher = rs.getString(strings[3]);
                String notes = rs.getString(strings[51]);
                String url = rs.getString(strings[32]);
                byte[] cover = rs.getBytes(strings[19]);
                String isbn = rs.getString(strings[13]);
                String lent = rs.getString(strings[5]);
                book = new BookRecord(id, myTitle, subtitle, year, pages, copies, desc, favorite, added, author, updated, publisher, notes, url, cover, isbn, lent);
            }
            if (rs.next()) {
                // a further match is ignored
            }
            rs.close();
            if (book != null) {
                return book;
            }
            // Creation sets only the title; other fields keep their defaults (-1 for numbers, null
            // for text and dates, false for flags), and the insert writes those values.
            if (createIfNeeded) {
                book = new BookRecord();
                book.setTitle(title);

                PreparedStatement pstmt = book.buildInsertStatement();
                pstmt.executeUpdate();
                // The id comes from the key the database generated for this insert, so the
                // returned record can later be updated by id. rotateHistory runs only after the
                // insert and key lookup have completed.
                book.setId(db.getGeneratedKey(pstmt));
                ReaderDatabase.getEntryStore().rotateHistory();
            } else {
                book = null;
            }
        } catch (java.sql.SQLException e) {
            AppLog.rootLog.debug(e, e);
            // Any SQLException from lookup or insert is logged and the method returns null.
            book = null;
        }
        return book;
    }

    /**
     * The statement is only prepared; the caller must run executeUpdate, as findOrCreateByName
     * does before reading the generated key.
     */
    public PreparedStatement buildInsertStatement() throws java.sql.SQLException {
        // The application-wide database is used here, not a Database passed in by the caller.
        Database db = AppContext.getDatabase();
        // Values follow a fixed order separated by strings[39]: title, subtitle, year, pages,
        // copies, description, favorite, lent, added, author, updated, publisher, notes, url,
        // isbn. id and cover are not written, and lent is written as the quoted text of the
        // boolean, so parseLent can read it back later.
        String insertSql = new StringBuilder().append(strings[50]).append(ReaderDatabase.quoteForSql(title)).append(strings[39]).append(ReaderDatabase.quoteForSql(subtitle)).append(strings[39]).append(ReaderDatabase.intToString(year)).append(strings[39]).append(ReaderDatabase.intToString(pages)).append(strings[39]).append(ReaderDatabase.intToString(copies)).append(strings[39]).append(ReaderDatabase.quoteForSql(description)).append(strings[39]).append(ReaderDatabase.sqlBoolean(favorite)).append(strings[39]).append(ReaderDatabase.quoteForSql("" + lent)).append(strings[39]).append(ReaderDatabase.formatDate(added)).append(strings[39]).append(ReaderDatabase.quoteForSql(author)).append(strings[39]).append(ReaderDatabase.formatDate(updated)).append(strings[39]).append(ReaderDatabase.quoteForSql(publisher)).append(strings[39]).append(ReaderDatabase.quoteForSql(notes)).append(strings[39]).append(ReaderDatabase.quoteForSql(url)).append(strings[39]).append(ReaderDatabase.quoteForSql(isbn)).append("").toString();
        AppLog.rootLog.debug(strings[48] + insertSql);
        PreparedStatement pstmt = db.prepareStatement(insertSql);
        return pstmt;
    }


    /**
     * Every field except cover is written as a column-value pair: each column name is followed by
     * strings[4], and pairs are separated by strings[39]. The row is then selected by the id
     * column, so a record still holding its default id of -1 targets id -1.
     */
    public PreparedStatement buildUpdateStatement() throws java.sql.SQLException {
        Database db = AppContext.getDatabase();
        // Column names come from the same table entries loadById reads, so a renamed column
        // changes in one place and reads and writes stay in step.
        String updateSql = new StringBuilder().append(strings[40]).append(ReaderDatabase.quoteForSql(title)).append(strings[0]).append(strings[37]).append(strings[20]).append(ReaderDatabase.quoteForSql(subtitle)).append(strings[39]).append(strings[53]).append(strings[4]).append(ReaderDatabase.intToString(year)).append(strings[39]).append(strings[36]).append(strings[4]).append(ReaderDatabase.intToString(pages)).append(strings[39]).append(strings[47]).append(strings[4]).append(ReaderDatabase.intToString(copies)).append(strings[39]).append(strings[17]).append(strings[4]).append(ReaderDatabase.quoteForSql(description)).append(strings[39]).append(strings[35]).append(strings[4]).append(ReaderDatabase.sqlBoolean(favorite)).append(strings[39]).append(strings[5]).append(strings[4]).append(ReaderDatabase.quoteForSql("" + lent)).append(strings[39]).append(strings[11]).append(strings[4]).append(ReaderDatabase.formatDate(added)).append(strings[39]).append(strings[12]).append(strings[4]).append(ReaderDatabase.quoteForSql(author)).append(strings[39]).append(strings[41]).append(strings[4]).append(ReaderDatabase.formatDate(updated)).append(strings[39]).append(strings[3]).append(strings[4]).append(ReaderDatabase.quoteForSql(publisher)).append(strings[39]).append(strings[51]).append(strings[4]).append(ReaderDatabase.quoteForSql(notes)).append(strings[39]).append(strings[32]).append(strings[4]).append(ReaderDatabase.quoteForSql(url)).append(strings[39]).append(strings[13]).append(strings[4]).append(ReaderDatabase.quoteForSql(isbn)).append(strings[8]).append(strings[16]).append(strings[4]).append(ReaderDatabase.longToString(id)).append("").toString();
        AppLog.rootLog.debug(strings[1] + updateSql);
        PreparedStatement pstmt = db.prepareStatement(updateSql);
        return pstmt;
    }

    @Override
    public java.lang.String toString() {
        // Example: id 7 with a null title gives the first fragment, then 7, then the second
        // fragment, then the text null.
        return new StringBuilder().append(strings[14]).append(this.id).append(strings[9]).append(this.title).toString();
    }

    static {
        // decodes the table of SQL fragments, column names and log messages
        String[] decoded = new String[54];
        // count is the next free slot. decoded holds 54 entries, so the two texts together must
        // produce no more than that.
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // The first part's length is fixed; each later length is the character code found just
        // after the previous part.
        int partLength = 2;
        int pos = -1;
        int key = 33;
        boolean secondPart = false;
        while (true) {
            // Trace: pos starts at -1, so ++pos makes the first part cover characters 0 and 1. pos
            // += partLength then lands on 2, whose character gives the next length, and the next
            // ++pos skips past it.
            String part = encoded.substring(++pos, pos + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the part, so the same
                // input character comes out differently at different positions.
                switch (index % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                // Each character is XORed with the key combined with the position's mask.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal entries share one String instance.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < length) {
                partLength = encoded.charAt(pos);
                continue;
            }
            // When the first text runs out, the loop switches once to the second text with a new
            // key and first-part length. The flag ends the loop when the second text also runs
            // out.
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            partLength = 10;
            pos = -1;
            key = 54;
            secondPart = true;
        }
        // The final field is assigned once, after every entry is filled.
        strings = decoded;
    }
}
