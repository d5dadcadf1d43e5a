/*
 * Models one album: its catalogue fields plus an ordered Vector of TrackObject entries whose track
 * numbers the editing methods keep equal to position plus one. A new Album starts with 20
 * placeholder tracks, and padTracks later trims the empty ones off the end. load overwrites the
 * fields and rebuilds the track list from a DbSession, one query per track, then recomputes
 * totalTime from the tracks. SQL fragments, column names and log prefixes all come from the shared
 * static strings table, which is built once when the class loads.
 */
package com.cynedor.albums.ui;

import com.cynedor.ui2.AppContext;
import com.cynedor.lookup.Database;
import com.cynedor.lookup.DatabaseObject;
import com.cynedor.util.AppLog;
import com.cynedor.util.Duration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Album extends DatabaseObject {
	
	/*
	 * INSTANCE FIELDS
	 */

	private long albumId;
	private long sourceId;
	private int sequence;
	protected String title;
	private int year;
	private int trackCount;
	private int totalTime;
	private int sortOrder;
	protected String artist;
	protected String composer;

	/**
	 * Holds TrackObject elements; insertTrack and setTrack renumber so index i carries track
	 * number i+1, but removeTrack only renumbers when shift is true.
	 */
	private Vector tracks;

    /*
     *  CONSTRUCTOR
     */

    public Album() {
    	super();
    	// Tracks are created before reset, which leaves the vector alone; sourceId, sequence,
    	// totalTime, artist and composer keep their Java defaults of 0 or null.
    	createTracks();

    	reset();
	}

	private void reset() {

		// -1 is the same value load assigns when the album row cannot be read.
		albumId=-1;
		title="";
		year=-1;
		trackCount=0;
		sortOrder=0;
	}

    /*
     * ACCESSORS
     */

	public void setAlbumId(long i) {
		albumId=i;
	}
	public long getSourceId() {
		return sourceId;
	}
	public void setSourceId(long l) {
		sourceId=l;
	}
	public String getSequenceText() {
		return ""+sequence;
	}
	public void setSequence(int i) {
		sequence=i;
	}
	public String getTitle() {
		// title can be null after load reads a null column, so callers always get a non-null
		// string.
		if(title==null) return "";			// $NON-NLS-1$
		return title;
	}
	public void setTitle(String s) {
		// Stores whatever the inherited setValue returns for s and the 255 argument, not s
		// directly.
		title = super.setValue(s, 255);
	}
	public int getTrackCount() {
		return trackCount;
	}
	public String getTrackCountText() {
		return ""+trackCount;
	}
	public void setTrackCount(int i) {
		trackCount = i;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public String getSortOrderText() {
		return ""+sortOrder;
	}
	public void setSortOrder(int i) {
		sortOrder = i;
	}
	public int getTotalTime() {
		return totalTime;
	}
	public String getTotalTimeText() {
		return ""+totalTime;
	}
	public void setTotalTime(int i) {
		totalTime = i;
	}
	/**
	 * Sums every track's running time through a Duration and caches it in totalTime, e.g. tracks
	 * of 200 and 100 seconds give 300; the local trackCount shadows the field, which is left
	 * untouched.
	 */
	public int computeTotalTime() {

		if(tracks==null) return 0;

		int trackCount=tracks.size();

		if(trackCount==0)return 0;

		Duration albumTime=new Duration();
		for(int t=0;t<trackCount;t+=1) {
			TrackObject track=(TrackObject) tracks.elementAt(t);
			albumTime.addSeconds(track.getRunningTime());
 		}
		totalTime=albumTime.totalSeconds();
		return totalTime;
	}

	public int getYear() {
		return year;
	}
	public String getYearText() {
		return ""+year;
	}
	public void setYear(int i) {
		year = i;
	}
	public String getArtist() {
		return artist;
	}
	public String getComposer() {
		return composer;
	}

	public boolean isAllTracksEmpty() {
		int trackCount=this.trackSize();
		// An album with no tracks counts as all empty.
		if(trackCount==0) return true;

		for(int track=0;track<trackCount;track+=1) {
			if(!this.getTrack(track).isTrackEmpty())return false;
		}
		return true;
	}

	/**
	 * Discards any existing tracks and builds 20 new ones numbered 1 to 20.
	 */
	public void createTracks() {
 		// tracks
		tracks = new Vector();
		for(int t=0;t<20;t+=1) {
			tracks.addElement(new TrackObject(t+1));
		}
	}

	/*
	 * SQL Builders
	 */

	public PreparedStatement buildSaveStatement() throws SQLException {
		Database db=AppContext.getDatabase();
        // Numbers go through longToString and text through quoteForSql, joined by fragments from
        // the strings table; sequence is widened from int.
        String sql=strings[11]+DbSession.longToString(sourceId)
            +strings[4]+DbSession.longToString(sequence)
            +strings[34]+DbSession.quoteForSql(title)
            +strings[34]+DbSession.longToString(year)
            +strings[34]+DbSession.longToString(trackCount)
            +strings[34]+DbSession.longToString(sortOrder)
            +strings[34]+DbSession.longToString(totalTime)
            +strings[34]+DbSession.quoteForSql(artist)
            +strings[34]+DbSession.quoteForSql(composer)+"";
     		AppLog.rootLog.debug(strings[5]+sql);
		return db.prepareStatement(sql);
	}

	/**
	 * Scans backwards for the last non-empty track and drops everything after it; with 25 tracks
	 * and index 6 the last used, indices 7 to 24 go, leaving 7. If all are empty, 20 or fewer are
	 * kept as is, while 30 are cut to 20.
	 */
	public void padTracks() {

		int trackCount=this.trackSize();
		int lastTrackUsed=-1;
		for(int track=trackCount-1;track>=0;track-=1) {
			if(!this.getTrack(track).isTrackEmpty()) {
				lastTrackUsed=track;
				break;
			}
		}

		// keep only 20 tracks by default
		if(lastTrackUsed==-1) {
			if(trackCount<=20) return;
			lastTrackUsed=19;
		}

		// strip trailing tracks; each removal moves the next track into this position
		int track=lastTrackUsed+1;
		// The index is never advanced because each removal pulls the next track down; shift is
		// false since only trailing tracks go.
		while(track<this.trackSize()) {
			this.removeTrack(track,false);
		}

	}

	public int trackSize() {
		return tracks.size();
	}
	public TrackObject getTrack(int t) {
		// Past the end this returns null, while a negative index still reaches elementAt and
		// throws.
		if(t>=tracks.size()) return null;
		return (TrackObject) tracks.elementAt(t);
	}

	public void addNewTrack(int t) {
		this.insertTrack(new TrackObject(),t);
	}

	/**
	 * Positions outside 0 to size are ignored; size itself appends. Inserting at 2 among 5 tracks
	 * renumbers indices 2 to 5 as 3 to 6.
	 */
	public void insertTrack(TrackObject trackObject, int track) {

		int size=tracks.size();

		if(track<0||track>size) return;
		tracks.insertElementAt(trackObject,track);
		size+=1;

		/*
		 * track is now at requested position
		 * renumber the rest
		 */
		for(int t=track;t<size;t+=1) {
			getTrack(t).setTrackNumber(t+1);
		}
	}

	/**
	 * Without shift, later tracks keep their old numbers, so numbers no longer match positions
	 * until something renumbers them.
	 */
	public void removeTrack(int t, boolean shift) {
		int size=tracks.size();

		/*
		 * if requested track is beyond current occupied tracks, then we're done
		 */
		if(t>=size) return;

		tracks.removeElementAt(t);
		size-=1;

		/*
		 * if shifting, renumber tracks after deleted track
		 */
		if(shift) {
			for(int track=t;track<size;track+=1) {
				getTrack(track).setTrackNumber(track+1);
			}
		}
	}

	/**
	 * At or past the end this defers to insertTrack, so only track equal to size appends; with 20
	 * tracks, setTrack at 25 changes nothing.
	 */
	public void setTrack(TrackObject trackObject, int track) {
		int size=tracks.size();
		if(track<0) return;
		/*
		 * insert if requested track will exceed current set
		 */
		if(track>=size) {
			insertTrack(trackObject,track);
		} else {
			/* set the designated track number in new track */
			trackObject.setTrackNumber(track+1);
			tracks.setElementAt(trackObject, track);
		}
	}

	/**
	 * Reads the album row for sourceId and sortBy, falling back to defaults on failure, then
	 * counts this albumId's track rows and fetches each track number in turn.
	 */
	public void load(DbSession dbSess, int sortBy) {

		Statement albumStatement=null;
		String sql=strings[37]+sourceId+strings[41]+strings[8]+strings[44]+sortBy+"";
		try {
			albumStatement=dbSess.createStatement();
			ResultSet recordSet= dbSess.executeQuery(albumStatement,sql);
			recordSet.next();
			albumId=recordSet.getLong(strings[9]);
			year = recordSet.getInt(strings[33]);
			sequence=recordSet.getInt(strings[20]);
			title = recordSet.getString(strings[21]);
			trackCount = recordSet.getInt(strings[32]);
			sortOrder = recordSet.getInt(strings[43]);
			totalTime = recordSet.getInt(strings[2]);
			artist = recordSet.getString(strings[22]);
			composer = recordSet.getString(strings[27]);
			recordSet.close();
		} catch (SQLException e) {
			AppLog.rootLog.debug(e,e);
			albumId=-1;
			year=-1;
			sequence=-1;
			title="";
			trackCount=0;
			sortOrder=0;
			totalTime=0;
			artist="";
			composer="";
		}

		// now create the track rows
		int trackCount=-1;
		// count track rows
		sql= strings[38]+albumId+"";
		try {
			ResultSet recordSet= dbSess.executeQuery(albumStatement,sql);
			recordSet.next();
			trackCount=recordSet.getInt(1);
			recordSet.close();
		} catch (SQLException e) {
			AppLog.rootLog.debug(e,e);
			// On failure the old track list is kept and totalTime is not recomputed.
			return;
		}
		// The count is only an initial capacity; the vector starts empty.
		tracks=new Vector(trackCount);

		for(int track=0;track<trackCount;track+=1) {

			sql=strings[12]+albumId+strings[35]+strings[26]+strings[6]+(track+1)+"";
			try {
				ResultSet recordSet= dbSess.executeQuery(albumStatement,sql);
				// A missing row is skipped, so later tracks shift down in the vector while keeping
				// the number from their query.
				if (recordSet.next()) {
					TrackObject trackObject=new TrackObject(track+1,
							recordSet.getString(strings[10]),
     						recordSet.getLong(strings[13]),
     						recordSet.getLong(strings[24]),
     						recordSet.getLong(strings[36]),
     						recordSet.getLong(strings[31]),
     						recordSet.getLong(strings[23]),
     						recordSet.getString(strings[17]),
     						recordSet.getString(strings[30]),
     						recordSet.getInt(strings[7]),
     						recordSet.getLong(strings[42]),
     						recordSet.getBoolean(strings[39]),
     						recordSet.getBoolean(strings[19]),
     						recordSet.getBoolean(strings[40]),
     						recordSet.getInt(strings[14]),
     						recordSet.getInt(strings[28]),
     						recordSet.getString(strings[25]),
     						recordSet.getString(strings[0]),
     						recordSet.getString(strings[15]),
     						recordSet.getString(strings[1]));
					tracks.addElement(trackObject);
					recordSet.close();
				}
			} catch (SQLException e) {
				AppLog.rootLog.debug(e,e);
				// Returns with only the tracks read so far.
				return;
			}
		}
		try {albumStatement.close();} catch (SQLException e) {AppLog.rootLog.debug(e,e);}
		// Overwrites the totalTime read from the album row with the sum of the loaded tracks.
		computeTotalTime();
	}

    @Override
    public String toString() {
       	return strings[3]+albumId+strings[18]+sourceId+strings[29]+sequence+strings[16]+tracks.size();
    }

    /**
     * Shared by all instances; its indices are referenced throughout the SQL builders, load and
     * toString.
     */
    private static final String[] strings;

    static {
    	// strings are stored encoded and unpacked at class load
    	String[] decoded = new String[45];
    	int count = 0;
    	String packed = "";
    	int key = 11;
    	int length = 13;
    	int pos = 0;
    	boolean lastPart = false;
    	// Each pass cuts a chunk of length characters at pos and XORs each character with key
    	// combined with a mask that cycles through seven values by position in the chunk; the
    	// character after a chunk gives the next chunk's length.
    	while (true) {
    		char[] chars = packed.substring(pos, pos + length).toCharArray();
    		int index = 0;
    		do {
    			int mask;
    			switch (index % 7) {
    			case 0:
    				mask = 32;
    				break;
    			case 1:
    				mask = 7;
    				break;
    			case 2:
    				mask = 31;
    				break;
    			case 3:
    				mask = 100;
    				break;
    			case 4:
    				mask = 108;
    				break;
    			case 5:
    				mask = 75;
    				break;
    			default:
    				mask = 12;
    				break;
    			}
    			chars[index] = (char) (chars[index] ^ (key ^ mask));
    			index++;
    		} while (index < chars.length);
    		decoded[count++] = new String(chars).intern();
    		pos += length;
    		if (pos < packed.length()) {
    			length = packed.charAt(pos);
    			pos++;
    		} else if (!lastPart) {
    			lastPart = true;
    			packed = "";
    			key = 112;
    			length = 16;
    			pos = 0;
    		} else {
    			break;
    		}
    	}
    	strings = decoded;
    }
}
