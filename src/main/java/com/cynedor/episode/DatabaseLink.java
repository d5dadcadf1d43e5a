package com.cynedor.episode;

import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.SortableName;
import com.cynedor.util.AppLog;
import com.cynedor.util.StringUtil;
import com.cynedor.lookup.DatabaseObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A DatabaseLink holds the values of one link entry and builds the statement that stores it.
 */
public class DatabaseLink extends DatabaseObject {

	private long linkId;

	private long sessionId;

	private String url;

	private String user;

	private int flags;

	/**
	 * Creates an empty link.
	 */
	public DatabaseLink() {
		initialize();
	}

	/**
	 * Creates a new link without a user; the user is derived from the url when the statement is prepared.
	 */
	public DatabaseLink( String url, int flags ) {
		initialize();
		this.url = url;
		this.flags = flags;
	}

	/**
	 * Creates a new link.
	 */
	public DatabaseLink( String url, String user, int flags ) {
		initialize();
		this.url = url;
		this.user = user;
		this.flags = flags;
	}

	/**
	 * Initializes the values for a new link.
	 */
	private void initialize() {
		linkId = -1;
		sessionId = -1;
		flags = 0;
		url = "";
		user = null;
	}

	/**
	 * Sets the id of the link.
	 */
	public void setLinkId( long linkId ) {
		this.linkId = linkId;
	}

	/**
	 * Prepares the content of this object for deferred execution.
	 */
	public PreparedStatement prepare() throws SQLException {
		String url = this.url;
		String user = this.user;
		ReaderDatabase db = AppContext.getDatabase();
		if ( StringUtil.isBlank( user ) ) {
			SortableName sort = new SortableName( url );
			url = sort.getName();
			user = sort.getSortName();
		}
		sessionId = ReaderDatabase.getEntryStore().insertEntryNoUrl( url, user, 10 );
		String query = DatabaseLink.labels[5] + DatabaseLink.labels[6] + SqlHelper.longToString( linkId )
				+ DatabaseLink.labels[1] + SqlHelper.longToString( sessionId ) + DatabaseLink.labels[4]
				+ SqlHelper.intToString( flags );
		AppLog.rootLog.debug( DatabaseLink.labels[3] + query );
		return db.prepareStatement( query );
	}

	/**
	 * Returns a string representation of this object.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append( DatabaseLink.labels[2] ).append( this.linkId ).append( DatabaseLink.labels[0] )
				.append( sessionId ).toString();
	}

	private static final String[] labels;

	// decodes the label table from the encoded blocks
	static {
		String[] temp = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 12;
		int position = -1;
		outer:
		while ( true ) {
			int key = 53;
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
							mask = 45;
							break;
						case 1:
							mask = 40;
							break;
						case 2:
							mask = 44;
							break;
						case 3:
							mask = 88;
							break;
						case 4:
							mask = 80;
							break;
						case 5:
							mask = 6;
							break;
						default:
							mask = 29;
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
						chunkLength = 'N';
						position = -1;
						break;
				}
				key = 23;
				position++;
				chunk = encoded.substring( position, position + chunkLength );
				mode = 0;
			}
		}
		labels = temp;
	}
}
