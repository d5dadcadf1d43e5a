package com.cynedor.albums.ui;

import com.cynedor.action.ActionRequest;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.BookCollection;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * The albums that the last search found, as a grid of covers with the title
 * and the artist under each. The window's commands act on its selection.
 */
public class AlbumCoverList extends JPanel implements ResultSelection {

	/** the fields that each cover shows, in the order shown */
	static final String[] COLUMNS = { "title", "artist" };
	/** the settings key of the cover size (pixels), and its default and limits */
	static final String KEY_COVER_SIZE = "albums.coverSize";
	static final int DEFAULT_COVER_SIZE = 96;
	static final int MIN_COVER_SIZE = 32;
	static final int MAX_COVER_SIZE = 300;

	private final Settings settings = Settings.getInstance();
	private final Vector rows = new Vector();
	private final CoverModel model = new CoverModel();
	private final JList list = new JList(model);
	private final JScrollPane scrollPane = new JScrollPane(list);
	// the covers scaled to the cover size, by album key
	private final Hashtable scaled = new Hashtable();
	private String layoutKey = "albums.covers";
	private int coverSize = DEFAULT_COVER_SIZE;

	public AlbumCoverList() {
		super(new BorderLayout());
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		list.setVisibleRowCount(-1);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setCellRenderer(new CoverRenderer());
		add(scrollPane, BorderLayout.CENTER);
		restoreLayout();
	}

	/** Shows these albums in place of the albums shown. */
	public void setRows(Vector albums) {
		rows.removeAllElements();
		scaled.clear();
		if (albums != null) {
			for (int i = 0; i < albums.size(); i++)
				rows.addElement(albums.elementAt(i));
		}
		list.clearSelection();
		model.changed();
	}

	/** @return the place of the album with this key, or -1 */
	public int findRow(long key) {
		for (int i = 0; i < rows.size(); i++) {
			if (((MediaObject) rows.elementAt(i)).getRowKey() == key)
				return i;
		}
		return -1;
	}

	/** Selects a cover and scrolls to it; a place out of range selects nothing. */
	public void selectRow(int row) {
		if (row < 0 || row >= rows.size()) {
			list.clearSelection();
			return;
		}
		list.setSelectedIndex(row);
		list.ensureIndexIsVisible(row);
	}

	public JList getList() {
		return list;
	}

	/** Sets the size of the covers, kept within the limits. */
	public void setCoverSize(int size) {
		coverSize = Math.max(MIN_COVER_SIZE, Math.min(MAX_COVER_SIZE, size));
		scaled.clear();
		list.setFixedCellWidth(coverSize + 40);
		list.revalidate();
		list.repaint();
	}

	int getCoverSize() {
		return coverSize;
	}

	/** @return the text under a cover: the title, and the artist when there is one */
	static String captionOf(MediaObject album) {
		String title = album.getFormattedColumnValue(COLUMNS[0]).trim();
		String artist = album.getFormattedColumnValue(COLUMNS[1]).trim();
		if (artist.length() == 0)
			return title;
		if (title.length() == 0)
			return artist;
		return title + " - " + artist;
	}

