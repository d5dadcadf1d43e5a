/*
 * Holds one album track as editable values and turns it into a SQL insert statement or a quoted
 * CSV row. Text setters pass each value and its length constant to the inherited setValue. Numeric
 * and boolean setters either take the raw value or parse its text form, falling back to 0 or
 * false. Id overloads fetch the text from a lookup store, and createInsertStmt turns that text
 * back into ids through the same stores. The static block runs once per class load and fills a
 * string table; the column-name constants and the display, parsing and SQL methods read that table
 * by index.
 */
package com.cynedor.albums.ui;

import com.csvreader.CsvWriter;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.lookup.Database;
import com.cynedor.lookup.DatabaseObject;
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
 * The string fields start empty, not null, so the text methods below can call isBlank and build
 * SQL and CSV without null checks.
 */
public class TrackObject extends DatabaseObject
{
	/* field lengths */
	public static final int TITLE_FIELD_LEN = 255;
	public static final int ARTIST_FIELD_LEN = 128;
	public static final int COMPOSER_FIELD_LEN = 128;	
	public static final int CONDUCTOR_FIELD_LEN = 128;
	public static final int ORCHESTRA_FIELD_LEN = 128;
	public static final int SOLOIST_FIELD_LEN = 128;
	public static final int WORK_FIELD_LEN = 255;
	public static final int SONGWRITER_FIELD_LEN = 75;
	public static final int RUN_TIME_FIELD_LEN = 32;	
	public static final int MY_RATING_FIELD_LEN = 32;
	public static final int FAV_FIELD_LEN = 5;
	public static final int PLAYLIST_FIELD_LEN = 5;
	public static final int BONUS_TRACK_FIELD_LEN = 5;
	public static final int PLAYED_COUNT_FIELD_LEN = 9;
	public static final int BPM_FIELD_LEN = 9;
	public static final int MY_COMMENTS_FIELD_LEN = 255;
	public static final int MEDIA_URL_FIELD_LEN = 255;
	public static final int USER_FIELD_LEN = 255;
	
	/* column names */
	public static final String DISK_ID_SQL_NAME, TRACK_NUMBER_SQL_NAME, TITLE_SQL_NAME,
			 ARTIST_SQL_NAME, COMPOSER_SQL_NAME, CONDUCTOR_SQL_NAME,
			ORCHESTRA_SQL_NAME, SOLOIST_SQL_NAME, WORK_SQL_NAME, SONGWRITER_SQL_NAME,
			RUN_TIME_SQL_NAME, MY_RATING_SQL_NAME, FAV_SQL_NAME, PLAYLIST_SQL_NAME, BONUS_TRACK_SQL_NAME,
			PLAYED_COUNT_SQL_NAME, BPM_SQL_NAME, MY_COMMENTS_SQL_NAME, MEDIA_URL_SQL_NAME,
			USER1_SQL_NAME, USER2_SQL_NAME;

	private boolean _deleted;
	private long _trackID;
	private long _diskID;
	private int _trackNumber;
	protected String _title;
	protected String _artist;
	protected String _composer;
	protected String _conductor;
	protected String _orchestra;
	protected String _soloist;
	private String _work;
	protected String _songwriter;
	protected int _runningTime;
	protected String _myRating;
	protected boolean _favorite;
	protected boolean _playlist;
	protected boolean _bonusTrack;
	protected int _playedCount;
	protected int _bpm;
	protected String _myComments;
	protected String _mediaURL;
	protected String _user1;
	protected String _user2;

	/**
	 * Leaves the track number at -1 from commonConstruction and the disk id at its default of 0.
	 */
	public TrackObject()
	{
		super();
		commonConstruction();
	}

