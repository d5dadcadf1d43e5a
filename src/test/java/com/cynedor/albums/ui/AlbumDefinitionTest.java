/*
 * Checks AlbumDefinition's column list and how AlbumDefinition.put and fillEmpty set an album's
 * values. Each test first points Settings at a fresh temporary data folder. One test checks column
 * count, names and lookup. Another checks that put parses text in the column's type, trims it, and
 * clears the value on blank or unreadable input. The last checks that fillEmpty copies only values
 * the stored album lacks, pictures included.
 */
package com.cynedor.albums.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynedor.util.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The album columns that the preference pages, the browse view and the
 * internet lookup rest on, and the way they set an album's values.
 */
public class AlbumDefinitionTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Settings.applyArgument(temp.newFolder("data").getPath());
		new Settings("test", "test.properties", null);
	}

	@Test
	public void theColumnsAreTheAlbumFieldsWithoutPictures() {
		AlbumDefinition definition = new AlbumDefinition();
		// Of the 15 columns, index 2 is title and 3 is artist; image1 is not a column, so
		// columnFor gives -1.
		assertEquals(15, definition.getColumnCount());
		assertEquals("title", definition.getColumnField(2));
		assertEquals(3, definition.columnFor("artist"));
		assertEquals(-1, definition.columnFor("image1"));
	}

	@Test
	public void textIsReadInTheTypeOfItsColumn() {
		AlbumObject album = new AlbumObject();
		// The surrounding spaces are trimmed, so " 1959 " is stored as "1959"; a Long id becomes
		// the row key, here 12.
		AlbumDefinition.put(album, "release_year", " 1959 ");
		AlbumDefinition.put(album, "added", "2001-02-03");
		AlbumDefinition.put(album, "id", Long.valueOf(12));
		assertEquals("1959", album.getColumnValue("release_year"));
		assertEquals("2001-02-03", album.getColumnValue("added"));
		assertEquals(12L, album.getRowKey());
		// unreadable or blank text clears the value; a field that is no column is left alone
		AlbumDefinition.put(album, "release_year", "late fifties");
		AlbumDefinition.put(album, "added", " ");
		AlbumDefinition.put(album, "image1", new byte[] { 1 });
		AlbumDefinition.put(album, "id", null);
		assertNull(album.getColumnValue("release_year"));
		assertNull(album.getColumnValue("added"));
		assertNull(album.getImage1Data(false));
		assertEquals(-1L, album.getRowKey());
	}

	@Test
	public void aLookupFillsOnlyWhatTheStoredAlbumLacks() {
		AlbumObject stored = new AlbumObject();
		AlbumDefinition.put(stored, "id", Long.valueOf(3));
		AlbumDefinition.put(stored, "title", "Kind of Blue");
		stored.setImage1Data(new byte[] { 7 });
		AlbumObject found = new AlbumObject();
		AlbumDefinition.put(found, "id", Long.valueOf(99));
		AlbumDefinition.put(found, "title", "Kind Of Blue (Remastered)");
		AlbumDefinition.put(found, "artist", "Miles Davis");
		AlbumDefinition.put(found, "release_year", "1959");
		found.setImage1Data(new byte[] { 1 });
		found.setLargeImage1Data(new byte[] { 2 });
		// The stored album keeps id 3, its own title and its image {7}. Its empty artist, year and
		// large image are filled from the found album.
		AlbumDefinition.fillEmpty(stored, found);
		assertEquals(3L, stored.getRowKey());
		assertEquals("Kind of Blue", stored.getTitle());
		assertEquals("Miles Davis", stored.getArtist());
		assertEquals("1959", stored.getColumnValue("release_year"));
		assertArrayEquals(new byte[] { 7 }, stored.getImage1Data(false));
		assertArrayEquals(new byte[] { 2 }, stored.getLargeImage1Data(false));
	}
}
