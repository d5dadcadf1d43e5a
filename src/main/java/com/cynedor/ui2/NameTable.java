/*
 * Keeps a cached, sorted list of name entries read from one database table and changes that table
 * through SQL built from the decoded `sqlText` fragments. `load` stores the `Database`, reads
 * every row into `TitledItem` labels, then rebuilds the index and calls `refresh`. `insertEntry`,
 * `delete` and `addLink` each run one statement through the stored `registry` and then call `load`
 * again, so `load` has to run first. A non-null result from `AppContext.getSettingsArray()`
 * changes how names are split, read and searched.
 */
package com.cynedor.ui2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Vector;

import com.cynedor.lookup.Database;
import com.cynedor.lookup.ListEntry;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

public class NameTable extends DataStore {

	/**
	 * Passes `DataStore` the table name, the 128-character name limit that `insertEntry` enforces,
	 * and a setting looked up by a decoded key.
	 */
	public NameTable() { 
		super(sqlText[3], 
				128, 
				Settings.getInstance().getString(sqlText[10])); 
	}

	// DataStore interface

	@Override
	public void load(Database database) {
		// The other methods reuse this stored `Database`, so they depend on an earlier `load`.
		registry = database;
		String sql = sqlText[22] + this.tableName;
		try {
			Statement statement = registry.createScrollableStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			items = readEntries(registry.executeQuery(statement, sql));
			statement.close();
		} catch (SQLException ex) {
			// On failure `items`, the index and the view keep their previous contents, because
			// `refresh` is skipped.
			AppLog.rootLog.debug(ex, ex);
			return;
		}
		// The index is rebuilt from the new `items` before `refresh`, so the view never uses an
		// index built for an older list.
		itemIndex = buildIndex(items);
		refresh();
	}

	@Override
	public long insert(String name) { return insertEntry(name, null); }

	/**
	 * Returns the key the database generated for the new row, or -1 for a blank name or a failed
	 * insert.
	 */
	public long insertEntry(String name, String officialName) {

		Settings[] useAddressStyle = AppContext.getSettingsArray();
		if (StringUtil.isBlank(name)) return -1;

		// Overlong names are cut and trimmed. For example, a 150-character name keeps its first
		// 128 characters.
		if (name.length() > 128) {
			name = name.substring(0, 128).trim();
			
			AppLog.rootLog.debug(sqlText[16] + 
				this.tableName + sqlText[20] + 128);
		}

		String firstName = "";
		String lastName = "";
		String trimmedName = name.trim();

		int commaIndex = trimmedName.lastIndexOf("");
		if (commaIndex != -1) {
			lastName = trimmedName.substring(0, commaIndex).trim();
			firstName = trimmedName.substring(commaIndex+1).trim();
		}
		if (commaIndex == -1 || useAddressStyle != null) {

			// try to split the name; look for the last space

			int spaceIndex = trimmedName.lastIndexOf(" ");
			// Splits at the last space. For example, "Ann Marie Lee" gives a first name of "Ann
			// Marie" and a last name of "Lee". With a non-null settings array, the first name
			// becomes the whole string.
			if (spaceIndex != -1) {
				firstName = trimmedName.substring(0, spaceIndex).trim();
				lastName = trimmedName.substring(spaceIndex+1).trim();
				if (useAddressStyle != null) {
					firstName = trimmedName;
				}
			} else {
				firstName = trimmedName;
			}
		}

		try {

			// The values pass through `quoteForSql`; all other parts come from `sqlText`.
			String sql = sqlText[0] + 
				this.tableName + sqlText[23] + sqlText[24] + 
				"" + sqlText[1] + "" + sqlText[4] + sqlText[18] + 
					Database.quoteForSql(firstName) +
				"" + Database.quoteForSql(lastName) + 
				"" + Database.quoteForSql(officialName) + 
				"";
				
			Statement statement = registry.createStatement();
			registry.executeUpdate2(statement, sql);
			// The generated key is read from this statement before `load` replaces `items`.
			long authorId = registry.getGeneratedKey(statement);
			load(registry);
			return authorId;

		} catch (SQLException ex) { AppLog.rootLog.debug(ex, ex); }
		return -1;
	}

	@Override
	public long getOrCreateId(String labelToFind) {

		// An existing entry with a matching label gives its id; otherwise `insert` adds a row and
		// returns the new key.
		if (StringUtil.isBlank(labelToFind)) return -1;
		ListEntry listItem = findItem(labelToFind, items);
		if (listItem != null) return listItem.getItemId();
		else return insert(labelToFind);
	}