	public TrackObject(int trackNumber)
	{
		super();
		commonConstruction();
		_trackNumber = trackNumber;
	}
	/**
	 * Every value arrives as text, so numbers and flags go through the parsing setters. A null
	 * fav, playlist or bonusTrack argument throws NullPointerException, because those setters call
	 * equalsIgnoreCase on the argument.
	 */
	public TrackObject(int trackNumber, String title, String artist, String composer, String conductor,
                       String orchestra, String soloist, String work, String songwriter, String runningTime,
                       String myRating, String fav, String playlist, String bonusTrack, String playedCount,
                       String bpm, String myComments, String mediaURL, String user1, String user2)
	{
		super();
		commonConstruction();
		setTrackNumber(trackNumber);
		setTitle(title);
		setArtist(artist);
		setComposer(composer);
		setConductor(conductor);
		setOrchestra(orchestra);
		setSoloist(soloist);
		setWork(work);
		setSongwriter(songwriter);
		setRunningTime(runningTime);
		setMyRating(myRating);
		setFavorite(fav);
		setPlaylist(playlist);
		setBonusTrack(bonusTrack);
		setPlayedCount(playedCount);
		setBPM(bpm);
		setMyComments(myComments);
		setMediaURL(mediaURL);
		setUser1(user1);
		setUser2(user2);
	}
	/**
	 * Each long is an id. The matching setter loads the display text from
	 * ReaderDatabase.getEntryStore(), or from lookup 16 for the rating.
	 */
	public TrackObject(int trackNumber, String title, long artist, long composer,
		long conductor, long orchestra, long soloist, String work,
        String songwriter, int runningTime, long myRating, boolean favorite,
	    boolean playlist, boolean bonusTrack, int playedCount, int bpm, String myComments,
        String mediaURL, String user1, String user2)
	{
		super();
		commonConstruction();
		setTrackNumber(trackNumber);
		setTitle(title);
		setArtist(artist);
		setComposer(composer);
		setConductor(conductor);
		setOrchestra(orchestra);
		setSoloist(soloist);
		setWork(work);
		setSongwriter(songwriter);
		setRunningTime(runningTime);
		setMyRating(myRating);
		setFavorite(favorite);
		setPlaylist(playlist);
		setBonusTrack(bonusTrack);
		setPlayedCount(playedCount);
		setBPM(bpm);
		setMyComments(myComments);
		setMediaURL(mediaURL);
		setUser1(user1);
		setUser2(user2);
	}

