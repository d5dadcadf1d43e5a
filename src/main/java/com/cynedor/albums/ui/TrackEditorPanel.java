package com.cynedor.albums.ui;

import com.cynedor.audio.AudioStreamPlayer;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.StepSpinnerModel;
import com.cynedor.ui2.AppContext;
import com.cynedor.util.AppLog;
import com.cynedor.util.Duration;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The discs and tracks of an album: one tab per disc, with the disc's title,
 * playing time, track count and number above the track table, and buttons to
 * add or remove a disc and to insert, remove or split tracks. The play-time
 * display under the table steps through the album's tracks and discs, and the
 * media file of the chosen track can be played.
 */
public class TrackEditorPanel extends JPanel implements ActionListener, ChangeListener {

	/** the discs of the album, in order; the table model changes them */
	Album[] tabs;
	/** the disc shown */
	int currentIndex;

	private static final Settings config = Settings.getInstance();

	/** the tabs before the first disc tab */
	private final int tabOffset = 0;
	private final boolean editable;
	private final TrackTableModel model;
	private final JTable table;
	private final JScrollPane tableScroll;
	private final JTabbedPane tabPane = new JTabbedPane();
	private final ContextTextField titleField = new ContextTextField(30);
	/** the playing time of the disc (a duration) */
	private final NumberSpinner ratingSpinner = new NumberSpinner(new StepSpinnerModel());
	private final NumberSpinner trackNumberSpinner = new NumberSpinner();
	private final NumberSpinner discNumberSpinner = new NumberSpinner();
	private final ActionButton addButton = new ActionButton("albums.tracks.addDisc");
	private final ActionButton removeButton = new ActionButton("albums.tracks.removeDisc");
	private final ActionButton insertTrackButton = new ActionButton("albums.tracks.insert");
	private final ActionButton removeTrackButton = new ActionButton("albums.tracks.remove");
	private final ActionButton splitButton = new ActionButton("albums.tracks.split");
	private final ActionButton sideButton = new ActionButton("albums.tracks.sideB");
	private final ActionButton playButton = new ActionButton("albums.tracks.play");
	private final PlaybackPanel playbackPanel = new PlaybackPanel();
	private AudioStreamPlayer player;

	/**
	 * @param editable true if the tracks may be changed (the media file
	 *        column may always be changed)
	 */
	public TrackEditorPanel(boolean editable) {
		super(new BorderLayout());
		this.editable = editable;
		model = new TrackTableModel(this);
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableScroll = new JScrollPane(table);

		JPanel discPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		discPanel.add(new LocalizedLabel("albums.tracks.title"));
		discPanel.add(titleField);
		discPanel.add(new LocalizedLabel("albums.tracks.time"));
		ratingSpinner.setAdjustable(false);
		discPanel.add(ratingSpinner);
		discPanel.add(new LocalizedLabel("albums.tracks.count"));
		discPanel.add(trackNumberSpinner);
		discPanel.add(new LocalizedLabel("albums.tracks.number"));
		discPanel.add(discNumberSpinner);
		titleField.setEditable(editable);
		trackNumberSpinner.setEnabled(editable);
		discNumberSpinner.setEnabled(editable);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ActionButton[] all = { addButton, removeButton, insertTrackButton, removeTrackButton, splitButton,
				sideButton, playButton };
		for (int i = 0; i < all.length; i++) {
			all[i].addActionListener(this);
			all[i].setEnabled(editable || all[i] == playButton);
			buttons.add(all[i]);
		}
		JPanel north = new JPanel(new BorderLayout());
		north.add(discPanel, BorderLayout.NORTH);
		north.add(buttons, BorderLayout.SOUTH);
		add(north, BorderLayout.NORTH);
		add(tabPane, BorderLayout.CENTER);
		add(playbackPanel, BorderLayout.SOUTH);
		load(null);
	}

	// accessors of the table model, one per field

	static JTabbedPane getTabPane(TrackEditorPanel panel) {
		return panel.tabPane;
	}

	static Settings getConfig() {
		return config;
	}

	static int getTabOffset(TrackEditorPanel panel) {
		return panel.tabOffset;
	}

	static boolean isEditable(TrackEditorPanel panel) {
		return panel.editable;
	}

	static ContextTextField getTitleField(TrackEditorPanel panel) {
		return panel.titleField;
	}

	static NumberSpinner getRatingSpinner(TrackEditorPanel panel) {
		return panel.ratingSpinner;
	}

	static NumberSpinner getTrackNumberSpinner(TrackEditorPanel panel) {
		return panel.trackNumberSpinner;
	}

	static NumberSpinner getDiscNumberSpinner(TrackEditorPanel panel) {
		return panel.discNumberSpinner;
	}

	static ActionButton getRemoveButton(TrackEditorPanel panel) {
		return panel.removeButton;
	}

	static ActionButton getAddButton(TrackEditorPanel panel) {
		return panel.addButton;
	}

	/** @return the title of a disc tab: the disc's word and its number */
	static String discTitle(int number) {
		return config.getString("albums.tracks.disc") + " " + number;
	}

	/**
	 * Shows the discs and tracks of an album (one empty disc for null or an
	 * album not stored yet) and gives the play-time display its discs.
	 */
	public void load(AlbumObject album) {
		stopPlaying();
		tabPane.removeChangeListener(this);
		tabPane.removeAll();
		// the model adds the tabs of the second and later discs
		tabPane.add(discTitle(1), new JPanel(new BorderLayout()));
		model.loadAlbum(album);
		tabPane.addChangeListener(this);
		showDisc(0);
		model.setDirty(false);
		playbackPanel.setDiscs(tabs);
	}

