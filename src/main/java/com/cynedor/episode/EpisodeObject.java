/*
 * Holds the fields of one episode row: an episode number, a title, up to ten actors and many
 * credit fields, running time, rating, favourite and playlist flags, a play count, comments, a
 * media location and two user fields. Every constructor runs commonConstruction first and then
 * passes its arguments through the setters. String arguments go to the inherited setValue with a
 * length limit, and long arguments are resolved through ReaderDatabase.getEntryStore() or lookup
 * 16. Column names and the text used by the SQL, CSV and display methods come from a static table
 * that decodeStrings fills at class load. createInsertStmt and toString turn the fields back into
 * an insert statement and a quoted CSV line.
 */
package com.cynedor.episode;

import com.csvreader.CsvWriter;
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

public class EpisodeObject extends DatabaseObject {

	// field length constants

	public static final int TITLE_FIELD_LEN = 255;
	/**
	 * The *_FIELD_LEN values are the limits the String setters hand to setValue. One
	 * ACTOR_FIELD_LEN serves all ten actor slots, and the setters that take a long pass no limit
	 * at all.
	 */
	public static final int ACTOR_FIELD_LEN = 128;
	public static final int PRODUCER_FIELD_LEN = 128;
	public static final int DIRECTOR_FIELD_LEN = 128;
	public static final int WRITER_FIELD_LEN = 128;
	public static final int SCREENWRITER_FIELD_LEN = 128;
	public static final int PHOTOGRAPHER_FIELD_LEN = 128;
	public static final int COMPOSER_FIELD_LEN = 128;
	public static final int EDITOR_FIELD_LEN = 128;
	public static final int AUTHOR_FIELD_LEN = 128;
	public static final int BOOK_FIELD_LEN = 255;
	public static final int ARTIST_FIELD_LEN = 128;
	public static final int CONDUCTOR_FIELD_LEN = 128;
	public static final int ORCHESTRA_FIELD_LEN = 128;
	public static final int SOLOIST_FIELD_LEN = 128;
	public static final int WORK_FIELD_LEN = 255;
	public static final int SONGWRITER_FIELD_LEN = 75;
	public static final int RUN_TIME_FIELD_LEN = 12;
	public static final int MY_RATING_FIELD_LEN = 32;
	public static final int FAV_FIELD_LEN = 5;
	public static final int PLAYLIST_FIELD_LEN = 5;
	public static final int PLAYED_COUNT_FIELD_LEN = 9;
	public static final int MY_COMMENTS_FIELD_LEN = 255;
	public static final int MEDIA_URL_FIELD_LEN = 255;
	public static final int USER_FIELD_LEN = 255;

	// decoded string table, filled before the constants below are set

	private static final String[] strings = new String[48];

	static {
		// Static initialisers run in source order, so this block fills strings before the
		// column-name constants below read from it. Moving those constants above the block would
		// make them read the slots before decoding. The second call starts at the count the first
		// one returns, so the two chunks fill one unbroken range of slots.
		int count = decodeStrings("", 13, 59, 0);
		decodeStrings("", 10, 75, count);
	}

