/*
 * Holds one chapter record as in-memory fields, filled either from text values or from lookup ids
 * that are resolved into names. Text setters pass each value through setValue with that column's
 * length constant. The long-id setters resolve names through ReaderDatabase's entry store, or
 * through lookup 16 of the application database for the rating. createInsertStmt reverses this,
 * turning names back into ids with getOrCreateId before building the insert SQL, while toString
 * writes the text fields as one quoted comma-separated row. SQL column names and other fixed
 * strings come from a static table filled once at class load.
 */
package com.cynedor.chapter;

import com.csvreader.CsvWriter;
import com.cynedor.lookup.Database;
import com.cynedor.lookup.DatabaseObject;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Database record for a single chapter.
 */
public class ChapterObject extends DatabaseObject {

    /**
     * Length limits handed to setValue by the matching text setters, one per column.
     */
    public static final int TITLE_FIELD_LEN = 255;
    public static final int AUTHOR_FIELD_LEN = 128;
    public static final int ILLUSTRATOR_FIELD_LEN = 128;
    public static final int TRANSLATOR_FIELD_LEN = 128;
    public static final int EDITOR_FIELD_LEN = 128;
    public static final int MY_RATING_FIELD_LEN = 32;
    public static final int FAV_FIELD_LEN = 5;
    public static final int READ_COUNT_FIELD_LEN = 9;
    public static final int MY_COMMENTS_FIELD_LEN = 255;
    public static final int MEDIA_URL_FIELD_LEN = 255;
    public static final int USER_FIELD_LEN = 255;

    /**
     * Set only by flagAsDeleted; the field values stay in place, and callers read the flag through
     * isChapterDeleted.
     */
    private boolean _deleted;

    private long _chapterID;
    private long _volumeID;
    /**
     * Holds -1 from commonConstruction until a constructor argument or setChapterNumber assigns a
     * number.
     */
    private int _chapterNumber;
    protected String _title;
    protected String _author;
    protected String _illustrator;
    protected String _translator;
    protected String _editor;
    protected String _myRating;
    protected boolean _favorite;
    protected int _readCount;

    protected String _myComments;
    protected String _mediaURL;
    protected String _user1;
    protected String _user2;

    public ChapterObject() {
        commonConstruction();
    }

    public ChapterObject(int chapterNumber) {
        commonConstruction();
        _chapterNumber = chapterNumber;
    }

    /**
     * In this text form, fav is compared case-insensitively with a table entry, and readCount is
     * parsed, falling back to 0 when it is not an integer.
     */
    public ChapterObject(final int chapterNumber,
                         final String title,
                         final String author,
                         final String illustrator,
                         final String translator,
                         final String editor,
                         final String myRating,
                         final String fav,
                         final String readCount,
                         final String myComments,
                         final String mediaURL,
                         final String user1,
                         final String user2) {
        // Defaults go in first, so the object starts from the same state as the no-argument
        // constructor before each setter overwrites its field.
        commonConstruction();

        setChapterNumber(chapterNumber);
        setTitle(title);
        setAuthor(author);
        setIllustrator(illustrator);
        setTranslator(translator);
        setEditor(editor);
        setMyRating(myRating);
        setFavorite(fav);
        setReadCount(readCount);
        setMyComments(myComments);
        setMediaURL(mediaURL);
        setUser1(user1);
        setUser2(user2);
    }

    /**
     * In this id form, the author, illustrator, translator and editor ids are resolved through
     * ReaderDatabase.getEntryStore, and the rating id through lookup 16 of the application
     * database, so those stores are read during construction.
     */
    public ChapterObject(final int chapterNumber,
                         final String title,
						 long author, long illustrator, long translator, long editor,
						 long myRating, 
						 boolean fav,
                         final int readCount,
                         final String myComments,
                         final String mediaURL,
                         final String user1,
                         final String user2) {
        commonConstruction();

        setChapterNumber(chapterNumber);
        setTitle(title);
        setAuthor(author);
        setIllustrator(illustrator);
        setTranslator(translator);
        setEditor(editor);
        setMyRating(myRating);
        setFavorite(fav);
        setReadCount(readCount);
        setMyComments(myComments);
        setMediaURL(mediaURL);
        setUser1(user1);
        setUser2(user2);
    }

