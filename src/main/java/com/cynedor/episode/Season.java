/*
 * Models one season of a show, with its stored fields and an ordered Vector of EpisodeObject
 * entries whose episode numbers track their 1-based positions. The insert, remove and set methods
 * keep that numbering, and trimEmptyEpisodes drops empty entries at the tail. load reads the
 * season row, the episode count and then each episode through one shared Statement, and afterwards
 * recomputes runningTime from the episodes. prepareSave builds an SQL string from values formatted
 * by SqlHelper and hands it to the database from AppContext. Every SQL fragment and column name
 * comes from the static labels table, which is filled when the class loads.
 */
package com.cynedor.episode;

import com.cynedor.lookup.Database;
import com.cynedor.lookup.DatabaseObject;
import com.cynedor.ui2.AppContext;
import com.cynedor.util.AppLog;
import com.cynedor.util.Duration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * A Season holds the fields of one season and its episode objects.
 */
public class Season extends DatabaseObject {

	private long seasonId;

	private long showId;

	private int number;

	protected String title;

	private int index;

	private int discNumber;

	private int runningTime;

	private int year;

	protected String summary;

	protected String notes;

	/**
	 * Holds EpisodeObject elements, cast on every read; element j is expected to carry episode
	 * number j + 1.
	 */
	private Vector episodes;

	public Season() {
		super();
		// The episode list is built before resetFields, so a new Season starts with the default
		// episodes while showId and number keep their Java default of 0.
		initEpisodes();
		resetFields();
	}

	private void resetFields() {
		seasonId = -1;
		year = -1;
		index = 0;
		discNumber = 0;
		runningTime = 0;
	}

	public void setSeasonId( long seasonId ) {
		this.seasonId = seasonId;
	}

	public long getShowId() {
		return showId;
	}

	public void setShowId( long showId ) {
		this.showId = showId;
	}

	public String getNumberText() {
		return "" + number;
	}

