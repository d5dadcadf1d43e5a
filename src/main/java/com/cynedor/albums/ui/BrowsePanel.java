package com.cynedor.albums.ui;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.DateField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.BookCollection;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.SearchHost;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * The browse view of the music window: one album at a time, with buttons to go
 * to the first, previous, next and last album, its cover, and two pages: the
 * album's fields, and its discs and tracks with the play-time display. Changes
 * are stored with the save button, or when the view is left and the user
 * agrees. It browses the albums of the image panel it was opened from, or
 * every album of the library.
 */
public class BrowsePanel extends JPanel implements ActionListener {
	/** Page shown first: the album's fields. */
	public static final int MODE_FIELDS = 0;
	/** Page shown first: the discs and tracks. */
	public static final int MODE_TRACKS = 1;

	/** the fields shown: every column of an album but its key and pictures */
	static final String[] FIELDS = editedFields();

	private final LibraryWindow frame;
	private final Settings settings = Settings.getInstance();
	private Vector items;
	private int index = -1;
	/** the editors of the album shown, one per field (null for none) */
	private JComponent[] editors;
	/** the values the editors started with, to find what was changed */
	private Object[] shownValues;

	private final LocalizedLabel positionLabel = new LocalizedLabel();
	private final JLabel coverLabel = new JLabel();
	private final JPanel fieldPanel = new JPanel(new GridBagLayout());
	private final JTabbedPane pages = new JTabbedPane();
	private final TrackEditorPanel tracks;
	private final ActionButton firstButton = new ActionButton("albums.browse.first");
	private final ActionButton previousButton = new ActionButton("albums.browse.previous");
	private final ActionButton nextButton = new ActionButton("albums.browse.next");
	private final ActionButton lastButton = new ActionButton("albums.browse.last");
	private final ActionButton saveButton = new ActionButton("albums.browse.save");
	private final ActionButton revertButton = new ActionButton("albums.browse.revert");

