package com.cynedor.albums.ui;

import com.cynedor.ui2.BookCollection;
import com.cynedor.util.Settings;

import java.util.Vector;

/**
 * The albums of a result set as the lists, the preference pages and the
 * printers see them: the music catalogue's columns (every column of an album
 * but its pictures), each with its field name and its heading. The rows are
 * the AlbumObjects the collection holds.
 */
public class AlbumDefinition extends BookCollection {

	/** the field names of the columns, in the order the lists show them */
	static final String[] FIELDS = albumFields();

	/** A collection without rows, for the pages that only need the columns. */
	public AlbumDefinition() {
		this(null);
	}

	/** @param rows the albums of the collection (null for none) */
	public AlbumDefinition(Vector rows) {
		super();
		setRows(rows);
	}

	// the columns of an album, without its pictures
	private static String[] albumFields() {
		Vector fields = new Vector();
		for (int i = 0; i < AlbumObject.COLUMNS.length; i++) {
			if (!"image".equals(AlbumObject.COLUMNS[i][1]))
				fields.addElement(AlbumObject.COLUMNS[i][0]);
		}
		return (String[]) fields.toArray(new String[fields.size()]);
	}

	/** @return the headings of the columns */
	public String[] getColumnNames() {
		String[] names = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++)
			names[i] = getColumnName(i);
		return names;
	}

	/** @return the heading of a column: the text of the key "albums.column." + field name */
	public String getColumnName(int column) {
		Settings settings = Settings.getInstance();
		return settings == null ? FIELDS[column] : settings.getString("albums.column." + FIELDS[column], FIELDS[column]);
	}

	/** @return the field name (the album table's column) of a column */
	public String getColumnField(int column) {
		return FIELDS[column];
	}

	/** @return the column with this heading or field name, or -1 */
	public int columnFor(String name) {
		for (int i = 0; i < FIELDS.length; i++) {
			if (FIELDS[i].equals(name) || getColumnName(i).equals(name))
				return i;
		}
		return -1;
	}
}