	public void setNumber( int number ) {
		this.number = number;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle( String title ) {
		this.title = setValue( title, 255 );
	}

	public int getIndex() {
		return index;
	}

	public String getIndexText() {
		return "" + index;
	}

	public void setIndex( int index ) {
		this.index = index;
	}

	public int getDiscNumber() {
		return discNumber;
	}

	public String getDiscNumberText() {
		return "" + discNumber;
	}

	public void setDiscNumber( int discNumber ) {
		this.discNumber = discNumber;
	}

	public int getRunningTime2() {
		return runningTime;
	}

	public String getRunningTimeText() {
		return "" + runningTime;
	}

	public void setRunningTime( int runningTime ) {
		this.runningTime = runningTime;
	}

	// sums the running times of all episodes and stores the total
	public int computeRunningTime() {
		// When SqlHelper.getState() returns nonzero, only the first episode is added before the
		// loop stops.
		int i = SqlHelper.getState();
		// Returns 0 without touching runningTime when there are no episodes, so a value set
		// earlier is kept.
		if ( episodes == null ) return 0;
		int count = episodes.size();
		if ( count == 0 ) return 0;
		Duration time = new Duration();
		for ( int j = 0; j < count; j++ ) {
			time.addSeconds( ((EpisodeObject) episodes.elementAt( j )).getRunningTime() );
			if ( i != 0 ) break;
		}
		// For example, episodes reporting 1200 and 1500 give a total of 2700, which replaces any
		// value set through setRunningTime or read by load.
		runningTime = time.totalSeconds();
		return runningTime;
	}

	public int getYear() {
		return year;
	}

	public String getYearText() {
		return "" + year;
	}

	public void setYear( int year ) {
		this.year = year;
	}

	public String getSummary() {
		return summary;
	}

	public String getNotes() {
		return notes;
	}

	public boolean allEpisodesEmpty() {
		int count = getEpisodeCount();
		int i = SqlHelper.getState();
		// A season with no episodes counts as empty.
		if ( count == 0 ) return true;
		for ( int j = 0; j < count; j++ ) {
			if ( !getEpisode( j ).isEpisodeEmpty() ) return false;
			if ( i != 0 ) break;
		}
		return true;
	}

	public void initEpisodes() {
		this.episodes = new Vector();
		int i = SqlHelper.initialFlag();
		// Adds episodes numbered 1 to 5, but stops after the first when SqlHelper.initialFlag()
		// returns 0.
		for ( int j = 0; j < 5; j++ ) {
			this.episodes.addElement( new EpisodeObject( j + 1 ) );
			if ( 0 == i ) break;
		}
	}

	/**
	 * Prepares the content of this object for deferred execution.
	 */
	public PreparedStatement prepareSave() throws SQLException {
		Database db = AppContext.getDatabase();
		// seasonId is not part of this statement; only the show id and the season's own values are
		// concatenated, with the text fields passed through quoteForSql.
		String query = labels[14]
				+ SqlHelper.longToString( showId ) + labels[33]
				+ SqlHelper.intToString( number ) + labels[40]
				+ SqlHelper.quoteForSql( title ) + labels[40]
				+ SqlHelper.intToString( year ) + labels[40]
				+ SqlHelper.intToString( index ) + labels[40]
				+ SqlHelper.intToString( discNumber ) + labels[40]
				+ SqlHelper.intToString( runningTime ) + labels[40]
				+ SqlHelper.quoteForSql( summary ) + labels[40]
				+ SqlHelper.quoteForSql( notes );
		AppLog.rootLog.debug( labels[37] + query );
		return db.prepareStatement( query );
	}

	public void trimEmptyEpisodes() {
		int firstEmptyGunIndex = -1;
		int count = getEpisodeCount();
		int i = SqlHelper.getState();
		// Scans from the end so that, with state 0, firstEmptyGunIndex ends as the highest index
		// holding a non-empty episode.
		for ( int j = count - 1; j >= 0; j-- ) {
			if ( !getEpisode( j ).isEpisodeEmpty() ) {
				firstEmptyGunIndex = j;
				if ( 0 == i ) break;
			}
			if ( i != 0 ) break;
		}
		if ( firstEmptyGunIndex == -1 ) {
			// no episode has content - keep the first 5
			if ( count <= 5 ) return;
			// For example, eight episodes that are all empty keep indices 0 to 4 and lose 5 to 7.
			firstEmptyGunIndex = 4;
		}
		// remove all episodes after the highest non-empty index, no need to renumber
		for ( int j = firstEmptyGunIndex + 1; j < getEpisodeCount(); ) {
			removeEpisodeAt( j, false );
			if ( i != 0 ) break;
		}
	}

	public int getEpisodeCount() {
		return episodes.size();
	}

	public EpisodeObject getEpisode( int index ) {
		// An index past the end gives null, but a negative index reaches Vector.elementAt and
		// throws.
		if ( index >= episodes.size() ) return null;
		return (EpisodeObject) episodes.elementAt( index );
	}

	public void insertEpisode( int index ) {
		insertEpisodeAt( new EpisodeObject(), index );
	}

	public void insertEpisodeAt( EpisodeObject episode, int index ) {
		int i = episodes.size();
		int j = SqlHelper.getState();
		// Valid positions run from 0 to size inclusive; inserting at size appends.
		if ( index < 0 ) return;
		if ( index > i ) return;
		episodes.insertElementAt( episode, index );
		i++;
		// For example, inserting at 1 into three episodes gives four, and positions 1 to 3 are
		// renumbered 2 to 4.
		for ( int j1 = index; j1 < i; j1++ ) {
			((EpisodeObject) episodes.elementAt( j1 )).setEpisodeNumber( j1 + 1 );
			if ( j != 0 ) break;
		}
	}

	public void removeEpisodeAt( int index, boolean renumber ) {
		int j = SqlHelper.getState();
		int i = episodes.size();
		if ( index >= i ) return;
		episodes.removeElementAt( index );
		i--;
		// With renumber false the remaining episodes keep their old numbers, leaving gaps, which
		// trimEmptyEpisodes relies on when removing only from the tail.
		if ( !renumber ) return;
		for ( int j1 = index; j1 < i; j1++ ) {
			((EpisodeObject) episodes.elementAt( j1 )).setEpisodeNumber( j1 + 1 );
			if ( 0 != j ) break;
		}
	}

	public void setEpisode( EpisodeObject episode, int index ) {
		int i = episodes.size();
		if ( index < 0 ) return;
		// Indexes past the end go to insertEpisodeAt, which ignores any index above size, so only
		// index == size appends.
		if ( index >= i ) {
			insertEpisodeAt( episode, index );
			return;
		}
		episode.setEpisodeNumber( index + 1 );
		episodes.setElementAt( episode, index );
	}

	public void load( SqlHelper sqlHelper, int number ) {
		int i = SqlHelper.initialFlag();
		Statement s = null;
		// 1. load the season fields
		String query = labels[41] + showId + labels[28] + labels[30] + labels[45] + number;
		try {
			s = sqlHelper.createStatement();
			ResultSet resultSet = sqlHelper.executeQuery( s, query );
			// The first row is taken without checking next(), so a missing season row fails on the
			// getters and falls into the reset branch below.
			resultSet.next();
			seasonId = resultSet.getLong( labels[35] );
			year = resultSet.getInt( labels[49] );
			this.number = resultSet.getInt( labels[25] );
			title = resultSet.getString( labels[19] );
			this.index = resultSet.getInt( labels[43] );
			discNumber = resultSet.getInt( labels[36] );
			runningTime = resultSet.getInt( labels[34] );
			summary = resultSet.getString( labels[16] );
			notes = resultSet.getString( labels[10] );
			resultSet.close();
		} catch ( SQLException sqle ) {
			AppLog.rootLog.debug( sqle, sqle );
			// On failure every field is reset, which makes the count query below use seasonId -1.
			seasonId = -1;
			year = -1;
			this.number = -1;
			title = "";
			this.index = 0;
			discNumber = 0;
			runningTime = 0;
			summary = "";
			notes = "";
		}
		int j = -1;
		// 2. get total episode objects
		query = labels[57] + seasonId;
		try {
			ResultSet rset = sqlHelper.executeQuery( s, query );
			rset.next();
			// The count from column 1 sizes the new Vector and bounds the per-episode loop.
			j = rset.getInt( 1 );
			rset.close();
		} catch ( SQLException sqle ) {
			AppLog.rootLog.debug( sqle, sqle );
			return;
		}
		// Replacing the Vector drops any episodes held before this load.
		episodes = new Vector( j );
		// 3. set episode objects
		for ( int k = 0; k < j; k++ ) {
			// Each episode is looked up by season id and its number k + 1, so numbers are expected
			// to run 1 to count without gaps.
			query = labels[32]
					+ seasonId
					+ labels[38] + labels[29]
					+ labels[54]
					+ ( k + 1 );
			try {
				ResultSet rset = sqlHelper.executeQuery( s, query );
				// A missing row is skipped, leaving fewer episodes than the count.
				if ( rset.next() ) {
					EpisodeObject episode =
							new EpisodeObject( rset.getLong( labels[17] ), rset.getLong( labels[56] ),
											   rset.getInt( labels[61] ),
											   rset.getString( labels[39] ),
											   rset.getLong( labels[52] ),
											   rset.getLong( labels[3] ),
											   rset.getLong( labels[62] ),
											   rset.getLong( labels[58] ),
											   rset.getLong( labels[51] ),
											   rset.getLong( labels[15] ),
											   rset.getLong( labels[31] ),
											   rset.getLong( labels[2] ),
											   rset.getLong( labels[18] ),
											   rset.getLong( labels[26] ),
											   rset.getLong( labels[23] ),
											   rset.getLong( labels[7] ),
											   rset.getLong( labels[21] ),
											   rset.getLong( labels[46] ),
											   rset.getLong( labels[8] ),
											   rset.getLong( labels[27] ),
											   rset.getLong( labels[55] ),
											   rset.getLong( labels[42] ),
											   rset.getString( labels[24] ),
											   rset.getLong( labels[44] ),
											   rset.getLong( labels[48] ),
											   rset.getLong( labels[0] ),
											   rset.getLong( labels[63] ),
											   rset.getString( labels[11] ),
											   rset.getString( labels[22] ),
											   rset.getInt( labels[4] ),
											   rset.getLong( labels[59] ),
											   rset.getBoolean( labels[20] ),
											   rset.getBoolean( labels[12] ),
											   rset.getInt( labels[47] ),
											   rset.getString( labels[5] ),
											   rset.getString( labels[6] ),
											   rset.getString( labels[9] ),
											   rset.getString( labels[1] ) );
					episodes.addElement( episode );
					rset.close();
				}
			} catch ( SQLException sqle ) {
				AppLog.rootLog.debug( sqle, sqle );
				return;
			}
			// When SqlHelper.initialFlag() returns 0, only the first episode is loaded.
			if ( 0 == i ) break;
		}
		try {
			s.close();
		} catch ( SQLException sqle ) {
			AppLog.rootLog.debug( sqle, sqle );
		}
		// Overrides the runningTime read from the season row with the sum over the loaded
		// episodes.
		computeRunningTime();
	}

	@Override
	public String toString() {
		return labels[60] + seasonId + labels[50] + showId + labels[53]
				+ number + labels[13] + episodes.size();
	}

	private static final String[] labels;

	// decodes the label table from the encoded blocks
	static {
		// Sized for 64 entries, covering the highest index 63 read in load.
		String[] temp = new String[64];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 12;
		int position = -1;
		outer:
		while ( true ) {
			int key = 27;
			position++;
			String chunk = encoded.substring( position, position + chunkLength );
			int mode = -1;
			while ( true ) {
				char[] chars = chunk.toCharArray();
				int j = 0;
				do {
					int mask;
					switch ( j % 7 ) {
						case 0:
							mask = 10;
							break;
						case 1:
							mask = 122;
							break;
						case 2:
							mask = 2;
							break;
						case 3:
							mask = 53;
							break;
						case 4:
							mask = 53;
							break;
						case 5:
							mask = 71;
							break;
						default:
							mask = 14;
							break;
					}
					chars[j] = (char) ( chars[j] ^ ( key ^ mask ) );
					j++;
				} while ( j < chars.length );
				String label = new String( chars ).intern();
				switch ( mode ) {
					case 0:
						temp[count++] = label;
						if ( ( position += chunkLength ) < encodedLength ) {
							chunkLength = encoded.charAt( position );
							break;
						}
						break outer;
					default:
						temp[count++] = label;
						if ( ( position += chunkLength ) < encodedLength ) {
							chunkLength = encoded.charAt( position );
							continue outer;
						}
						// continue with the second encoded block
						encoded = "";
						encodedLength = encoded.length();
						chunkLength = '\t';
						position = -1;
						break;
				}
				key = 16;
				position++;
				chunk = encoded.substring( position, position + chunkLength );
				mode = 0;
			}
		}
		labels = temp;
	}
}