	// shows a disc: its fields, and the track table in its tab
	private void showDisc(int index) {
		if (tabs == null || index < 0 || index >= tabs.length)
			return;
		model.setCurrentPage(index);
		if (tabPane.getSelectedIndex() != index + tabOffset)
			tabPane.setSelectedIndex(index + tabOffset);
		Container page = (Container) tabPane.getComponentAt(index + tabOffset);
		if (tableScroll.getParent() != page) {
			page.add(tableScroll, BorderLayout.CENTER);
			page.validate();
		}
		model.fireTableDataChanged();
	}

	/** Keeps the fields of the disc shown in its disc. */
	void commitDisc() {
		if (tabs == null || currentIndex < 0 || currentIndex >= tabs.length)
			return;
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		Album disc = tabs[currentIndex];
		String title = titleField.getText();
		if (!title.equals(disc.getTitle() == null ? "" : disc.getTitle())) {
			disc.setTitle(title);
			model.setDirty(true);
		}
		int count = ((Number) trackNumberSpinner.getValue()).intValue();
		int number = ((Number) discNumberSpinner.getValue()).intValue();
		if (count != disc.getTrackCount() || number != disc.getSortOrder()) {
			disc.setTrackCount(count);
			disc.setSortOrder(number);
			model.setDirty(true);
		}
		disc.setTotalTime(disc.computeTotalTime());
	}

	/** A tab was chosen: the fields of the disc left are kept, the chosen disc is shown. */
	@Override
	public void stateChanged(ChangeEvent e) {
		int index = tabPane.getSelectedIndex() - tabOffset;
		if (tabs == null || index < 0 || index >= tabs.length || index == currentIndex)
			return;
		commitDisc();
		showDisc(index);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == playButton) {
			playSelected();
			return;
		}
		if (tabs == null || !editable)
			return;
		commitDisc();
		int row = table.getSelectedRow();
		if (source == addButton) {
			model.addTab();
		}
		else if (source == removeButton) {
			if (tabs.length > 1)
				model.removeTab(currentIndex);
		}
		else if (source == insertTrackButton) {
			// a blank track before the chosen one, or at the end
			model.removeTrack(row == -1 ? model.getRowCount() : row);
		}
		else if (source == removeTrackButton) {
			if (row != -1)
				model.markTrack(row);
		}
		else if (source == splitButton) {
			// the chosen track starts a new disc
			if (row > 0)
				model.splitTrack(currentIndex, row + 1);
		}
		else if (source == sideButton) {
			// the chosen track starts side B (again: no sides)
			if (row != -1)
				model.setTrackStart(row);
		}
		showDisc(Math.min(currentIndex, tabs.length - 1));
		playbackPanel.setDiscs(tabs);
	}

	/** Plays the media file of the chosen track. */
	void playSelected() {
		int row = table.getSelectedRow();
		if (row == -1)
			return;
		String path = mediaPathOf(model.getTrack(row));
		if (path == null)
			return;
		if (player == null)
			player = new AudioStreamPlayer();
		player.play(path);
	}

	/** @return the file of a track's media link, or null when it has none */
	static String mediaPathOf(TrackObject track) {
		if (track == null)
			return null;
		URL url = track.getMediaURL();
		if (url != null && "file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI()).getPath();
			}
			catch (URISyntaxException | IllegalArgumentException e) {
				return new File(url.getPath()).getPath();
			}
		}
		String text = track.getMediaURLStr();
		return StringUtil.isBlank(text) ? null : text;
	}

	/** Stops the play-time display and the media file playing. */
	public void stopPlaying() {
		playbackPanel.cancelTimer();
		if (player != null)
			player.stop();
	}

	/** @return true if a disc or a track was changed since the album was loaded */
	public boolean isDirty() {
		commitDisc();
		return model.isDirty();
	}

	/** @return the playing time of all discs, in seconds */
	public int getTotalTime() {
		Duration total = new Duration();
		for (int i = 0; tabs != null && i < tabs.length; i++)
			total.addSeconds(tabs[i].computeTotalTime());
		return total.totalSeconds();
	}

	/**
	 * Stores the discs and their tracks for the album with this key.
	 *
	 * @throws SQLException when a disc or track could not be stored
	 */
	public void save(long albumKey) throws SQLException {
		commitDisc();
		DbSession database = (DbSession) AppContext.getDatabase();
		// the album's stored discs and tracks are written anew
		database.deleteByKey(albumKey, new String[] { DbSession.DELETE_TRACKS, DbSession.DELETE_DISCS });
		for (int i = 0; tabs != null && i < tabs.length; i++) {
			Album disc = tabs[i];
			disc.setSourceId(albumKey);
			disc.setSequence(i + 1);
			disc.padTracks();
			disc.setTotalTime(disc.computeTotalTime());
			PreparedStatement statement = disc.buildSaveStatement();
			long discKey;
			try {
				statement.executeUpdate();
				// the key the disc was stored under is the disc of its tracks
				discKey = database.getGeneratedKey(statement);
			}
			finally {
				statement.close();
			}
			disc.setAlbumId(discKey);
			for (int t = 0; t < disc.trackSize(); t++) {
				TrackObject track = disc.getTrack(t);
				// a blank track before others is kept (the album loads its tracks by number); a disc of blank tracks stores none
				if (track.isTrackDeleted() || disc.isAllTracksEmpty())
					continue;
				track.setDiskID(discKey);
				PreparedStatement insert = track.createInsertStmt();
				try {
					insert.executeUpdate();
				}
				finally {
					insert.close();
				}
			}
			AppLog.rootLog.debug("stored " + disc);
		}
		model.setDirty(false);
	}
}
