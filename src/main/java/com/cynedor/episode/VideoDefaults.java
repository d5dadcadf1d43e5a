/*
 * Supplies the video window's labels, messages, search-form choices and menu texts as a
 * ListResourceBundle backed by one fixed key-to-text table. A single shared instance is kept in a
 * static field. The table reaches the bundle through getContents, and ListResourceBundle reads it
 * into its key map when a key is first asked for. Search fields are listed by code in one
 * comma-separated entry, and each code's text is stored under "search.mode." followed by that
 * code.
 */
package com.cynedor.episode;

import java.util.ListResourceBundle;

/**
 * The texts of the video program's own labels and messages, installed as the
 * program's resource bundle when the video window starts.
 */
public class VideoDefaults extends ListResourceBundle {

	/**
	 * The shared bundle, built while the class initializes. Its table is only read when a text is
	 * first looked up, not here.
	 */
	public static final VideoDefaults VALUES = new VideoDefaults();

	/**
	 * Each row pairs a String key with its text, and neither may be null, because
	 * ListResourceBundle throws on a null key or value. Each code in search.modes has its own
	 * search.mode row; for example "73" shows as "Director". Texts with {0} are MessageFormat
	 * patterns that take one argument.
	 */
	private static final Object[][] TEXTS = {
		{ "video.column.title", "Title" },
		{ "video.column.director", "Director" },
		{ "video.column.release_year", "Year" },
		{ "video.column.category1", "Category" },
		{ "video.column.copies", "Copies" },
		{ "video.column.running_time", "Running time" },
		{ "video.column.barcode", "Barcode" },
		{ "video.searching", "Searching the videos..." },
		{ "video.season", "Season" },
		{ "video.episodes.saveError", "The seasons and episodes could not be stored." },
		{ "video.back", "Back" },
		{ "video.forward", "Forward" },
		{ "video.tree", "Tree view" },
		{ "video.history", "Videos opened lately" },
		{ "video.home.profile", "Collection" },
		{ "video.home.history", "Opened lately" },
		{ "video.home.closed", "No video database is open." },
		{ "video.home.count.video", "Videos: {0}" },
		{ "video.home.count.episode", "Episodes: {0}" },
		{ "video.home.count.loan", "Loans: {0}" },
		{ "video.info.title", "Video database" },
		{ "video.info.closed", "No video database is open." },
		{ "video.info.name", "Name: {0}" },
		{ "video.info.path", "Folder: {0}" },
		{ "video.info.driver", "Driver: {0}" },
		{ "video.info.version", "Version: {0}" },
		{ "video.info.size", "Size: {0} bytes" },
		{ "video.info.updated", "Last change: {0}" },
		{ "video.copy.failed", "The copy of the video could not be stored." },
		// the search form (ui2.SearchForm): the field codes offered, in order, and their texts
		{ "search.modes", "51,73,52,0,40,47,65,53,54,55,56,57,58,71,59,60,72,61,62,63,64,66,67,68,69,70,38,42" },
		{ "search.mode.51", "Person" },
		{ "search.mode.73", "Director" },
		{ "search.mode.52", "Title" },
		{ "search.mode.0", "Barcode" },
		{ "search.mode.40", "Any text" },
		{ "search.mode.47", "Number" },
		{ "search.mode.65", "Web address" },
		{ "search.mode.53", "Studio" },
		{ "search.mode.54", "Edition" },
		{ "search.mode.55", "Series" },
		{ "search.mode.56", "Release" },
		{ "search.mode.57", "Country" },
		{ "search.mode.58", "Language" },
		{ "search.mode.71", "Type" },
		{ "search.mode.59", "Notes" },
		{ "search.mode.60", "Tag" },
		{ "search.mode.72", "Rating" },
		{ "search.mode.61", "Format" },
		{ "search.mode.62", "Material" },
		{ "search.mode.63", "Condition" },
		{ "search.mode.64", "Location" },
		{ "search.mode.66", "Loan state" },
		{ "search.mode.67", "Watch status" },
		{ "search.mode.68", "Code" },
		{ "search.mode.69", "Selection" },
		{ "search.mode.70", "Date" },
		{ "search.mode.38", "Option" },
		{ "search.mode.42", "Any name" },
		// the choices of the option search (38)
		{ "search.options", "Option 1,Option 2,Option 3" },
		// the window's menus: the list read again, the listings, the tools and the prints
		{ "menu.reload", "Reload the list" },
		{ "menu.show.51", "Search by person" },
		{ "menu.show.52", "Search by title" },
		{ "menu.show.53", "Search by studio" },
		{ "menu.show.60", "Search by tag" },
		{ "menu.show.68", "Search by code" },
		{ "menu.show.0", "Search by barcode" },
		{ "menu.show.15", "List 15" },
		{ "menu.show.14", "List 14" },
		{ "menu.show.9", "List 9" },
		{ "menu.show.12", "List 12" },
		{ "menu.show.38", "Search by option" },
		{ "menu.show.39", "List 39" },
		{ "menu.loans", "Copies and loans..." },
		{ "menu.info", "Database information..." },
		{ "menu.addCopy", "Add a copy of the video" },
		{ "menu.apply", "Apply and refresh" },
		{ "menu.language", "Apply the language setting" },
		{ "menu.printLabels", "Print labels..." },
		{ "menu.printBarcodes", "Print barcodes..." },
	};

	@Override
	protected Object[][] getContents() {
		// Hands back the table itself, not a copy, so any change to the array would change the
		// texts that later bundles load.
		return TEXTS;
	}
}
