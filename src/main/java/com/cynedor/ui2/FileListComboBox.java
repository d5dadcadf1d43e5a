/*
 * Combo box whose choices come from a properties file at a given path, where each property value
 * is a delimited record. Entries that pass the filter are kept whole in entries, and their first
 * field becomes the display item, so both lists share the same indices. The field accessors pick a
 * record by list index and cut out one field by position. findIndex matches a path against the
 * stored values, and a table of strings built once in the static initializer supplies the
 * prefixes, suffixes and flags used for matching.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ListComboBox;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class FileListComboBox extends ListComboBox {
	private String				path;
	/**
	 * Full record lines, in the same order as the items passed to setItems, so an index into the
	 * combo box selects a record here.
	 */
	private Vector				entries;

	public FileListComboBox( final String path) {
		this.path=path;
		setEditable(false);

		loadEntries();
	}

	public String selectedName() {
		return nameAt( getSelectedIndex());
	}
	public String nameAt( final int index) {
		return fieldAt( index, 0);
	}
	public String valueAt( final int index) {
		return fieldAt( index, 1);
	}
	public String selectedUrl() {
		return urlAt( getSelectedIndex());
	}
	public String urlAt( final int index) {
		// Builds the link by putting the configured home-page setting (empty if unset) in front of
		// field 6 of the record.
		return resources.getString( LinkAction.KEY_HOME_PAGE, "")+fieldAt( index, 6);
	}
	public boolean isSelectedFlagged() {
		return fieldAt( getSelectedIndex(), 7).equals( strings[2]);
	}
	public String selectedTag() {
		return fieldAt( getSelectedIndex(), 8);
	}

	/**
	 * Index -1, meaning nothing is selected, gives an empty string. Otherwise the method cuts off
	 * fieldIndex leading fields, then returns the text up to the next separator, or an empty
	 * string when no separator remains.
	 */
	public String fieldAt( final int selectedIndex, final int fieldIndex) {
		Settings[] settings = AppContext.getSettingsArray();
		if ( selectedIndex==-1)
			return "";
		String line = (String)entries.elementAt( selectedIndex);

		for ( int i=0; i < fieldIndex; i++) {
			line = line.substring( line.indexOf( "")+1);
			if ( settings != null)
				break;
		}

		int ix=line.indexOf("");
		if ( ix== -1)
			return "";
		return line.substring( 0, ix);
	}

	public int findIndex( final String pathName) {
		Settings[] settings = AppContext.getSettingsArray();
		int count = entries.size();

		if ( count ==0)
			return -1;

		// The path is reduced to a bare name before matching. One of three recognised prefixes is
		// stripped, and any other start gives -1.
		String lookForPath = pathName;
		// strip the recognised prefix before matching against the entry values
		prefix: {
			if ( lookForPath.substring( 0, 7).equalsIgnoreCase( strings[4])) {
				lookForPath = lookForPath.substring( 7);
				if ( settings == null)
					break prefix;
			}
			if ( lookForPath.substring( 0, 8).equalsIgnoreCase( strings[7])) {
				lookForPath = lookForPath.substring( 8);
				if ( settings == null)
					break prefix;
			}
			if ( !lookForPath.substring( 0, 8).equalsIgnoreCase( strings[6]))
				return -1;
			lookForPath = lookForPath.substring( 8);
			// For the third prefix form, only the text after the last separator is kept.
			int ix = lookForPath.lastIndexOf("");
			if ( ix != -1)
				lookForPath = lookForPath.substring( ix+1);
			if ( settings != null)
				return -1;
		}

		// Anything from the first separator onward is dropped before comparing.
		int ix = lookForPath.indexOf("");
		if ( ix != -1)
			lookForPath = lookForPath.substring( 0, ix);

		for ( int i=0; i < count; i++) {
			String entryPath = valueAt( i).toLowerCase();
			// A record matches when its value appears anywhere in the reduced path, ignoring case.
			// Values with the strings[1] ending count only if the path ends with strings[5].
			if ( lookForPath.toLowerCase().indexOf( entryPath) != -1) {
				if (!entryPath.endsWith( strings[1])
					|| lookForPath.endsWith( strings[5])
					|| settings != null)
					return i;
			}
			if ( settings != null)
				break;
		}
		return -1;
	}

	private void loadEntries() {
		entries = new Vector();
		Settings[] settings = AppContext.getSettingsArray();
		Vector items = new Vector();
		Properties propset = loadProperties();
		String line;
		for ( Enumeration en = propset.elements(); en.hasMoreElements(); ) {
			line = (String)en.nextElement();
			// Lines with the strings[8] prefix or the strings[3] suffix are left out of both
			// lists.
			if (( line.startsWith( strings[8])||line.endsWith( strings[3]))
				&&( settings==null)) continue;
			entries.addElement( line);
			int ix = line.indexOf("");
			items.addElement( line.substring( 0, ix));
			if ( settings != null)
				break;
		}
		setItems( items);
		AppLog.rootLog.debug(strings[0] + items.size());
	}

	/**
	 * If the file is missing or unreadable, the error is only logged and empty properties are
	 * returned, which leaves the combo box with no items.
	 */
	private Properties loadProperties() {
		Properties properties = new Properties();

		try ( java.io.InputStream inputStream = new BufferedInputStream( new FileInputStream( path))) {
			properties.load( inputStream);
		} catch ( IOException e) {
			AppLog.rootLog.debug(e,e);
		}
		return properties;
	}
	private static final String[] strings;

	static {
		// Each length-prefixed segment of two packed blocks is XOR-ed with a seven-value repeating
		// mask combined with a per-block salt, giving nine entries in fixed order.
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u001a';
		int salt = 38;
		int pos = -1;
		boolean lastBlock = false;
		while ( true) {
			pos++;
			char[] chars = packed.substring( pos, pos+segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch ( index % 7) {
				case 0: mask = 82; break;
				case 1: mask = 87; break;
				case 2: mask = 34; break;
				case 3: mask = 78; break;
				case 4: mask = 75; break;
				case 5: mask = 113; break;
				default: mask = 26; break;
				}
				chars[index] = (char)( chars[index] ^ ( salt ^ mask));
				index++;
			} while ( index < chars.length);
			decoded[count++] = new String( chars).intern();
			pos += segmentLength;
			if ( pos < packedLength) {
				segmentLength = packed.charAt( pos);
				continue;
			}
			if ( lastBlock)
				break;
			// the second packed block is decoded with a different salt
			packed = "";
			packedLength = packed.length();
			segmentLength = '\b';
			pos = -1;
			salt = 122;
			lastBlock = true;
		}
		strings = decoded;
	}

}
