package com.cynedor.episode;

import com.cynedor.ui2.BookCollection;

import java.util.Vector;

/**
 * The videos as the lists and the preference pages see them: the video
 * catalogue's columns (every column of a video but its pictures), each headed
 * by the text of "column." + its field name. The rows are VideoObjects.
 */
public class VideoSchema extends BookCollection {

	/** the field names of the columns, in the order the lists show them */
	static final String[] FIELDS = videoFields();

	/** A collection without rows, for the pages that only need the columns. */
	public VideoSchema() {
		super(FIELDS);
	}

	/**
	 * @return a copy of a video's values and pictures under another key
	 *         (-1: without key, so that it is stored as a new video)
	 */
	static VideoObject copyOf(VideoObject video, long key) {
		VideoObject copy = new VideoObject();
		Vector one = new Vector(1);
		one.addElement(copy);
		VideoSchema schema = new VideoSchema();
		schema.setRows(one);
		for (int column = 0; column < schema.getColumnCount(); column++) {
			String field = schema.getColumnField(column);
			Object value = field.equals("id") ? (key == -1 ? null : "" + key) : video.getColumnValue(field);
			if (value != null)
				schema.setValueAt(value, 0, column);
		}
		copy.setImage1Data(video.getImage1Data(true));
		copy.setImage2Data(video.getImage2Data(true));
		copy.setLargeImage1Data(video.getLargeImage1Data(true));
		copy.setLargeImage2Data(video.getLargeImage2Data(true));
		return copy;
	}

	// the columns of a video, without its pictures
	private static String[] videoFields() {
		Vector fields = new Vector();
		for (int i = 0; i < VideoObject.COLUMNS.length; i++) {
			if (!"image".equals(VideoObject.COLUMNS[i][1]))
				fields.addElement(VideoObject.COLUMNS[i][0]);
		}
		return (String[]) fields.toArray(new String[fields.size()]);
	}
}
