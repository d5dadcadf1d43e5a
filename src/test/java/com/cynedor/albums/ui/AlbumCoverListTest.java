/*
 * Checks the selection rules of the music window's cover grid. Before each test, setUp points
 * Settings at a new temporary data folder, and only then constructs Settings. It then builds three
 * albums through AlbumDefinition.put. The tests pass these rows to AlbumCoverList and read back
 * what its commands use: the selected keys, the selected row, user numbers and barcodes, and the
 * printer widths. They also cover key lookup, captions, and how the cover size is clamped and
 * saved.
 */
package com.cynedor.albums.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cynedor.util.Settings;

import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of the music window's cover grid, the selection its commands act on. */
public class AlbumCoverListTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Vector albums;

	/**
	 * The user number is stored as text, so 0 becomes "0"; the first test expects such an album to
	 * count as having no user number.
	 */
	static AlbumObject album(long key, String title, String artist, int number, String barcode) {
		AlbumObject album = new AlbumObject();
		AlbumDefinition.put(album, "id", Long.valueOf(key));
		AlbumDefinition.put(album, "title", title);
		AlbumDefinition.put(album, "artist", artist);
		AlbumDefinition.put(album, "user_number", "" + number);
		AlbumDefinition.put(album, "barcode", barcode);
		return album;
	}

	@Before
	public void setUp() throws Exception {
		Settings.applyArgument(temp.newFolder("data").getPath());
		new Settings("test", "test.properties", null);
		albums = new Vector();
		// Keys 4, 8 and 15: only the first has a barcode, only the second a user number, the
		// second lacks an artist and the third a title.
		albums.addElement(album(4, "Kind of Blue", "Miles Davis", 0, "5099"));
		albums.addElement(album(8, "Blue Train", "", 21, ""));
		albums.addElement(album(15, "", "Nina Simone", 0, ""));
	}

	@Test
	public void theCommandsTakeTheKeysOfTheSelectedAlbums() {
		AlbumCoverList covers = new AlbumCoverList();
		covers.setRows(albums);
		// Rows 0 and 1 hold keys 4 and 8; the selected key and row both report the first of the
		// selection.
		covers.getList().setSelectionInterval(0, 1);
		assertEquals("[4, 8]", covers.getRecords().toString());
		assertEquals(4L, covers.getSelectedKey());
		assertEquals(0, covers.getSelectedRow());
		// an album without user number gives its barcode only when asked to
		assertEquals("[21]", covers.getVectorFor(false).toString());
		// Asking for barcodes adds album 4's 5099 ahead of 21, following the row order.
		assertEquals("[5099, 21]", covers.getVectorFor(true).toString());
		// the table printer takes one width per column it prints: each column a cover's cell wide
		int cell = AlbumCoverList.DEFAULT_COVER_SIZE + 40;
		// Two entries are expected, each the default cover size plus 40.
		assertArrayEquals(new int[] { cell, cell }, covers.getIds());
	}

	@Test
	public void aKeySelectsItsAlbumAndMinusOneTheFirst() {
		AlbumCoverList covers = new AlbumCoverList();
		covers.setRows(albums);
		// The second argument is passed as false throughout; key -1 selects row 0 rather than
		// searching for it.
		covers.setSelectedKey(15, false);
		assertEquals(2, covers.getSelectedRow());
		covers.setSelectedKey(-1, false);
		assertEquals(0, covers.getSelectedRow());
		// an unknown key leaves the selection
		covers.setSelectedKey(99, false);
		assertEquals(0, covers.getSelectedRow());
		assertEquals(-1, covers.findRow(99));
	}

	@Test
	public void theCaptionShowsTitleAndArtistWhenBothAreThere() {
		// The " - " join only appears when both parts are non-empty; an empty artist or title
		// leaves the other part alone.
		assertEquals("Kind of Blue - Miles Davis", AlbumCoverList.captionOf((AlbumObject) albums.elementAt(0)));
		assertEquals("Blue Train", AlbumCoverList.captionOf((AlbumObject) albums.elementAt(1)));
		assertEquals("Nina Simone", AlbumCoverList.captionOf((AlbumObject) albums.elementAt(2)));
	}

	@Test
	public void theCoverSizeStaysWithinItsLimitsAndComesBack() {
		// a cell is 40 pixels wider than its cover
		AlbumCoverList covers = new AlbumCoverList();
		// 5 is clamped up to MIN_COVER_SIZE and 5000 down to MAX_COVER_SIZE, each plus the
		// 40-pixel margin.
		covers.setCoverSize(5);
		assertEquals(AlbumCoverList.MIN_COVER_SIZE + 40, covers.getList().getFixedCellWidth());
		covers.setCoverSize(5000);
		assertEquals(AlbumCoverList.MAX_COVER_SIZE + 40, covers.getList().getFixedCellWidth());
		covers.setCoverSize(150);
		// The saved size is read by the next list built: 150 gives a cell 190 wide.
		covers.saveLayout();
		assertEquals(150 + 40, new AlbumCoverList().getList().getFixedCellWidth());
	}
}