	@Override
	public boolean delete(ListEntry item) {
		if (item == null) return false;

		try {
			String sql = sqlText[11] + this.tableName + sqlText[25] + 
				sqlText[12] + sqlText[7] +
				Database.longToString(item.getItemId()) + "";
			Statement statement = registry.createStatement();
			registry.executeUpdate2(statement, sql);
			// Reloading keeps `items` and the index in step with the table after the delete.
			load(registry);
			return true;
		} catch (SQLException ex) { 
			AppLog.rootLog.debug(ex, ex); 
		}
		return false;
	}

	@Override
	public boolean addLink(long authorId, String entryName) {

		if (authorId == -1) return false;
		if (StringUtil.isBlank(entryName)) return false;

		try {
			Statement statement = registry.createStatement();
			String sql = sqlText[17] + 
				this.tableName +
				sqlText[6] +
				Database.quoteForSql(entryName) + 
				sqlText[8] +
				Database.longToString(authorId) +
				"";

			// A matching row means the link already exists, so nothing is inserted.
			ResultSet rset = registry.executeQuery(statement, sql);
			if (rset.next()) {
				// already present
				return false;
			}

			sql = sqlText[9] + 
				this.tableName +
				sqlText[19] + 				
				Database.quoteForSql(entryName) +
				sqlText[15] +
				Database.longToString(authorId) +
				"";

			// Zero affected rows counts as failure and skips the reload.
			int rowCount = registry.executeUpdate2(statement, sql);
			if (rowCount == 0) return false;

			load(registry);
			return true;

		} catch (SQLException ex) { AppLog.rootLog.debug(ex, ex); }
		return false;
	}

	public static Vector readEntries(ResultSet rset) {
		Settings[] useAddressStyle = AppContext.getSettingsArray();
		Vector authors = new Vector();

		try {
			while (rset.next()) {
				long oid = rset.getLong(sqlText[13]);
				String first = rset.getString(sqlText[2]);
				String last = rset.getString(sqlText[21]);
				String officialName = rset.getString(sqlText[14]);

				String label = null;

				// For first name "Ann" and last name "Lee", the label is "Lee" followed by the
				// decoded separator and then "Ann". With only one part present, that part alone
				// becomes the label.
				if (!StringUtil.isBlank(first) && !StringUtil.isBlank(last)) { 
					label = last + sqlText[5] + first; 
				} else if (!StringUtil.isBlank(last)) { 
					label = last; 
				} else { 
					label = first; 
				}

				authors.addElement(new TitledItem(oid, label, officialName));

				// With a non-null settings array, only the first row is read.
				if (useAddressStyle != null) { break; }
			}

			Collections.sort(authors);

		} catch (SQLException ex) { AppLog.rootLog.debug(ex, ex); 
		} catch (Exception ex) { AppLog.rootLog.debug(ex, ex); }

		// An empty result gives null rather than an empty Vector, which is why `findByName` checks
		// `items` for null.
		if (authors.size() == 0) return null;
		else return authors;
	}

	// returns the loaded item whose label2 equals the given name, or null

	public TitledItem findByName(String name) {
		Settings[] useAddressStyle = AppContext.getSettingsArray();
		if (StringUtil.isBlank(name)) { return null; }
		if (items == null) { return null; }

		int size = items.size();

		for (int i = 0; i < size; i++) {
			TitledItem titledItem = (TitledItem)items.elementAt(i);
			String label2 = titledItem.getLabel2();
			if (!StringUtil.isBlank(label2) || useAddressStyle != null) {
				if (label2.equals(name)) { return titledItem; }
			}

			if (useAddressStyle != null) { break; }
		}

		return null;
	}

	// static data members

	private static final String[] sqlText;

	static {
		String[] decoded = new String[26];
		// The two calls fill the 26 slots one after the other. The second call starts at the count
		// the first one returns.
		int count = unpack("", 12, 79, decoded, 0);
		unpack("", 10, 84, decoded, count);
		sqlText = decoded;
	}

	// Splits a packed string into segments, each preceded by its length char, and decodes them in order.
	private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
		int segmentLength = firstLength;
		int index = -1;
		while (true) {
			index++;
			// `index` starts at -1, so the first segment begins at 0. For example, with a first
			// length of 12 it covers characters 0 to 11, and character 12 then holds the next
			// length.
			target[count++] = decode(packed.substring(index, index + segmentLength), key);
			index += segmentLength;
			if (index >= packed.length()) return count;
			// The char value itself is the next segment length. The `index++` at the top of the
			// loop steps past it.
			segmentLength = packed.charAt(index);
		}
	}

	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0: mask = 6; break;
			case 1: mask = 17; break;
			case 2: mask = 60; break;
			case 3: mask = 31; break;
			case 4: mask = 36; break;
			case 5: mask = 70; break;
			default: mask = 38; break;
			}
			// Each char is XORed with the key combined with a mask that repeats every 7 positions.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		// Interning returns the canonical instance of each decoded fragment.
		return new String(chars).intern();
	}
}