	public BrowsePanel(LibraryWindow frame) {
		super(new BorderLayout());
		this.frame = frame;
		tracks = new TrackEditorPanel(isWritable());
		JPanel navigation = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ActionButton[] buttons = { firstButton, previousButton, nextButton, lastButton, saveButton, revertButton };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addActionListener(this);
			navigation.add(buttons[i]);
			if (i == 3)
				navigation.add(positionLabel);
		}
		coverLabel.setVerticalAlignment(SwingConstants.TOP);
		JPanel fieldPage = new JPanel(new BorderLayout());
		fieldPage.add(new JScrollPane(fieldPanel), BorderLayout.CENTER);
		fieldPage.add(coverLabel, BorderLayout.EAST);
		pages.addTab(settings.getString("albums.browse.fields"), fieldPage);
		pages.addTab(settings.getString("albums.browse.tracks"), tracks);
		add(navigation, BorderLayout.NORTH);
		add(pages, BorderLayout.CENTER);
	}

	// every column of an album but its key and pictures
	private static String[] editedFields() {
		Vector fields = new Vector();
		for (int i = 0; i < AlbumObject.COLUMNS.length; i++) {
			if (!"image".equals(AlbumObject.COLUMNS[i][1]) && !"id".equals(AlbumObject.COLUMNS[i][0]))
				fields.addElement(AlbumObject.COLUMNS[i][0]);
		}
		return (String[]) fields.toArray(new String[fields.size()]);
	}

	/**
	 * Reads the albums to browse: those of the image panel now shown, from the
	 * one selected, else every album of the library.
	 */
	public void prepare() {
		SearchHost host = frame.getSelectedEntry();
		if (host != null && !host.isEmpty()) {
			items = new Vector();
			for (int i = 0; i < host.getRowCount(); i++)
				items.addElement(host.getItemAt(i));
			index = Math.max(0, host.getSelectedRow());
			return;
		}
		ReaderDatabase db = AppContext.getDatabase();
		items = db == null || !db.getConnected() ? new Vector() : db.getRecords();
		if (items == null)
			items = new Vector();
		index = items.isEmpty() ? -1 : Math.max(0, Math.min(index, items.size() - 1));
	}

	/** Shows the current album again, dropping changes not stored. */
	public void reset() {
		if (items == null)
			prepare();
		showItem();
	}

	/** Shows a page first: MODE_FIELDS or MODE_TRACKS (another value shows the fields). */
	public void setMode(int mode) {
		pages.setSelectedIndex(mode == MODE_TRACKS ? 1 : 0);
	}

	/**
	 * Asks what to do with changes not stored: store them, drop them, or stay.
	 *
	 * @return false if the user stays, or the changes could not be stored
	 */
	public boolean canLeave() {
		if (!isChanged())
			return true;
		int answer = Dialogs.confirmYesNoCancel(this, settings.getString("albums.browse.changed"),
				settings.getString("albums.browse.title"));
		if (answer == 0)
			return save();
		return answer == 1;
	}

	/** Lets go of the albums read (they are read again when the view is prepared) and stops playing. */
	public void commit() {
		tracks.stopPlaying();
		items = null;
		editors = null;
		shownValues = null;
		fieldPanel.removeAll();
	}

	@Override
	public void requestFocus() {
		if (editors != null) {
			for (int i = 0; i < editors.length; i++) {
				if (editors[i] != null && editors[i].isEnabled()) {
					editors[i].requestFocusInWindow();
					return;
				}
			}
		}
		super.requestFocus();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == saveButton) {
			save();
			return;
		}
		if (source == revertButton) {
			showItem();
			return;
		}
		if (items == null || items.isEmpty() || !canLeave())
			return;
		if (source == firstButton)
			setIndex(0);
		else if (source == previousButton)
			setIndex(index - 1);
		else if (source == nextButton)
			setIndex(index + 1);
		else if (source == lastButton)
			setIndex(items.size() - 1);
	}

	/** Shows the album at a place of the list (kept within the list). */
	public void setIndex(int position) {
		if (items == null)
			prepare();
		index = items.isEmpty() ? -1 : Math.max(0, Math.min(position, items.size() - 1));
		showItem();
	}

	// shows the current album in the editors and its discs in the track editor
	private void showItem() {
		fieldPanel.removeAll();
		editors = new JComponent[FIELDS.length];
		shownValues = new Object[FIELDS.length];
		AlbumObject album = current();
		if (album == null) {
			positionLabel.setText(settings.getString("albums.browse.empty"));
			coverLabel.setIcon(null);
		}
		else {
			boolean writable = isWritable();
			for (int i = 0; i < FIELDS.length; i++) {
				editors[i] = album.getColumnComponent(FIELDS[i]);
				if (editors[i] == null)
					continue;
				editors[i].setEnabled(writable);
				shownValues[i] = valueOf(editors[i]);
				addField(i, settings.getString(BookCollection.HEADING_PREFIX + FIELDS[i], FIELDS[i]), editors[i]);
			}
			positionLabel.setText(settings.formatMessage("albums.browse.position",
					new Object[] { Integer.valueOf(index + 1), Integer.valueOf(items.size()) }));
			ImageIcon cover = album.getLargeImage1();
			coverLabel.setIcon(cover != null ? cover : album.getImage1());
		}
		tracks.load(album);
		boolean any = album != null;
		firstButton.setEnabled(any && index > 0);
		previousButton.setEnabled(any && index > 0);
		nextButton.setEnabled(any && index < items.size() - 1);
		lastButton.setEnabled(any && index < items.size() - 1);
		saveButton.setEnabled(any && isWritable());
		revertButton.setEnabled(any);
		revalidate();
		repaint();
	}

	private void addField(int row, String heading, JComponent editor) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(5, 10, 0, 10);
		fieldPanel.add(new JLabel(heading), c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		fieldPanel.add(editor, c);
	}

	// the album shown, or null
	private AlbumObject current() {
		if (items == null || index < 0 || index >= items.size())
			return null;
		return (AlbumObject) items.elementAt(index);
	}

	private static boolean isWritable() {
		ReaderDatabase db = AppContext.getDatabase();
		return db != null && db.getAccessMode() == 0;
	}

	/** @return true if a field, a disc or a track holds a change not stored */
	boolean isChanged() {
		if (editors == null || current() == null)
			return false;
		for (int i = 0; i < editors.length; i++) {
			if (editors[i] != null && !same(shownValues[i], valueOf(editors[i])))
				return true;
		}
		return tracks.isDirty();
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** @return the value an editor holds: text, number, date text or flag */
	static Object valueOf(JComponent editor) {
		if (editor instanceof DateField) {
			Date date = ((DateField) editor).getDate();
			return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
		if (editor instanceof JTextComponent)
			return ((JTextComponent) editor).getText();
		if (editor instanceof JSpinner)
			return ((JSpinner) editor).getValue();
		if (editor instanceof JCheckBox)
			return Boolean.valueOf(((JCheckBox) editor).isSelected());
		return null;
	}

	/**
	 * Stores the changed fields of the album shown, and its discs and tracks
	 * when they were changed.
	 *
	 * @return true if stored (or nothing was changed)
	 */
	public boolean save() {
		AlbumObject album = current();
		if (album == null || !isChanged())
			return true;
		for (int i = 0; i < editors.length; i++) {
			if (editors[i] == null)
				continue;
			Object value = valueOf(editors[i]);
			if (!same(shownValues[i], value))
				AlbumDefinition.put(album, FIELDS[i], value);
		}
		boolean tracksChanged = tracks.isDirty();
		if (tracksChanged)
			album.setRunningTime(tracks.getTotalTime());
		try {
			((DbSession) AppContext.getDatabase()).updateAlbum(album);
			if (tracksChanged)
				tracks.save(album.getRowKey());
		}
		catch (SQLException e) {
			AppLog.rootLog.debug(e, e);
			ErrorDialog.showError(settings.getString("albums.browse.saveError"), e);
			return false;
		}
		showItem();
		return true;
	}
}