	/**
	 * Called first by every constructor so that later setter calls overwrite these defaults. The
	 * track number -1 stays in place unless a constructor or setTrackNumber replaces it.
	 */
	private void commonConstruction()
	{
		_deleted = false;
		_trackNumber = -1;
		_title = "";
		_artist = "";
		_composer = "";
		_conductor = "";
		_orchestra = "";
		_soloist = "";
		_work = "";
		_songwriter = "";
		_runningTime = 0;
		_myRating = "";
		_favorite = false;
		_playlist = false;
		_bonusTrack = false;
		_playedCount = 0;
		_bpm = 0;
		_myComments = "";
		_mediaURL = "";
		_user1 = "";
		_user2 = "";

	}
	public long getDiskID()
			{ return _diskID; }
	public String getDiskIDStr()
			{ return "" + _diskID; }
	public void setDiskID(long diskID)
			{ _diskID = diskID; }
	public int getTrackNumber()
			{ return _trackNumber; }
	public String getTrackNumberStr()
			{ return "" + _trackNumber; }
	public void setTrackNumber(int trackNumber)
			{ _trackNumber = trackNumber; }
	public String getTitle()
			{ return _title; }
	public void setTitle(String title)
			{ _title = super.setValue(title, TITLE_FIELD_LEN); }
	public String getArtist()
			{ return _artist; }
	public void setArtist(String artist)
			{ _artist = super.setValue(artist, ARTIST_FIELD_LEN); }
	/**
	 * The same entry store is used by createInsertStmt to turn the text back into an id, so the
	 * two directions stay paired.
	 */
	public void setArtist(long artistID)
			{ _artist = super.setValue(artistID, ReaderDatabase.getEntryStore()); }
	public String getComposer()
			{ return _composer; }
	public void setComposer(String composer)
			{ _composer = super.setValue(composer, COMPOSER_FIELD_LEN); }
	public void setComposer(long composerID)
			{ _composer = super.setValue(composerID, ReaderDatabase.getEntryStore()); }
	public String getConductor()
			{ return _conductor; }
	public void setConductor(String conductor)
			{ _conductor = super.setValue(conductor, CONDUCTOR_FIELD_LEN); }
	public void setConductor(long conductorID)
			{ _conductor = super.setValue(conductorID, ReaderDatabase.getEntryStore()); }
	public String getOrchestra()
			{ return _orchestra; }
	public void setOrchestra(String orchestra)
			{ _orchestra = super.setValue(orchestra, ORCHESTRA_FIELD_LEN); }
	public void setOrchestra(long orchestraID)
			{ _orchestra = super.setValue(orchestraID, ReaderDatabase.getEntryStore()); }
	public String getSoloist()
			{ return _soloist; }
	public void setSoloist(String soloist)
			{ _soloist = super.setValue(soloist, SOLOIST_FIELD_LEN); }
	public void setSoloist(long soloistID)
			{ _soloist = super.setValue(soloistID, ReaderDatabase.getEntryStore()); }
	public String getWork()
			{ return _work; }
	public void setWork(String work)
			{ _work = super.setValue(work, WORK_FIELD_LEN); }
	public String getSongwriter()
			{ return _songwriter; }
	public void setSongwriter(String songwriter)
			{ _songwriter = super.setValue(songwriter, SONGWRITER_FIELD_LEN); }
	public int getRunningTime()
			{ return _runningTime; }
	/**
	 * Zero returns table entry 11 instead of a time. Otherwise the minutes and seconds are found
	 * by integer division and remainder; for 185 seconds that gives "3" and "5".
	 */
	public String getRunningTimeStr()
	{
		if ( _runningTime == 0 ) return strings[11];
		String minutes = "" + (_runningTime/60);
		String seconds = "" + (_runningTime%60);
		if ( seconds.length() == 1 ) seconds = "" + seconds;
		return "" + minutes + "" + seconds;
	}
	public void setRunningTime(int runningTime)
			{ _runningTime = runningTime; }
	public void setRunningTime(String runningTime)
	{
		// Resetting first means a blank argument, an early return or a failed parse all leave 0.
		_runningTime = 0;
		try
		{
			if ( StringUtil.isBlank(runningTime) ) return;
			int pos = runningTime.indexOf("");
			if ( pos != -1 )
			{
				// The text before the found position is the minutes and the text after it is the
				// seconds; for example, parts 3 and 05 give 3*60+5 = 185.
				String str = runningTime.substring(0, pos).trim();
				if ( StringUtil.isBlank(str) ) str = "";
				String seconds = runningTime.substring(pos+1).trim();
				if ( StringUtil.isBlank(seconds) ) seconds = "";
				_runningTime = (Integer.parseInt(str) * 60) + Integer.parseInt(seconds);
			}
			else
			{
				_runningTime = Integer.parseInt(runningTime);
			}
		}
		catch( NumberFormatException nfe )
		{
			AppLog.rootLog.debug(strings[19] + runningTime, nfe);
			_runningTime = 0;
		}
	}
	public String getMyRating()
			{ return _myRating; }
	public void setMyRating(String myRating)
			{ _myRating = super.setValue(myRating, MY_RATING_FIELD_LEN); }
	/**
	 * Resolves the id through lookup 16 of the application database. createInsertStmt converts the
	 * stored text back to an id through the same lookup.
	 */
	public void setMyRating(long myRatingID)
			{ _myRating = super.setValue(myRatingID, AppContext.getDatabase().getLookup(16)); }
	public boolean getFavorite()
			{ return _favorite; }
	/**
	 * When false this returns table entry 4, while getPlaylistStr and getBonusTrackStr return
	 * entry 2.
	 */
	public String getFavoriteStr()
	{
		if ( _favorite ) return strings[22];
		else return strings[4];
	}
	public void setFavorite(boolean favorite)
			{ _favorite = favorite; }
	public void setFavorite(String favorite)
	{
		// Only a case-insensitive match with entry 22, the same text getFavoriteStr returns for
		// true, sets the flag. Any other text clears it.
		_favorite = favorite.equalsIgnoreCase(strings[22]);
	}
	public boolean getPlaylist()
			{ return _playlist; }
	public String getPlaylistStr()
	{
		if ( _playlist ) return strings[22];
		else return strings[2];
	}
	public void setPlaylist(boolean playlist)
			{ _playlist = playlist; }
	public void setPlaylist(String playlist)
	{
		_playlist = playlist.equalsIgnoreCase(strings[22]);
	}
	public boolean getBonusTrack()
			{ return _bonusTrack; }
	public String getBonusTrackStr()
	{
		if ( _bonusTrack ) return strings[22];
		else return strings[2];
	}
	public void setBonusTrack(boolean bonusTrack)
			{ _bonusTrack = bonusTrack; }
	public void setBonusTrack(String bonusTrack)
	{
		// Compares against entry 26, not the entry 22 that getBonusTrackStr returns for true.
		_bonusTrack = bonusTrack.equalsIgnoreCase(strings[26]);
	}
	public int getPlayedCount()
			{ return _playedCount; }
	public String getPlayedCountStr()
			{ return "" + _playedCount; }
	public void setPlayedCount(int playedCount)
			{ _playedCount = playedCount; }
	/**
	 * Integer.parseInt rejects null and non-numeric text with NumberFormatException, so either one
	 * stores 0.
	 */
	public void setPlayedCount(String playedCount)
	{
		try
		{
			_playedCount = Integer.parseInt(playedCount);
		}
		catch( NumberFormatException nfe )
		{
			AppLog.rootLog.debug(nfe, nfe);
			_playedCount = 0;
		}
	}
	public int getBPM()
			{ return _bpm; }
	public String getBPMStr()
			{ return "" + _bpm; }
	public void setBPM(int bpm)
			{ _bpm = bpm; }
	/**
	 * Follows the same rule as setPlayedCount: unparsable or null text is logged and becomes 0.
	 */
	public void setBPM(String bpm)
	{
		try
		{
			_bpm = Integer.parseInt(bpm);
		}
		catch( NumberFormatException nfe )
		{
			AppLog.rootLog.debug(nfe, nfe);
			_bpm = 0;
		}
	}
	public String getMyComments()
			{ return _myComments; }
	public void setMyComments(String myComments)
			{ _myComments = super.setValue(myComments, MY_COMMENTS_FIELD_LEN); }
	/**
	 * Returns null for a blank value. If the upper-cased text starts with entry 25, the value is
	 * parsed directly as a URL, and a malformed one also gives null. Any other text is treated as
	 * a local file path and converted through BrowserLauncher.
	 */
	public URL getMediaURL()
	{
		if ( StringUtil.isBlank(_mediaURL) ) return null;
		if ( _mediaURL.toUpperCase().startsWith(strings[25]) )
		{
			try
			{
				return new URL(_mediaURL);
			}
			catch( MalformedURLException mue )
			{
				return null;
			}
		}
		return BrowserLauncher.toUrl(new File(_mediaURL));
	}
	public String getMediaURLStr()
			{ return _mediaURL; }
	public void setMediaURL(String mediaURL)
			{ _mediaURL = super.setValue(mediaURL, MEDIA_URL_FIELD_LEN); }
	public String getUser1()
			{ return _user1; }
	public void setUser1(String user1)
			{ _user1 = super.setValue(user1, USER_FIELD_LEN); }
	public String getUser2()
			{ return _user2; }
	public void setUser2(String user2)
			{ _user2 = super.setValue(user2, USER_FIELD_LEN); }
	public void flagAsDeleted()
		{ _deleted = true; }
	public boolean isTrackDeleted()
		{ return _deleted; }
	/**
	 * A track counts as empty by its title alone; the other fields are not checked.
	 */
	public boolean isTrackEmpty()
		{ return StringUtil.isBlank(_title); }
	/**
	 * The SQL is built as text with the values spliced in, then handed to the database to prepare.
	 * The caller receives the statement and must execute and close it.
	 */
	public PreparedStatement createInsertStmt()
		throws SQLException
	{
		// Each name field is passed to getOrCreateId, and the insert stores the returned ids, not
		// the text. This mirrors the long setter overloads.
		long artistID = ReaderDatabase.getEntryStore().getOrCreateId(_artist);
		long composerID = ReaderDatabase.getEntryStore().getOrCreateId(_composer);
		long conductorID = ReaderDatabase.getEntryStore().getOrCreateId(_conductor);
		long orchestraID = ReaderDatabase.getEntryStore().getOrCreateId(_orchestra);
		long soloistID = ReaderDatabase.getEntryStore().getOrCreateId(_soloist);
		// Despite its name, mediaID holds the rating id from lookup 16. It is written in the
		// column position after the running time.
		long mediaID = AppContext.getDatabase().getLookup(16).getOrCreateId(_myRating);
		Database database = AppContext.getDatabase();

		// The disk id and track number come first, followed by the fields in declaration order.
		// Strings go through quoteForSql, flags through sqlBoolean and numbers through
		// longToString. The _deleted and _trackID fields are not written.
		String sql = strings[14] +
			DbSession.longToString(_diskID) + strings[0] +
			DbSession.longToString(_trackNumber) + strings[12] +
			DbSession.quoteForSql(_title) + strings[12] +
			DbSession.longToString(artistID) + strings[12] +
			DbSession.longToString(composerID) + strings[12] +
			DbSession.longToString(conductorID) + strings[12] +
			DbSession.longToString(orchestraID) + strings[12] +
			DbSession.longToString(soloistID) + strings[12] +
			DbSession.quoteForSql(_work) + strings[12] +
			DbSession.quoteForSql(_songwriter) + strings[12] +
			DbSession.longToString(_runningTime) + strings[12] +
			DbSession.longToString(mediaID) + strings[12] +
			DbSession.sqlBoolean(_favorite) + strings[12] +
			DbSession.sqlBoolean(_playlist) + strings[12] +
			DbSession.sqlBoolean(_bonusTrack) + strings[12] +
			DbSession.longToString(_playedCount) + strings[12] +
			DbSession.longToString(_bpm) + strings[12] +
			DbSession.quoteForSql(_myComments) + strings[12] +
			DbSession.quoteForSql(_mediaURL) + strings[12] +
			DbSession.quoteForSql(_user1) + strings[12] +
			DbSession.quoteForSql(_user2)
			+ "";
		AppLog.rootLog.debug(strings[18] + sql);
		return database.prepareStatement(sql);
	}

