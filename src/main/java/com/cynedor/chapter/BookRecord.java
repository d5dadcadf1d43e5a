package com.cynedor.chapter;

import com.cynedor.lookup.Database;
import com.cynedor.lookup.DatabaseObject;
import com.cynedor.ui2.MainFrame;
import com.cynedor.util.AppLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * A book record.
 */
public class BookRecord extends DatabaseObject {
    private long rowKey;
    private long bookId;
	private int number;
	protected String title;
    protected String author;
    protected String notes;
    private Vector chapters;		// of ChapterObject

	/**
	 * Constructor.
	 */
	public BookRecord() {
		// initialize the chapters
        initChapters();

		// clear the database keys
		clearRowKey();
 	}

	/**
	 * Set the rowKey to invalid.
	 */
	private void clearRowKey() {
		rowKey = -1L;
	}

	/**
	 * Set the rowKey.
	 *
	 * @param rowKey the rowKey.
	 */
	public void setRowKey(long rowKey) {
		this.rowKey = rowKey;
	}

	/**
	 * Get the book ID.
	 *
	 * @return the book ID.
	 */
	public long getBookId() {
		return bookId;
	}

	/**
	 * Set the book ID.
	 *
	 * @param bookId the book ID.
	 */
	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	/**
	 * Get the book number text.
	 *
	 * @return the text.
	 */
	public String getNumberText() {
		return "" + number;
	}

	/**
	 * Set the number.
	 *
	 * @param number the number.
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Get the title.
	 *
	 * @return the title.
	 */
	public String getTitle() {
        if (title == null)
            return "";
		return title;
	}

	/**
	 * Set the title.
	 *
	 * @param title the title.
	 */
	public void setTitle(String title) {
		this.title = setValue(title, 255);
	}

	/**
	 * Get the author.
	 *
	 * @return the author.
	 */
	public String getAuthor() {
		return author;
	}

    /**
	 * Get the notes.
	 *
	 * @return the notes.
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Is the chapter text empty?
	 *
	 * @return true if all chapter text is empty.
	 */
	public boolean isChapterTextEmpty() {
		int count = getChapterCount();
		if (count == 0)
			return true;
		else {
			for (int i=0; i<count; i++) {
				ChapterObject chapter = (ChapterObject) getChapter(i);
				if (!chapter.isChapterEmpty()) return false;
			}
		}
		return true;
	}

	/**
	 * Initialize the chapters.
	 */
	public void initChapters() {
		chapters = new Vector();
		int count = 3;
		for (int i=0; i<count; i++) {
            ChapterObject obj= new ChapterObject(i + 1);
			chapters.addElement(obj);
		}
	}