	// each packed chunk holds length-prefixed XOR-encoded strings
	private static int decodeStrings(String packed, int firstLength, int key, int index) {
		// The length of the first string is passed in. After each string, the char at pos holds
		// the next string's length as its code value, so a chunk reads text, length, text, and so
		// on until pos reaches its end. The return value is the index after the last slot filled.
		int length = firstLength;
		int pos = 0;
		while (true) {
			// substring takes exactly length chars, so a length prefix larger than what remains of
			// the chunk throws StringIndexOutOfBoundsException.
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask cycles with the position inside the current string and restarts for
				// each string. For example, character 8 uses the second case because 8 % 7 = 1.
				// Each character is XORed with key ^ mask, so applying the same step twice gives
				// back the input.
				switch (i % 7) {
				case 0:
					mask = 108;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 55;
					break;
				default:
					mask = 88;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// intern makes equal decoded strings share one instance, and index advances so the
			// next string lands in the following slot.
			strings[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	// column names

	public static final String EPISODE_ID_SQL_NAME = strings[39];
	/**
	 * Each column-name constant takes a fixed slot of the decoded table. The slot numbers follow
	 * no column order, so adding or moving a constant needs its exact index.
	 */
	public static final String DISK_ID_SQL_NAME = strings[10];
	public static final String EPISODE_NUMBER_SQL_NAME = strings[15];
	public static final String TITLE_SQL_NAME = strings[16];
	public static final String ACTOR1_SQL_NAME = strings[5];
	public static final String ACTOR2_SQL_NAME = strings[35];
	public static final String ACTOR3_SQL_NAME = strings[36];
	public static final String ACTOR4_SQL_NAME = strings[17];
	public static final String ACTOR5_SQL_NAME = strings[45];
	public static final String ACTOR6_SQL_NAME = strings[28];
	public static final String ACTOR7_SQL_NAME = strings[2];
	public static final String ACTOR8_SQL_NAME = strings[22];
	public static final String ACTOR9_SQL_NAME = strings[12];
	public static final String ACTOR10_SQL_NAME = strings[46];
	public static final String PRODUCER_SQL_NAME = strings[3];
	public static final String DIRECTOR_SQL_NAME = strings[20];
	public static final String WRITER_SQL_NAME = strings[24];
	public static final String SCREENWRITER_SQL_NAME = strings[30];
	public static final String PHOTOGRAPHER_SQL_NAME = strings[1];
	public static final String COMPOSER_SQL_NAME = strings[43];
	public static final String EDITOR_SQL_NAME = strings[19];
	public static final String AUTHOR_SQL_NAME = strings[27];
	public static final String BOOK_SQL_NAME = strings[38];
	public static final String ARTIST_SQL_NAME = strings[41];
	public static final String CONDUCTOR_SQL_NAME = strings[23];
	public static final String ORCHESTRA_SQL_NAME = strings[4];
	public static final String SOLOIST_SQL_NAME = strings[7];
	public static final String WORK_SQL_NAME = strings[0];
	public static final String SONGWRITER_SQL_NAME = strings[6];
	public static final String RUN_TIME_SQL_NAME = strings[14];
	public static final String MY_RATING_SQL_NAME = strings[44];
	public static final String FAV_SQL_NAME = strings[47];
	public static final String PLAYLIST_SQL_NAME = strings[21];
	public static final String PLAYED_COUNT_SQL_NAME = strings[31];
	public static final String MY_COMMENTS_SQL_NAME = strings[33];
	public static final String MEDIA_URL_SQL_NAME = strings[25];
	public static final String USER1_SQL_NAME = strings[13];
	public static final String USER2_SQL_NAME = strings[8];

	// fields

	private boolean _deleted;
	/**
	 * Starts at -1 from commonConstruction. Only the constructor taking ids or setEpisodeID
	 * replaces it, and getEpisodeIDStr then returns its decimal text.
	 */
	private long _episodeID;
	private long _diskID;
	private int _episodeNumber;
	/**
	 * The text fields are protected, so subclasses and classes in this package can write them
	 * directly and skip the setters and their limits.
	 */
	protected String _title;
	protected String _actor1;
	protected String _actor2;
	protected String _actor3;
	protected String _actor4;
	protected String _actor5;
	protected String _actor6;
	protected String _actor7;
	protected String _actor8;
	protected String _actor9;
	protected String _actor10;
	protected String _producer;
	protected String _director;
	protected String _writer;
	protected String _screenwriter;
	protected String _photographer;
	protected String _composer;
	protected String _editor;
	protected String _author;
	protected String _book;
	protected String _artist;
	protected String _conductor;
	protected String _orchestra;
	protected String _soloist;
	private String _work;
	protected String _songwriter;
	/**
	 * Stored as a total number of minutes. getRunningTimeStr splits it with / 60 and % 60, so 135
	 * gives hours 2 and minutes 15.
	 */
	protected int _runningTime;
	protected String _myRating;
	/**
	 * Both flags are kept as booleans, and their text forms are picked from the decoded table by
	 * getFavoriteStr and getPlaylistStr.
	 */
	protected boolean _favorite;
	protected boolean _playlist;
	protected int _playedCount;
	protected String _myComments;
	/**
	 * Kept as raw text. getMediaURL decides on each call whether it is a URL or a file path.
	 */
	protected String _mediaURL;
	protected String _user1;
	protected String _user2;

	// constructors ////////////////////////////////////////////////////////////

	public EpisodeObject() {

		commonConstruction();

	}

	public EpisodeObject(int episodeNumber) {

		// Only the episode number differs from the defaults; the ids stay at -1.
		commonConstruction();

		_episodeNumber = episodeNumber;

	}

	public EpisodeObject(int episodeNumber, String title, String actor1,
			String actor2, String actor3, String actor4, String actor5,
			String actor6, String actor7, String actor8, String actor9,
			String actor10, String producer, String director, String writer,
			String screenwriter, String photographer, String composer,
			String editor, String author, String book, String artist,
			String conductor, String orchestra, String soloist, String work,
			String songwriter, String runningTime, String myRating,
			String favorite, String playlist, String playedCount,
			String myComments, String mediaUrl, String user1, String user2) {

		// commonConstruction runs first so every field has a non-null default. The setters then
		// overwrite the fields in the same order that toString writes them, so a CSV row's values
		// line up with these parameters.
		commonConstruction();

		setEpisodeNumber(episodeNumber);
		setTitle(title);
		setActor1(actor1);
		setActor2(actor2);
		setActor3(actor3);
		setActor4(actor4);
		setActor5(actor5);
		setActor6(actor6);
		setActor7(actor7);
		setActor8(actor8);
		setActor9(actor9);
		setActor10(actor10);
		setProducer(producer);
		setDirector(director);
		setWriter(writer);
		setScreenwriter(screenwriter);
		setPhotographer(photographer);
		setComposer(composer);
		setEditor(editor);
		setAuthor(author);
		setBook(book);
		setArtist(artist);
		setConductor(conductor);
		setOrchestra(orchestra);
		setSoloist(soloist);
		setWork(work);
		setSongwriter(songwriter);
		// runningTime, favorite, playlist and playedCount arrive as text and are parsed by their
		// String setters. A null favorite or playlist throws NullPointerException from
		// equalsIgnoreCase, while an unparsable playedCount falls back to 0.
		setRunningTime(runningTime);
		setMyRating(myRating);
		setFavorite(favorite);
		setPlaylist(playlist);
		setPlayedCount(playedCount);
		setMyComments(myComments);
		setMediaURL(mediaUrl);
		setUser1(user1);
		setUser2(user2);

	}

	public EpisodeObject(long episodeID, long diskID, int episodeNumber,
			String title, long actor1, long actor2, long actor3, long actor4,
			long actor5, long actor6, long actor7, long actor8, long actor9,
			long actor10, long producer, long director, long writer,
			long screenwriter, long photographer, long composer, long editor,
			long author, String book, long artist, long conductor,
			long orchestra, long soloist, String work, String songwriter,
			int runningTime, long myRating, boolean favorite, boolean playlist,
			int playedCount, String myComments, String mediaURL, String user1,
			String user2) {

		// Here the person fields and myRating are ids. Each long setter resolves its id through
		// ReaderDatabase.getEntryStore(), or through lookup 16 for myRating, and stores the
		// returned text. book, work and songwriter stay plain strings.
		commonConstruction();

		// Of the four constructors, only this one sets episodeID and diskID.
		setEpisodeID(episodeID);
		setDiskID(diskID);
		setEpisodeNumber(episodeNumber);
		setTitle(title);
		setActor1(actor1);
		setActor2(actor2);
		setActor3(actor3);
		setActor4(actor4);
		setActor5(actor5);
		setActor6(actor6);
		setActor7(actor7);
		setActor8(actor8);
		setActor9(actor9);
		setActor10(actor10);
		setProducer(producer);
		setDirector(director);
		setWriter(writer);
		setScreenwriter(screenwriter);
		setPhotographer(photographer);
		setComposer(composer);
		setEditor(editor);
		setAuthor(author);
		setBook(book);
		setArtist(artist);
		setConductor(conductor);
		setOrchestra(orchestra);
		setSoloist(soloist);
		setWork(work);
		setSongwriter(songwriter);
		setRunningTime(runningTime);
		setMyRating(myRating);
		setFavorite(favorite);
		setPlaylist(playlist);
		setPlayedCount(playedCount);
		setMyComments(myComments);
		setMediaURL(mediaURL);
		setUser1(user1);
		setUser2(user2);

	}

	/**
	 * Resets every field. Ids and the episode number start at -1, text fields at the empty string
	 * rather than null, time and count at 0, and flags at false.
	 */
	private void commonConstruction() {

		// Only flagAsDeleted sets this, and nothing in this class sets it back to false.
		_deleted = false;
		_episodeID = -1;
		_diskID = -1;
		_episodeNumber = -1;
		_title = "";
		_actor1 = "";
		_actor2 = "";
		_actor3 = "";
		_actor4 = "";
		_actor5 = "";
		_actor6 = "";
		_actor7 = "";
		_actor8 = "";
		_actor9 = "";
		_actor10 = "";
		_producer = "";
		_director = "";
		_writer = "";
		_screenwriter = "";
		_photographer = "";
		_composer = "";
		_editor = "";
		_author = "";
		_book = "";
		_artist = "";
		_conductor = "";
		_orchestra = "";
		_soloist = "";
		_work = "";
		_songwriter = "";
		_runningTime = 0;
		_myRating = "";
		_favorite = false;
		_playlist = false;
		_playedCount = 0;
		_myComments = "";
		_mediaURL = "";
		_user1 = "";
		_user2 = "";

	}

	// getXXX/setXXX /////////////////////////////////////////////////////////

	public long getEpisodeID() {
		return _episodeID;
	}

	public String getEpisodeIDStr() {
		return "" + _episodeID;
	}

	public void setEpisodeID(long value) {
		_episodeID = value;
	}

	public long getDiskID() {
		return _diskID;
	}

	public String getDiskIDStr() {
		// "" + long yields the decimal text, for example "-1" before a disk id is assigned.
		return "" + _diskID;
	}

	public void setDiskID(long value) {
		_diskID = value;
	}

	public int getEpisodeNumber() {
		return _episodeNumber;
	}

	public String getEpisodeNumberStr() {
		return "" + _episodeNumber;
	}

	public void setEpisodeNumber(int value) {
		_episodeNumber = value;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String value) {
		// setValue is inherited; the cast assumes it hands back a String when given a String.
		_title = (String) setValue(value, TITLE_FIELD_LEN);
	}

	public String getActor1() {
		return _actor1;
	}
	public void setActor1(String value) {
		_actor1 = (String) setValue(value, ACTOR_FIELD_LEN);
	}
	public void setActor1(long value){
		// The long overload looks the id up in the shared entry store instead of applying a length
		// limit. The same pattern repeats for every person field below.
		_actor1 = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getActor2() {
		return _actor2;
	}
	public void setActor2(String value) {
		_actor2 = (String) setValue(value, ACTOR_FIELD_LEN);
	}
	public void setActor2(long value){
		_actor2 = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getActor3() {
		return _actor3;
	}
	public void setActor3(String value) {
		_actor3 = (String) setValue(value, ACTOR_FIELD_LEN);
	}
	public void setActor3(long value){
		_actor3 = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getActor4() {
		return _actor4;
	}
	public void setActor4(String value) {
		_actor4 = (String) setValue(value, ACTOR_FIELD_LEN);
	}
	public void setActor4(long value) {
		_actor4 = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getActor5() {
		return _actor5;
	}
	public void setActor5(String value) {
		_actor5 = (String) setValue(value, ACTOR_FIELD_LEN);
	}
	public void setActor5(long value) {
		_actor5 = (String)setValue(value,ReaderDatabase.getEntryStore());
	}
	public String getActor6() {
		return _actor6;
	}
	public void setActor6(String value) {
		_actor6 = (String)setValue(value,ACTOR_FIELD_LEN);
	}
	public void setActor6(long value){
		_actor6 = (String)setValue(value,ReaderDatabase.getEntryStore());
	}
	public String getActor7() {
		return _actor7;
	}
	public void setActor7(String value) {
		_actor7 = (String) setValue(value, ACTOR_FIELD_LEN);
	}
	public void setActor7(long value) {
		_actor7 = (String)setValue(value,ReaderDatabase.getEntryStore());
	}
	public String getActor8() {
		return _actor8;
	}
	public void setActor8(String value) {
		_actor8 = (String) setValue(value,ACTOR_FIELD_LEN);
	}
	public void setActor8(long value) {
		_actor8 = (String) setValue(value,ReaderDatabase.getEntryStore());
	}
	public String getActor9() {
		return _actor9;
	}
	public void setActor9(String value) {
		_actor9 = (String) setValue(value, ACTOR_FIELD_LEN);
	}
	public void setActor9(long value) {
		_actor9 = (String) setValue(value,ReaderDatabase.getEntryStore());
	}
	public String getActor10() {
		return _actor10;
	}
	public void setActor10(String value) {
		_actor10 = (String) setValue(value, ACTOR_FIELD_LEN);
	}
	public void setActor10(long value) {
		_actor10 = (String)setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getProducer() {
		return _producer;
	}
	public void setProducer(String value) {
		_producer = (String) setValue(value, PRODUCER_FIELD_LEN);
	}
	public void setProducer(long value) {
		_producer = (String)setValue(value,ReaderDatabase.getEntryStore());
	}
	public String getDirector() {
		return _director;
	}
	public void setDirector(String value) {
		_director = (String) setValue(value, DIRECTOR_FIELD_LEN);
	}
	public void setDirector(long value) {
		_director = (String)setValue(value,ReaderDatabase.getEntryStore());
	}
	public String getWriter() {
		return _writer;
	}

	public void setWriter(String value) {
		_writer = (String) setValue(value, WRITER_FIELD_LEN);
	}
	public void setWriter(long value) {
		_writer = (String)setValue(value,ReaderDatabase.getEntryStore());
	}

	public String getScreenwriter() {
		return _screenwriter;
	}
	public void setScreenwriter(String value) {
		_screenwriter = (String) setValue(value, SCREENWRITER_FIELD_LEN);
	}
	public void setScreenwriter(long value) {
		_screenwriter = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getPhotographer() {
		return _photographer;
	}
	public void setPhotographer(String value) {
		_photographer = (String) setValue(value, PHOTOGRAPHER_FIELD_LEN);
	}
	public void setPhotographer(long value) {
		_photographer = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getComposer() {
		return _composer;
	}
	public void setComposer(String value) {
		_composer = (String) setValue(value, COMPOSER_FIELD_LEN);
	}
	public void setComposer(long value) {
		_composer = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getEditor() {
		return _editor;
	}
	public void setEditor(String value) {
		_editor = (String) setValue(value, EDITOR_FIELD_LEN);
	}
	public void setEditor(long value) {
		_editor = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getAuthor() {
		return _author;
	}
	public void setAuthor(String value) {
		_author = (String) setValue(value, AUTHOR_FIELD_LEN);
	}
	public void setAuthor(long value) {
		_author = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getBook() {
		return _book;
	}
	public void setBook(String value) {
		// Book has no long overload, and createInsertStmt writes it as quoted text rather than as
		// an id.
		_book = (String) setValue(value, BOOK_FIELD_LEN);
	}
	public String getArtist() {
		return _artist;
	}
	public void setArtist(String value) {
		_artist = (String) setValue(value, ARTIST_FIELD_LEN);
	}
	public void setArtist(long value) {
		_artist = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getConductor() {
		return _conductor;
	}
	public void setConductor(String value) {
		_conductor = (String) setValue(value, CONDUCTOR_FIELD_LEN);
	}
	public void setConductor(long value) {
		_conductor = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getOrchestra() {
		return _orchestra;
	}
	public void setOrchestra(String value) {
		_orchestra = (String) setValue(value, ORCHESTRA_FIELD_LEN);
	}
	public void setOrchestra(long value) {
		_orchestra = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getSoloist() {
		return _soloist;
	}
	public void setSoloist(String value) {
		_soloist = (String) setValue(value, SOLOIST_FIELD_LEN);
	}
	public void setSoloist(long value) {
		_soloist = (String) setValue(value, ReaderDatabase.getEntryStore());
	}
	public String getWork() {
		return _work;
	}

	public void setWork(String value) {
		// Work and songwriter, like book, are stored and inserted only as text.
		_work = (String) setValue(value, WORK_FIELD_LEN);
	}

	public String getSongwriter() {
		return _songwriter;
	}

	public void setSongwriter(String value) {
		_songwriter = (String) setValue(value, SONGWRITER_FIELD_LEN);
	}

	public int getRunningTime() {
		return _runningTime;
	}

	public String getRunningTimeStr() {
		// Zero returns a fixed word from the table instead of an hours and minutes form.
		if (_runningTime == 0) {
			return strings[32];
		} else {
			// Integer division and remainder split the total, so 59 gives hours "0" and minutes
			// "59".
			String hours = "" + (_runningTime / 60);
			String minutes = "" + (_runningTime % 60);
			if (minutes.length() == 1) {
				minutes = "" + minutes;
			}
			return "" + hours + "" + minutes;
		}
	}

	public void setRunningTime(int value) {
		_runningTime = value;

	}

	public void setRunningTime(String value) {
		// Resetting to 0 first means blank input or a failed parse leaves the running time at 0,
		// not at the previous value.
		_runningTime = 0;
		if (!StringUtil.isBlank(value)) {
			try {
				int index = value.indexOf("");

				// When an index is found, the text before it becomes hours and the text after it
				// minutes, combined as hours * 60 + minutes. When none is found, the whole text is
				// read as minutes.
				if (index != -1) {
					String hours = value.substring(0, index).trim();

					String minutes = value.substring(index + 1).trim();

					_runningTime = (Integer.parseInt(hours) * 60)
							+ Integer.parseInt(minutes);
				} else {
					_runningTime = Integer.parseInt(value);
				}
			} catch (NumberFormatException e) {
				// The NumberFormatException is only logged at debug level. The field stays 0 and
				// no error reaches the caller.
				AppLog.rootLog.debug(e, e);
				_runningTime = 0;
			}
		}
	}

	public String getMyRating() {
		return _myRating;
	}

	public void setMyRating(String value) {
		_myRating = (String) setValue(value, MY_RATING_FIELD_LEN);
	}

	public void setMyRating(long id) {
		// Rating ids are resolved in lookup 16 of the current database, not in the entry store
		// used for people.
		_myRating = (String) setValue(id, AppContext.getDatabase().getLookup(16));
	}
	public boolean getFavorite() {
		return _favorite;
	}

	public String getFavoriteStr() {
		if (_favorite)
			return strings[37];
		else
			return strings[42];
	}

	public void setFavorite(boolean value) {
		_favorite = value;
	}

	public void setFavorite(String str) {
		// The result is true only when str equals strings[37] ignoring case. Any other text,
		// including the false word from getFavoriteStr, gives false, and a null str throws
		// NullPointerException.
		_favorite = str.equalsIgnoreCase(strings[37]);
	}

	public boolean getPlaylist() {
		return _playlist;
	}

	public String getPlaylistStr() {
		if (_playlist)
			return strings[26];
		else
			return strings[18];
	}

	public void setPlaylist(boolean value) {
		_playlist = value;
	}

	public void setPlaylist(String str) {
		// Uses the same strings[37] comparison as setFavorite.
		_playlist = str.equalsIgnoreCase(strings[37]);
	}

	public int getPlayedCount() {
		return _playedCount;
	}

	public String getPlayedCountStr() {
		return "" + _playedCount;
	}

	public void setPlayedCount(int value) {
		_playedCount = value;
	}

	public void setPlayedCount(String str) {
		try {
			// Integer.parseInt rejects null, surrounding spaces and non-digits with
			// NumberFormatException, which is logged and turns into 0.
			_playedCount = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			AppLog.rootLog.debug(e, e);
			_playedCount = 0;
		}
	}

	public String getMyComments() {
		return _myComments;
	}

	public void setMyComments(String value) {
		_myComments = (String) setValue(value, MY_COMMENTS_FIELD_LEN);
	}

	public URL getMediaURL() {
		// Blank text returns null, so callers must check for null before using the result.
		if (StringUtil.isBlank(_mediaURL))
			return null;
		else {
			URL retVal = null;
			// The stored text is upper-cased before the prefix test, so its case does not matter.
			// A match is parsed as a URL, and a MalformedURLException yields null.
			if (_mediaURL.toUpperCase().startsWith(strings[40]))
				try {
					retVal = new URL(_mediaURL);
				} catch (MalformedURLException e) {
					retVal = null;
				}
			else {

				// Any other text is taken as a file path and turned into a URL by BrowserLauncher.
				retVal = BrowserLauncher.toUrl(new File(_mediaURL));
			}
			return retVal;
		}
	}

	public String getMediaURLStr() {
		return _mediaURL;
	}

	public void setMediaURL(String value) {
		_mediaURL = (String) setValue(value, MEDIA_URL_FIELD_LEN);
	}

	public String getUser1() {
		return _user1;
	}

	public void setUser1(String value) {
		_user1 = (String) setValue(value, USER_FIELD_LEN);
	}

	public String getUser2() {
		return _user2;
	}

	public void setUser2(String value) {
		_user2 = (String) setValue(value, USER_FIELD_LEN);
	}

	public void flagAsDeleted() {
		_deleted = true;
	}

	public boolean isEpisodeDeleted() {
		return _deleted;
	}

	public boolean isEpisodeEmpty() {
		// Only the title counts, so a record with actors or comments but a blank title is still
		// reported as empty.
		boolean retVal = false;
		if (StringUtil.isBlank(_title))
			retVal = true;

		return retVal;
	}

	public PreparedStatement createInsertStmt() throws SQLException {
		PreparedStatement stmt;

		// Every person name is turned into an id before the SQL is built, blank names included, so
		// the statement carries ids rather than names.
		long actor1 = ReaderDatabase.getEntryStore().getOrCreateId(_actor1);
		long actor2 = ReaderDatabase.getEntryStore().getOrCreateId(_actor2);
		long actor3 = ReaderDatabase.getEntryStore().getOrCreateId(_actor3);
		long actor4 = ReaderDatabase.getEntryStore().getOrCreateId(_actor4);
		long actor5 = ReaderDatabase.getEntryStore().getOrCreateId(_actor5);
		long actor6 = ReaderDatabase.getEntryStore().getOrCreateId(_actor6);
		long actor7 = ReaderDatabase.getEntryStore().getOrCreateId(_actor7);
		long actor8 = ReaderDatabase.getEntryStore().getOrCreateId(_actor8);
		long actor9 = ReaderDatabase.getEntryStore().getOrCreateId(_actor9);
		long actor10 = ReaderDatabase.getEntryStore().getOrCreateId(_actor10);
		long producer = ReaderDatabase.getEntryStore().getOrCreateId(_producer);
		long director = ReaderDatabase.getEntryStore().getOrCreateId(_director);
		long writer = ReaderDatabase.getEntryStore().getOrCreateId(_writer);
		long screenwriter = ReaderDatabase.getEntryStore().getOrCreateId(_screenwriter);
		long photographer = ReaderDatabase.getEntryStore().getOrCreateId(_photographer);
		long composer = ReaderDatabase.getEntryStore().getOrCreateId(_composer);
		long editor = ReaderDatabase.getEntryStore().getOrCreateId(_editor);
		long author = ReaderDatabase.getEntryStore().getOrCreateId(_author);
		long artist = ReaderDatabase.getEntryStore().getOrCreateId(_artist);
		long conductor = ReaderDatabase.getEntryStore().getOrCreateId(_conductor);
		long orchestra = ReaderDatabase.getEntryStore().getOrCreateId(_orchestra);
		long soloist = ReaderDatabase.getEntryStore().getOrCreateId(_soloist);
		// The rating text is resolved in lookup 16, the same lookup setMyRating(long) reads from.
		long myRating = AppContext.getDatabase().getLookup(16).getOrCreateId(_myRating);

		// The SQL is built by concatenation. strings[11] opens it, strings[34] and strings[29]
		// separate the values, and each value goes through a SqlHelper method: longToString for
		// numbers, quoteForSql for text and sqlBoolean for flags. The value order must match the
		// column list inside those fragments, and _episodeID is not written.
		String sql = strings[11] + SqlHelper.longToString(_diskID)
						+ strings[34] + SqlHelper.longToString(_episodeNumber)
						+ strings[29] + SqlHelper.quoteForSql(_title)
						+ strings[29] + SqlHelper.longToString(actor1)
						+ strings[29] + SqlHelper.longToString(actor2)
						+ strings[29] + SqlHelper.longToString(actor3)
						+ strings[29] + SqlHelper.longToString(actor4)
						+ strings[29] + SqlHelper.longToString(actor5)
						+ strings[29] + SqlHelper.longToString(actor6)
						+ strings[29] + SqlHelper.longToString(actor7)
						+ strings[29] + SqlHelper.longToString(actor8)
						+ strings[29] + SqlHelper.longToString(actor9)
						+ strings[29] + SqlHelper.longToString(actor10)
						+ strings[29] + SqlHelper.longToString(producer)
						+ strings[29] + SqlHelper.longToString(director)
						+ strings[29] + SqlHelper.longToString(writer)
						+ strings[29] + SqlHelper.longToString(screenwriter)
						+ strings[29] + SqlHelper.longToString(photographer)
						+ strings[29] + SqlHelper.longToString(composer)
						+ strings[29] + SqlHelper.longToString(editor)
						+ strings[29] + SqlHelper.longToString(author)
						+ strings[29] + SqlHelper.quoteForSql(_book)
						+ strings[29] + SqlHelper.longToString(artist)
						+ strings[29] + SqlHelper.longToString(conductor)
						+ strings[29] + SqlHelper.longToString(orchestra)
						+ strings[29] + SqlHelper.longToString(soloist)
						+ strings[29] + SqlHelper.quoteForSql(_work)
						+ strings[29] + SqlHelper.quoteForSql(_songwriter)
						+ strings[29] + SqlHelper.longToString(_runningTime)
						+ strings[29] + SqlHelper.longToString(myRating)
						+ strings[29] + SqlHelper.sqlBoolean(_favorite)
						+ strings[29] + SqlHelper.sqlBoolean(_playlist)
						+ strings[29] + SqlHelper.longToString(_playedCount)
						+ strings[29] + SqlHelper.quoteForSql(_myComments)
						+ strings[29] + SqlHelper.quoteForSql(_mediaURL)
						+ strings[29] + SqlHelper.quoteForSql(_user1)
						+ strings[29] + SqlHelper.quoteForSql(_user2)
						+ "";

		// The full SQL text is logged at debug level before it is prepared.
		AppLog.rootLog.debug(strings[9] + sql);

		// The statement is returned without being executed; the caller is left to run it and close
		// it.
		stmt = AppContext.getDatabase().prepareStatement(sql);

		return stmt;
	}

	@Override
	public String toString() {
		StringWriter sw = new StringWriter();

		try {
			CsvWriter w = new CsvWriter(sw, ',');
			// Forced qualifiers make the writer quote every value, empty ones included.
			w.setForceQualifier(true);

			// Values follow the String constructor's parameter order, with running time, flags and
			// play count in their text forms, so each column of the line maps to one of those
			// parameters.
			w.write(getEpisodeNumberStr());
			w.write(_title);

			w.write(_actor1);
			w.write(_actor2);
			w.write(_actor3);
			w.write(_actor4);
			w.write(_actor5);
			w.write(_actor6);
			w.write(_actor7);
			w.write(_actor8);
			w.write(_actor9);
			w.write(_actor10);
			w.write(_producer);
			w.write(_director);
			w.write(_writer);
			w.write(_screenwriter);
			w.write(_photographer);
			w.write(_composer);
			w.write(_editor);
			w.write(_author);
			w.write(_book);
			w.write(_artist);
			w.write(_conductor);
			w.write(_orchestra);
			w.write(_soloist);
			w.write(_work);
			w.write(_songwriter);
			w.write(getRunningTimeStr());
			w.write(_myRating);
			w.write(getFavoriteStr());
			w.write(getPlaylistStr());
			w.write(getPlayedCountStr());
			w.write(_myComments);
			w.write(_mediaURL);
			w.write(_user1);
			w.write(_user2);
			// close flushes the record into the StringWriter. An IOException is only logged, and
			// whatever was written up to that point is returned.
			w.close();
		} catch (IOException e) {
			AppLog.rootLog.debug(e, e);
		}

		return sw.toString();
	}

}