	/**
	 * Writes 19 fields in a fixed order: the title through user2, without the disk id or track
	 * number. Derived fields use the same Str getters as the display, so a zero running time
	 * appears as entry 11.
	 */
	public String toString()
	{
		StringWriter output = new StringWriter();

		try
		{
			CsvWriter csv = new CsvWriter(output, ',');
			// Forces quotes around every field, so even empty or numeric fields come out quoted.
			csv.setForceQualifier(true);

			csv.write(_title);
			csv.write(_artist);
			csv.write(_composer);
			csv.write(_conductor);
			csv.write(_orchestra);
			csv.write(_soloist);
			csv.write(_work);
			csv.write(_songwriter);
			csv.write(getRunningTimeStr());
			csv.write(_myRating);
			csv.write(getFavoriteStr());
			csv.write(getPlaylistStr());
			csv.write(getBonusTrackStr());
			csv.write(getPlayedCountStr());
			csv.write(getBPMStr());
			csv.write(_myComments);
			csv.write(_mediaURL);
			csv.write(_user1);
			csv.write(_user2);

			csv.close();
		}
		catch( IOException ioe )
		{
			AppLog.rootLog.debug(ioe, ioe);
		}
		return output.toString();
	}

	/**
	 * Filled only by the static block below. The constants and methods above use fixed indexes, so
	 * its entries must not be reordered.
	 */
	private static final String[] strings;

