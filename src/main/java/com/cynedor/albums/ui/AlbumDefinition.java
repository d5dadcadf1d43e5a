package com.cynedor.albums.ui;

import com.cynedor.ui2.BookCollection;

import java.util.Vector;

/**
 * The albums of a result set as the lists, the preference pages and the
 * printers see them: the music catalogue's columns (every column of an album
 * but its pictures), each headed by the text of "column." + its field name.
 * The rows are the AlbumObjects the collection holds.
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
		super(FIELDS);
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

	/**
	 * Sets a field of an album as the lists set it: text is read in the type
	 * of the column, blank or unreadable text clears it. A field that is not
	 * a column of the collection is left alone.
	 */
	static void put(AlbumObject album, String field, Object value) {
		Vector one = new Vector(1);
		one.addElement(album);
		AlbumDefinition definition = new AlbumDefinition(one);
		int column = definition.columnFor(field);
		if (column != -1)
			definition.setValueAt(value, 0, column);
	}

	/**
	 * Copies into target the values and pictures of found that target has
	 * none of; its key stays.
	 */
	static void fillEmpty(AlbumObject target, AlbumObject found) {
		for (int i = 0; i < FIELDS.length; i++) {
			String field = FIELDS[i];
			if (field.equals("id") || target.getColumnValue(field) != null)
				continue;
			Object value = found.getColumnValue(field);
			if (value != null)
				put(target, field, value);
		}
		if (target.getImage1Data(false) == null)
			target.setImage1Data(found.getImage1Data(true));
		if (target.getImage2Data(false) == null)
			target.setImage2Data(found.getImage2Data(true));
		if (target.getLargeImage1Data(false) == null)
			target.setLargeImage1Data(found.getLargeImage1Data(true));
		if (target.getLargeImage2Data(false) == null)
			target.setLargeImage2Data(found.getLargeImage2Data(true));
	}
}