	// the album's cover at the cover size, or the default picture
	private ImageIcon coverOf(MediaObject album) {
		Long key = Long.valueOf(album.getRowKey());
		ImageIcon icon = (ImageIcon) scaled.get(key);
		if (icon != null)
			return icon;
		ImageIcon cover = album.getImage1();
		if (cover == null || cover.getIconWidth() <= 0)
			cover = album.getLargeImage1();
		if (cover == null || cover.getIconWidth() <= 0)
			cover = MediaObject.getSmallDefaultImage();
		if (cover == null)
			return null;
		int width = cover.getIconWidth();
		int height = cover.getIconHeight();
		if (width > 0 && height > 0) {
			double scale = (double) coverSize / Math.max(width, height);
			cover = new ImageIcon(cover.getImage().getScaledInstance(
					Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), Image.SCALE_SMOOTH));
		}
		scaled.put(key, cover);
		return cover;
	}

	// ---------------------------------------------------------------- ResultSelection

	@Override
	public boolean hasSelection() {
		return list.getSelectedIndex() != -1;
	}

	@Override
	public int getSelectedRow() {
		return list.getSelectedIndex();
	}

	@Override
	public int[] getSelectedRows() {
		return list.getSelectedIndices();
	}

	@Override
	public MediaObject getItem(int row) {
		return getItemAt(row);
	}

	// ---------------------------------------------------------------- SearchHost

	@Override
	public void requestFocus() {
		list.requestFocus();
	}

	@Override
	public long getSelectedKey() {
		MediaObject album = getItemAt(list.getSelectedIndex());
		return album == null ? -1L : album.getRowKey();
	}

	/** Selects the album with the key, or the first album for -1. */
	@Override
	public void setSelectedKey(long key, boolean show) {
		int row = key == -1L ? (rows.isEmpty() ? -1 : 0) : findRow(key);
		if (row == -1)
			return;
		list.setSelectedIndex(row);
		if (show)
			list.ensureIndexIsVisible(row);
	}

	@Override
	public int[] getSelectedIds() {
		return list.getSelectedIndices();
	}

	/** @return the number of albums */
	@Override
	public int getRowCount() {
		return rows.size();
	}

	/** @return the number of selected albums */
	@Override
	public int getCount() {
		return list.getSelectedIndices().length;
	}

	@Override
	public MediaObject getItemAt(int row) {
		if (row < 0 || row >= rows.size())
			return null;
		return (MediaObject) rows.elementAt(row);
	}

	/** @return the user keys of all albums */
	@Override
	public Vector getItems() {
		Vector keys = new Vector();
		for (int i = 0; i < rows.size(); i++)
			keys.addElement(getItemAt(i).getUserKey());
		return keys;
	}

	/** @return the row keys of all albums */
	@Override
	public Vector getResults() {
		Vector keys = new Vector();
		for (int i = 0; i < rows.size(); i++)
			keys.addElement(getItemAt(i).getRowKeyStr());
		return keys;
	}

	/** @return the user numbers of the selected albums; with useBarcode, an album without one gives its barcode */
	@Override
	public Vector getVectorFor(boolean useBarcode) {
		Vector keys = new Vector();
		int[] selected = list.getSelectedIndices();
		for (int i = 0; i < selected.length; i++) {
			MediaObject album = getItemAt(selected[i]);
			String key = album.getUserNumber() > 0 ? "" + album.getUserNumber() : null;
			if (key == null && useBarcode)
				key = album.getFormattedColumnValue("barcode").trim();
			if (key != null && key.length() > 0)
				keys.addElement(key);
		}
		return keys;
	}

	/** @return the row keys of the selected albums */
	@Override
	public Vector getRecords() {
		Vector keys = new Vector();
		int[] selected = list.getSelectedIndices();
		for (int i = 0; i < selected.length; i++)
			keys.addElement(getItemAt(selected[i]).getRowKeyStr());
		return keys;
	}

	@Override
	public String[] getNames() {
		return (String[]) COLUMNS.clone();
	}

	@Override
	public String[] getLabels() {
		String[] labels = new String[COLUMNS.length];
		for (int i = 0; i < labels.length; i++)
			labels[i] = settings.getString(BookCollection.HEADING_PREFIX + COLUMNS[i], COLUMNS[i]);
		return labels;
	}

	/** @return the column widths: title and artist share the caption, each as wide as a cover's cell */
	@Override
	public int[] getIds() {
		int[] widths = new int[COLUMNS.length];
		for (int i = 0; i < widths.length; i++)
			widths[i] = list.getFixedCellWidth();
		return widths;
	}

	/** Clears the selection and scrolls to the top. */
	@Override
	public void resetView() {
		list.clearSelection();
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	@Override
	public void updateView() {
		scaled.clear();
		model.changed();
	}

	@Override
	public void refreshView() {
		list.repaint();
	}

	@Override
	public String getLayoutKey() {
		return layoutKey;
	}

	@Override
	public void setLayoutKey(String key) {
		layoutKey = key;
	}

	/** Stores the cover size under the layout key. */
	@Override
	public void saveLayout() {
		settings.setInt(layoutKey + ".size", coverSize);
	}

	/** Sets the cover size stored under the layout key, else the one of the preferences. */
	@Override
	public void restoreLayout() {
		setCoverSize(settings.getInt(layoutKey + ".size", settings.getInt(KEY_COVER_SIZE, DEFAULT_COVER_SIZE)));
	}

	@Override
	public void loadDefaults() {
		setCoverSize(settings.getInt(KEY_COVER_SIZE, DEFAULT_COVER_SIZE));
	}

	/** The covers are not edited in place. */
	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void commitEdit() {
	}

	@Override
	public boolean isContentValid() {
		return true;
	}

	@Override
	public void clearFields() {
		list.clearSelection();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSearchable() {
		return !rows.isEmpty();
	}

	@Override
	public void clearSelection() {
		list.clearSelection();
	}

	@Override
	public boolean isEmpty() {
		return rows.isEmpty();
	}

	// ---------------------------------------------------------------- commands

	/** Select all is enabled when there are albums. */
	@Override
	public boolean updateState(ActionRequest request) {
		if (AppContext.CMD_SELECT_ALL.equals(request.getCommand())) {
			request.setEnabled(!rows.isEmpty());
			return true;
		}
		return false;
	}

	@Override
	public boolean handleAction(ActionRequest request) {
		if (AppContext.CMD_SELECT_ALL.equals(request.getCommand()) && !rows.isEmpty()) {
			list.setSelectionInterval(0, rows.size() - 1);
			return true;
		}
		return false;
	}

	/** The albums as the grid shows them. */
	class CoverModel extends AbstractListModel {
		@Override
		public int getSize() {
			return rows.size();
		}

		@Override
		public Object getElementAt(int index) {
			return rows.elementAt(index);
		}

		void changed() {
			fireContentsChanged(this, 0, Math.max(0, rows.size() - 1));
		}
	}

	/** Draws an album as its cover with the caption under it. */
	class CoverRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList owner, Object value, int index,
				boolean selected, boolean focused) {
			JLabel label = (JLabel) super.getListCellRendererComponent(owner, "", index, selected, focused);
			MediaObject album = (MediaObject) value;
			label.setIcon(coverOf(album));
			label.setText(captionOf(album));
			label.setToolTipText(captionOf(album));
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			label.setVerticalTextPosition(SwingConstants.BOTTOM);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			return label;
		}
	}
}