	/**
	 * The first decodeBlock call fills slots from 0 and returns the next free slot. The second
	 * call continues from that slot, so the two blocks must run in this order. The final constants
	 * can be assigned only after the table is complete.
	 */
	static
	{
		String[] decoded = new String[32];
		int count = decodeBlock("", 2, 14, decoded, 0);
		decodeBlock("", 13, 61, decoded, count);
		strings = decoded;
		DISK_ID_SQL_NAME = strings[3];
		TRACK_NUMBER_SQL_NAME = strings[17];
		TITLE_SQL_NAME = strings[1];
		ARTIST_SQL_NAME = strings[20];
		COMPOSER_SQL_NAME = strings[27];
		CONDUCTOR_SQL_NAME = strings[30];
		ORCHESTRA_SQL_NAME = strings[5];
		SOLOIST_SQL_NAME = strings[23];
		WORK_SQL_NAME = strings[8];
		SONGWRITER_SQL_NAME = strings[9];
		RUN_TIME_SQL_NAME = strings[29];
		MY_RATING_SQL_NAME = strings[31];
		FAV_SQL_NAME = strings[16];
		PLAYLIST_SQL_NAME = strings[28];
		BONUS_TRACK_SQL_NAME = strings[6];
		PLAYED_COUNT_SQL_NAME = strings[10];
		BPM_SQL_NAME = strings[13];
		MY_COMMENTS_SQL_NAME = strings[15];
		MEDIA_URL_SQL_NAME = strings[7];
		USER1_SQL_NAME = strings[21];
		USER2_SQL_NAME = strings[24];
	}

	// Splits the data into segments, each preceded by its length character (the first length is
	// passed in), unmasks every segment with the key and a 7-step cycle and stores it in target.
	private static int decodeBlock(String data, int firstLength, int key, String[] target, int count)
	{
		int pos = 0;
		int length = firstLength;
		while ( true )
		{
			// The do-while loop touches chars[0] before checking the length, so each segment must
			// hold at least one character.
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int index = 0;
			do
			{
				// The key is combined with a mask that repeats every seven characters. For
				// example, the character at index 8 uses mask(1).
				chars[index] = (char) (chars[index] ^ (key ^ mask(index % 7)));
				index++;
			}
			while ( index < chars.length );
			// Interning makes equal strings share one instance.
			target[count++] = new String(chars).intern();
			pos += length;
			if ( pos >= data.length() ) return count;
			// The character right after a segment gives the next segment's length as its numeric
			// value. The loop stops once the position reaches the end of the data.
			length = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Because callers pass index % 7, step is always between 0 and 6, so the default case serves
	 * step 6.
	 */
	private static int mask(int step)
	{
		switch ( step )
		{
			case 0: return 80;
			case 1: return 47;
			case 2: return 99;
			case 3: return 81;
			case 4: return 102;
			case 5: return 41;
			default: return 95;
		}
	}
}
