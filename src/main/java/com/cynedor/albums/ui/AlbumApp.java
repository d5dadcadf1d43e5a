package com.cynedor.albums.ui;

import com.cynedor.ui.ReaderFileChooser;

import java.util.Arrays;
import java.util.ListResourceBundle;
import java.util.stream.Stream;

/**
 * The texts of the music program's own labels and messages, installed as the
 * program's resource bundle when the music window starts.
 */
public class AlbumApp extends ListResourceBundle {

	public static final AlbumApp PROFILE = new AlbumApp();

	private static final Object[][] TEXTS = {
		{ "column.id", "Key" },
		{ "column.user_number", "Number" },
		{ "column.title", "Title" },
		{ "column.artist", "Artist" },
		{ "column.release_year", "Year" },
		{ "column.barcode", "Barcode" },
		{ "column.category1", "Category" },
		{ "column.copies", "Copies" },
		{ "column.running_time", "Running time" },
		{ "column.status", "Status" },
		{ "column.spine", "Spine label" },
		{ "column.notes", "Notes" },
		{ "column.added", "Added" },
		{ "column.grade_id", "Grade" },
		{ "column.rating_id", "Rating" },
		{ "albums.searching", "Searching the albums..." },
		{ "albums.found", "{0} albums found." },
		{ "albums.count", "Albums: {0}" },
		{ "albums.imported", "The albums were imported." },
		{ "albums.start.missing", "The album library {0} could not be found; the default library is opened." },
		{ "albums.start.title", "Album library" },
		{ "albums.start.window", "Showing the window..." },
		{ "albums.start.done", "Ready" },
		{ "albums.start.ready", "Ready" },
		{ "albums.start.closed", "No album library is open." },
		{ "albums.browse.first", "First" },
		{ "albums.browse.previous", "Previous" },
		{ "albums.browse.next", "Next" },
		{ "albums.browse.last", "Last" },
		{ "albums.browse.save", "Save" },
		{ "albums.browse.revert", "Revert" },
		{ "albums.browse.fields", "Album" },
		{ "albums.browse.tracks", "Discs and tracks" },
		{ "albums.browse.position", "Album {0} of {1}" },
		{ "albums.browse.empty", "No albums" },
		{ "albums.browse.changed", "The album was changed. Save the changes?" },
		{ "albums.browse.title", "Album" },
		{ "albums.browse.saveError", "The album could not be saved." },
		{ "albums.tracks.title", "Disc title" },
		{ "albums.tracks.time", "Time" },
		{ "albums.tracks.count", "Tracks" },
		{ "albums.tracks.number", "Disc number" },
		{ "albums.tracks.disc", "Disc" },
		{ "albums.tracks.addDisc", "Add disc" },
		{ "albums.tracks.removeDisc", "Remove disc" },
		{ "albums.tracks.insert", "Insert track" },
		{ "albums.tracks.remove", "Remove track" },
		{ "albums.tracks.split", "New disc from here" },
		{ "albums.tracks.sideB", "Side B from here" },
		{ "albums.tracks.play", "Play" },
		{ "albums.info.title", "Album library" },
		{ "albums.info.database", "Database" },
		{ "albums.info.contents", "Contents" },
		{ "albums.info.closed", "No album library is open." },
		{ "albums.info.name", "Name: {0}" },
		{ "albums.info.path", "Folder: {0}" },
		{ "albums.info.driver", "Driver: {0}" },
		{ "albums.info.version", "Version: {0}" },
		{ "albums.info.size", "Size: {0} bytes" },
		{ "albums.info.updated", "Last change: {0}" },
		{ "albums.info.count.album", "Albums: {0}" },
		{ "albums.info.count.track", "Tracks: {0}" },
		{ "albums.info.count.loan", "Loans: {0}" },
		// the search form (ui2.SearchForm): the field codes offered, in order, and their texts
		{ "search.modes", "51,63,52,0,40,47,53,54,55,56,57,58,59,60,61,62,64,65,38,42" },
		{ "search.mode.51", "Artist" },
		{ "search.mode.63", "Main artist" },
		{ "search.mode.52", "Title" },
		{ "search.mode.0", "Barcode" },
		{ "search.mode.40", "Any text" },
		{ "search.mode.47", "Number" },
		{ "search.mode.53", "Label name" },
		{ "search.mode.54", "Label" },
		{ "search.mode.55", "Format" },
		{ "search.mode.56", "Language" },
		{ "search.mode.57", "Type" },
		{ "search.mode.58", "Genre" },
		{ "search.mode.59", "Rating" },
		{ "search.mode.60", "Grade" },
		{ "search.mode.61", "Source" },
		{ "search.mode.62", "Date added" },
		{ "search.mode.64", "Track artist" },
		{ "search.mode.65", "Song" },
		{ "search.mode.38", "Option" },
		{ "search.mode.42", "Any name" },
		// the choices of the option search (38)
		{ "search.options", "Option 1,Option 2,Option 3" },
		// the window's menus: the list read again, the display modes, the tools and the prints
		{ "menu.reload", "Reload the list" },
		{ "menu.show.51", "Search by artist" },
		{ "menu.show.52", "Search by title" },
		{ "menu.show.53", "Search by label name" },
		{ "menu.show.0", "Search by barcode" },
		{ "menu.show.15", "List 15" },
		{ "menu.show.14", "List 14" },
		{ "menu.show.9", "List 9" },
		{ "menu.show.12", "List 12" },
		{ "menu.show.38", "Search by option" },
		{ "menu.show.39", "List 39" },
		{ "menu.loans", "Copies and loans..." },
		{ "menu.info", "Library information..." },
		{ "menu.apply", "Apply and refresh" },
		{ "menu.language", "Apply the language setting" },
		{ "menu.printLabels", "Print labels..." },
		{ "menu.printBarcodes", "Print barcodes..." },
	};

	@Override
	protected Object[][] getContents() {
		// with the extensions of the file choosers' kinds
		return Stream.concat(Arrays.stream(TEXTS), Arrays.stream(ReaderFileChooser.FILE_TYPES)).toArray(Object[][]::new);
	}
}