    /**
     * Gives the text fields empty strings, the flag false, the count 0 and the chapter number -1,
     * so getters and toString have values even when no setter runs.
     */
    private void commonConstruction() {
        _deleted = false;
        _chapterNumber = -1;
        _title = "";
        _author = "";
        _illustrator = "";
        _translator = "";
        _editor = "";
        _myRating = "";
        _favorite = false;
        _readCount = 0;
        _myComments = "";
        _mediaURL = "";
        _user1 = "";
        _user2 = "";
    }

    public long getVolumeID() {
        return _volumeID;
    }

    public String getVolumeIDStr() {
        return _volumeID + "";
    }

    public void setVolumeID(final long volumeID) {
        this._volumeID = volumeID;
    }

    public int getChapterNumber() {
        return _chapterNumber;
    }

    public String getChapterNumberStr() {
        return _chapterNumber + "";
    }

    public void setChapterNumber(final int chapterNumber) {
        _chapterNumber = chapterNumber;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(final String title) {
        _title = setValue(title, TITLE_FIELD_LEN);
    }

    public String getAuthor() {
        return _author;
    }

    public void setAuthor(final String author) {
        _author = setValue(author, AUTHOR_FIELD_LEN);
    }
    /**
     * Resolves the id to its stored name through setValue against the shared entry store.
     * Illustrator, translator and editor use the same store, and createInsertStmt maps the name
     * back to an id.
     */
    public void setAuthor(long lcid) {
    	_author =  setValue(lcid,ReaderDatabase.getEntryStore());
    }
    public String getIllustrator() {
        return _illustrator;
    }

    public void setIllustrator(final String illustrator) {
        _illustrator = setValue(illustrator, ILLUSTRATOR_FIELD_LEN);
    }
    public void setIllustrator(long lcid) {
        _illustrator =  setValue(lcid,ReaderDatabase.getEntryStore());
    }
    public String getTranslator() {
        return _translator;
    }

    public void setTranslator(final String translator) {
        _translator = setValue(translator, TRANSLATOR_FIELD_LEN);
    }
    public void setTranslator(long lcid) {
    	_translator =  setValue(lcid,ReaderDatabase.getEntryStore());
    }
    
    public String getEditor() {
        return _editor;
    }

    public void setEditor(final String editor) {
        _editor = setValue(editor, EDITOR_FIELD_LEN);
    }
    public void setEditor(long lcid) {
    	_editor =  setValue(lcid,ReaderDatabase.getEntryStore());
    }

    public String getMyRating() {
        return _myRating;
    }

    public void setMyRating(final String myRating) {
        _myRating = setValue(myRating, MY_RATING_FIELD_LEN);
    }
    /**
     * Ratings come from lookup 16 rather than the entry store, and createInsertStmt uses the same
     * lookup for the reverse mapping.
     */
    public void setMyRating(long lcid) {
    	_myRating =  setValue(lcid,AppContext.getDatabase().getLookup(16)); 
    }

    public boolean getFavorite() {
        return _favorite;
    }

    /**
     * Returns table entry 10 for true and entry 5 for false; setFavorite(String) compares against
     * entry 20, not against the entry returned here.
     */
    public String getFavoriteStr() {
        return _favorite
                ? stringTable[10]
                : stringTable[5];
    }

    public void setFavorite(final boolean favorite) {
        _favorite = favorite;
    }

    public void setFavorite(final String fav) {
        // Any text other than a case-insensitive match of entry 20, including empty text, gives
        // false.
        _favorite = fav.equalsIgnoreCase(stringTable[20]);
    }

    public int getReadCount() {
        return _readCount;
    }

    public String getReadCountStr() {
        return _readCount + "";
    }

    public void setReadCount(final int readCount) {
        _readCount = readCount;
    }

    /**
     * Non-numeric text, including null or empty, is logged at debug level and resets the count to
     * 0; for example "3" gives 3 and "three" gives 0.
     */
    public void setReadCount(final String readCount) {
        try {
            _readCount = Integer.parseInt(readCount);
        } catch (NumberFormatException e) {
            AppLog.rootLog.debug(e, e);
            _readCount = 0;
        }
    }

    public String getMyComments() {
        return _myComments;
    }

    public void setMyComments(final String myComments) {
        _myComments = setValue(myComments, MY_COMMENTS_FIELD_LEN);
    }

    /**
     * Blank text gives null. Text whose upper-cased form starts with table entry 1 is parsed as a
     * URL, with null if it is malformed. Anything else is treated as a file path and converted by
     * BrowserLauncher.toUrl.
     */
    public URL getMediaURL() {
        if (StringUtil.isBlank(_mediaURL)) {
            return null;
        }
        if (_mediaURL.toUpperCase().startsWith(stringTable[1])) {
            try {
                return new URL(_mediaURL);
            } catch (MalformedURLException refused) {
                return null;
            }
        }
        return BrowserLauncher.toUrl(new File(_mediaURL));
    }

    public String getMediaURLStr() {
        return _mediaURL;
    }

    public void setMediaURL(final String mediaURL) {
        _mediaURL = setValue(mediaURL, MEDIA_URL_FIELD_LEN);
    }

    public String getUser1() {
        return _user1;
    }

    public void setUser1(final String user1) {
        _user1 = setValue(user1, USER_FIELD_LEN);
    }

    public String getUser2() {
        return _user2;
    }

    public void setUser2(final String user2) {
        _user2 = setValue(user2, USER_FIELD_LEN);
    }

    public void flagAsDeleted() {
        _deleted = true;
    }

    public boolean isChapterDeleted() {
        return _deleted;
    }

    /**
     * Emptiness depends only on the title, so a chapter with a blank title but other filled fields
     * still counts as empty.
     */
    public boolean isChapterEmpty() {
        return StringUtil.isBlank(_title);
    }

    /**
     * Names are turned back into ids first, so building the statement may add new entries to the
     * entry store or to the rating lookup even if the statement is never executed.
     */
    public PreparedStatement createInsertStmt() throws SQLException {
        long author = ReaderDatabase.getEntryStore().getOrCreateId(_author);
        long illustrator = ReaderDatabase.getEntryStore().getOrCreateId(_illustrator);
        long translator = ReaderDatabase.getEntryStore().getOrCreateId(_translator);
        long editor = ReaderDatabase.getEntryStore().getOrCreateId(_editor); 
        long myRating = AppContext.getDatabase().getLookup(16).getOrCreateId(_myRating);
        Database db = AppContext.getDatabase();
        // Values are spliced into the SQL text: ids and numbers through longToString, text through
        // quoteForSql and the flag through sqlBoolean, with entry 2 between values. Their order
        // has to match the column order implied by entry 9, the opening fragment, and entry 8,
        // which follows the volume id.
        String sql = new StringBuilder()
                .append(stringTable[9])
                .append(ReaderDatabase.longToString(_volumeID)).append(stringTable[8])
                .append(ReaderDatabase.longToString(_chapterNumber)).append(stringTable[2])
                .append(ReaderDatabase.quoteForSql(_title)).append(stringTable[2])
                .append(ReaderDatabase.longToString(author)).append(stringTable[2])
                .append(ReaderDatabase.longToString(illustrator)).append(stringTable[2])
                .append(ReaderDatabase.longToString(translator)).append(stringTable[2])
                .append(ReaderDatabase.longToString(editor)).append(stringTable[2])
                .append(ReaderDatabase.longToString(myRating)).append(stringTable[2])
                .append(ReaderDatabase.sqlBoolean(_favorite)).append(stringTable[2])
                .append(ReaderDatabase.longToString(_readCount)).append(stringTable[2])
                .append(ReaderDatabase.quoteForSql(_myComments)).append(stringTable[2])
                .append(ReaderDatabase.quoteForSql(_mediaURL)).append(stringTable[2])
                .append(ReaderDatabase.quoteForSql(_user1)).append(stringTable[2])
                .append(ReaderDatabase.quoteForSql(_user2)).append("")
                .toString();
        AppLog.rootLog.debug(stringTable[6] + sql);
        // The returned statement goes to the caller, who executes and closes it.
        return db.prepareStatement(sql);
    }

    /**
     * The chapter number, volume id and favorite flag are left out of the row, so it cannot
     * restore them. An IOException is only logged, and whatever reached buf is returned.
     */
    public String toString() {
        final StringWriter buf = new StringWriter();
        try {
            CsvWriter writer = new CsvWriter(buf, ',');
            // Forcing the qualifier quotes every value, so empty fields still appear as quoted
            // empty entries and the column positions stay fixed.
            writer.setForceQualifier(true);
            writer.write(_title);
            writer.write(_author);
            writer.write(_illustrator);
            writer.write(_translator);
            writer.write(_editor);
            writer.write(_myRating);
            writer.write(getReadCountStr());
            writer.write(_myComments);
            writer.write(_mediaURL);
            writer.write(_user1);
            writer.write(_user2);
            // Closing pushes pending output into buf before buf is read below.
            writer.close();
        } catch (IOException refused) { // ignore
            AppLog.rootLog.debug(refused, refused);
        }
        return buf.toString();
    }



    /**
     * Column names for this record in SQL, each assigned from a fixed string-table index in the
     * static block.
     */
    public static final String VOLUME_ID_SQL_NAME;

    public static final String CHAPTER_NUMBER_SQL_NAME;

    public static final String TITLE_SQL_NAME;

    public static final String AUTHOR_SQL_NAME;

    public static final String ILLUSTRATOR_SQL_NAME;

    public static final String TRANSLATOR_SQL_NAME;

    public static final String EDITOR_SQL_NAME;

    public static final String MY_RATING_SQL_NAME;

    public static final String FAV_SQL_NAME;

    public static final String READ_COUNT_SQL_NAME;

    public static final String MY_COMMENTS_SQL_NAME;

    public static final String MEDIA_URL_SQL_NAME;

    public static final String USER1_SQL_NAME;

    public static final String USER2_SQL_NAME;

    /**
     * Shared fixed strings indexed by position: SQL fragments, the URL prefix, the favorite texts,
     * a log prefix and the column names.
     */
    private static final String[] stringTable;

    static {
        // The strings are stored in two encoded blocks with their own first entry length and key.
        String[] table = new String[22];
        // The first call fills entries from index 0 and returns the next free index, where the
        // second block continues. The assignments below read indices up to 21.
        int count = unpackStrings(table, 0, "", 10, 27);
        unpackStrings(table, count, "", 4, 6);
        stringTable = table;

        // Each column-name constant is bound to a fixed table index, so reordering the packed
        // entries changes which name each constant gets.
        VOLUME_ID_SQL_NAME = stringTable[21];

        CHAPTER_NUMBER_SQL_NAME = stringTable[0];

        TITLE_SQL_NAME = stringTable[18];

        AUTHOR_SQL_NAME = stringTable[14];

        ILLUSTRATOR_SQL_NAME = stringTable[3];

        TRANSLATOR_SQL_NAME = stringTable[16];

        EDITOR_SQL_NAME = stringTable[19];

        MY_RATING_SQL_NAME = stringTable[7];

        FAV_SQL_NAME = stringTable[11];

        READ_COUNT_SQL_NAME = stringTable[12];

        MY_COMMENTS_SQL_NAME = stringTable[13];

        MEDIA_URL_SQL_NAME = stringTable[15];

        USER1_SQL_NAME = stringTable[4];

        USER2_SQL_NAME = stringTable[17];
    }

    /**
     * Decodes the entries of one block into target starting at count; every entry after
     * the first is preceded by a char holding its length. Returns the next free index.
     */
    private static int unpackStrings(String[] target, int count, String packed, int firstLength, int key) {
        // pos starts at -1 so the first pos++ lands on 0. After an entry is read, pos points at
        // the next length char, which the following pos++ skips. For example, with firstLength 4
        // the first entry is chars 0 to 3, char 4 gives the next length n, and the second entry is
        // chars 5 to 4+n.
        int length = packed.length();
        int pos = -1;
        int entryLength = firstLength;
        while (true) {
            pos++;
            target[count++] = decodeString(packed.substring(pos, pos + entryLength), key);
            pos += entryLength;
            // The loop stops only when pos reaches or passes the end, so the packed text has to
            // end right after an entry rather than on a length char.
            if (pos >= length) {
                return count;
            }
            entryLength = packed.charAt(pos);
        }
    }

    /**
     * Each char is XOR-ed with key combined with a mask chosen by its position modulo 7, so the
     * pattern repeats every seven chars, and applying it twice with the same key restores the
     * input. The result is interned so equal strings share one instance.
     */
    private static String decodeString(String text, int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 125;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