	/**
	 * Prepare the save of the record.
	 *
	 * @return the prepared statement.
	 * @throws SQLException if the statement cannot be prepared.
	 */
	public PreparedStatement prepareSave() throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[18])
                .append(BookDatabase.longToString(bookId)).append(strings[28])
                .append(BookDatabase.longToString(number)).append(strings[22])
                .append("?").append(strings[22])
                .append("?").append(strings[22])
                .append("?").append("");
        String sql = sb.toString();
		AppLog.rootLog.debug(strings[29] + sql);
        Database db = MainFrame.getDatabase();
		PreparedStatement ps = db.prepareStatement(sql);
		ps.setString(1, title);
		ps.setString(2, author);
		ps.setString(3, notes);
		return ps;
	}

	/**
	 * Trim empty chapters.
	 */
	public void trimEmptyChapters() {
		// determine the last chapter that is not empty
		int lastEmpty = -1;
		int count = getChapterCount();
		for (int i=count-1; i>=0; i--) {
			if (!getChapter(i).isChapterEmpty()) {
				lastEmpty = i;
				break;
			}
		}

		// if all chapters are empty
		if (lastEmpty == -1) {
			// if the count is less than or equal to the number of
			// chapters we always keep then just return
			if (count <= 3)
				return;

			// otherwise, keep only the original number of chapters
			lastEmpty = 2;
		}

		// remove the chapters after it
		int first = lastEmpty + 1;
		while (first < getChapterCount())
			removeChapter(first, false);
	}

	/**
	 * Get the number of chapters.
	 *
	 * @return the number of chapters.
	 */
	public int getChapterCount() {
		return chapters.size();
	}

	/**
	 * Get a chapter object.
	 *
	 * @param chapterIndex the zero-based index of the chapter.
 	 * @return the ChapterObject.
	 */
	public ChapterObject getChapter(int chapterIndex) {
		if (chapterIndex >= chapters.size())
			return null;
		else
			return (ChapterObject) chapters.elementAt(chapterIndex);
	}

	/**
	 * Add a chapter
	 *
	 * @param chapterIndex the zero-based index of the chapter to add.
	 */
	public void addChapter(int chapterIndex) {
		ChapterObject chapter = new ChapterObject();
		insertChapter(chapter, chapterIndex);
	}

	/**
	 * Insert a chapter in the chapter vector
	 *
	 * @param chapter the new chapter
	 * @param chapterIndex the 0-based position to insert it.
 	 */
	public void insertChapter(ChapterObject chapter, int chapterIndex) {
 		// if bad chapter index then return
		int count = chapters.size();
		if (chapterIndex < 0 || chapterIndex > count)
 			return;

		// insert it
		chapters.insertElementAt(chapter, chapterIndex);

		// update the chapter numbers
		for (int j=chapterIndex; j<count+1; j++) {
			ChapterObject chap = (ChapterObject) chapters.elementAt(j);
			int chapterNumber = j+1;
			chap.setChapterNumber(chapterNumber);
		}
	}

	/**
	 * Remove a chapter.
	 *
	 * @param chapterIndex the 0-based position of the chapter to remove.
	 * @param renumber true if renumber the other chapters.
	 */
	public void removeChapter(int chapterIndex, boolean renumber) {
  		// if invalid index then return
		int count = chapters.size();
		if (chapterIndex >= count)
			return;

		// remove it
		chapters.removeElementAt(chapterIndex);

		// update the chapter numbers
		count--;
		if (renumber) {
			for (int j=chapterIndex; j<count; j++) {
				ChapterObject chap = (ChapterObject) chapters.elementAt(j);
				int chapterNumber = j+1;
				chap.setChapterNumber(chapterNumber);
			}
		}
	}

	/**
	 * Set the chapter data.
	 *
	 * @param chapter the new chapter data.
	 * @param chapterIndex the 0-based position.
 	 */
	public void setChapter(ChapterObject chapter, int chapterIndex) {
 		// if bad chapter number then return
		int count = chapters.size();
		if (chapterIndex < 0)
 			return;
		else if (chapterIndex >= count) {
			// if chapter index is larger then use append instead
			insertChapter(chapter, chapterIndex);
		}
		else {
			// set it
 			chapter.setChapterNumber(chapterIndex+1);
			chapters.setElementAt(chapter, chapterIndex);
		}
	}

    /**
     * Load a book from the database.
     *
     * @param cx  the book database.
     * @param bookId the book ID.
     */
    public void load(BookDatabase cx, int bookId) {
        String selectCmd = strings[12]
        + this.bookId
        + strings[16]
        + strings[33]
        + strings[8] + bookId
        + "";

        Statement s = null;
        try {
            s = cx.createStatement();
            ResultSet rs = cx.executeQuery(s, selectCmd);
            rs.next();

            // save the data
            this.rowKey = rs.getLong(strings[25]);
            this.number = rs.getInt(strings[3]);
            this.title = rs.getString(strings[30]);
            this.author = rs.getString(strings[32]);
            this.notes = rs.getString(strings[5]);
            rs.close();

        } catch (SQLException ex) {
            AppLog.rootLog.debug(ex, ex);
            rowKey = -1;
            number = -1;
            title = "";
            author = "";
            notes = "";
        }

        // determine the number of chapters
        int count;
        String chapterSelectCmd = strings[24]
                + rowKey
                + "";
        try {
            ResultSet rs = cx.executeQuery(s, chapterSelectCmd);
            rs.next();
            count = rs.getInt(1);
            rs.close();
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return;
        }

        // build the chapters vector and reload the chapters
        chapters = new Vector(count);
        for (int i = 0; i < count; i++) {
            selectCmd = strings[11]
                    + rowKey
                    + strings[17]
                    + strings[21]
                    + strings[15] + (i + 1)
                    + "";
            try {
                ResultSet rs = cx.executeQuery(s, selectCmd);

                if (rs.next()) {
                    ChapterObject chapter = new ChapterObject(
                            i + 1,
                            rs.getString(strings[19]),
                            rs.getLong(strings[14]),
                            rs.getLong(strings[7]),
                            rs.getLong(strings[26]),
                            rs.getLong(strings[6]),
                            rs.getLong(strings[10]),
                            rs.getBoolean(strings[13]),
                            rs.getInt(strings[1]),
                            rs.getString(strings[31]),
                            rs.getString(strings[23]),
                            rs.getString(strings[27]),
                            rs.getString(strings[9]));
                    chapters.addElement(chapter);
                    rs.close();
                }
            } catch (SQLException e) {
                AppLog.rootLog.debug(e, e);
                return;
            }
        }

        // close the statement
        try {
            s.close();
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
    }

    @Override
    public String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append( strings[0]).append(rowKey).append(strings[4]).append(bookId).append(strings[20]).append(number).append(strings[2]).append(chapters.size());
        return sb.toString();
	}

    private static final String[] strings;
    static {
        String[] s = new String[34];
        int si = 0;
        // two encoded blocks, each a run of length-prefixed chunks
        String[] blocks = { "", "" };
        int[] firstLengths = { 10, 9 };
        int[] keys = { 127, 112 };
        for (int bi = 0; bi < blocks.length; bi++) {
            String block = blocks[bi];
            int len = firstLengths[bi];
            int pos = -1;
            while (true) {
                pos++;
                char[] t = block.substring(pos, pos + len).toCharArray();
                int j = 0;
                do {
                    int x;
                    switch (j % 7) {
                        case 0:
                            x = 11;
                            break;
                        case 1:
                            x = 22;
                            break;
                        case 2:
                            x = 122;
                            break;
                        case 3:
                            x = 69;
                            break;
                        case 4:
                            x = 38;
                            break;
                        case 5:
                            x = 44;
                            break;
                        default:
                            x = 74;
                            break;
                    }
                    t[j] = (char) (t[j] ^ (keys[bi] ^ x));
                    j++;
                } while (j < t.length);
                s[si++] = new String(t).intern();
                pos += len;
                if (pos >= block.length())
                    break;
                len = block.charAt(pos);
            }
        }
        strings = s;
    }
}
