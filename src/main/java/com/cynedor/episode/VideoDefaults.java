package com.cynedor.episode;

import java.util.ListResourceBundle;

/**
 * The texts of the video program's own labels and messages, installed as the
 * program's resource bundle when the video window starts.
 */
public class VideoDefaults extends ListResourceBundle {

	public static final VideoDefaults VALUES = new VideoDefaults();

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
	};

	@Override
	protected Object[][] getContents() {
		return TEXTS;
	}
}
