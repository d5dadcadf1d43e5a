package com.cynedor.episode;

import com.cynedor.action.ActionRequest;
import com.cynedor.common.GlassPaneListener;
import com.cynedor.history.HistoryEntry;
import com.cynedor.history.NavigationHistory;
import com.cynedor.ui.StatusBar;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ImagePanel;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.MediaObjectEditor;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.ui2.ResultsPanelInterface;
import com.cynedor.ui2.TreeBrowserPane;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The listing of the video window: the videos that the search form's criteria
 * find, loaded page by page through the window's history. Below the listing,
 * the seasons and episodes of the selected video are edited, one tab per season;
 * they are stored when another video is chosen or the listing is left. The
 * listing is a view of the window: it goes back and forward through the
 * window's history, reads the videos again after the window changed them,
 * and shows them as a tree instead of the table.
 */
public class VideoPanel extends ImagePanel implements ResultsPanelInterface, GlassPaneListener,
		ListSelectionListener, ChangeListener {

	/** the commands of the View menu that the listing carries out */
	static final String CMD_BACK = "video.back";
	static final String CMD_FORWARD = "video.forward";
	static final String CMD_TREE = "video.tree";

	private final MainFrame frame;
	private final ResultTable table = new ResultTable();
	/** one tab per season of the selected video; the episode editor sits in the tab shown */
	private final JTabbedPane seasonTabs = new JTabbedPane();
	private final EpisodePanel episodes;
	private final JSplitPane split;
	/** the tree of the listed videos while it is shown in place of the table, else null */
	private TreeBrowserPane tree;
	/** the video whose seasons the editor holds */
	private VideoObject shown;

	/** the videos of the last load and the first one shown (their number is itemCount) */
	private Vector media;
	private int startIndex;
	/** true once the last load reached the table */
	private boolean loaded;
	/** true when the videos changed and the listing must be loaded again */
	private boolean stale;
	/** the texts searched for, in the order they narrowed the listing */
	private Vector links = new Vector();
	/** the key of the video to select when the running load ends, or -1 */
	private long pendingKey = -1;
	/** the history entry shown and the task that loads it */
	private HistoryEntry current;
	private CancellableTask task;

	public VideoPanel(MainFrame frame, ResourceStrings form) {
		super(frame, form);
		setLayout(new BorderLayout());
		this.frame = frame;
		this.form = form;
		host = table;
		episodes = new EpisodePanel(frame, seasonTabs, 0);
		JPanel firstSeason = new JPanel(new BorderLayout());
		firstSeason.add(episodes, BorderLayout.CENTER);
		seasonTabs.addTab(settings.getString("video.season") + " 1", firstSeason);
		seasonTabs.addChangeListener(this);
		table.getTable().getSelectionModel().addListSelectionListener(this);
		table.getTable().addMouseListener(new MouseAdapter() {
			// a double click opens the video: it joins the videos opened lately
			@Override
			public void mouseClicked(MouseEvent event) {
				if (event.getClickCount() == 2)
					openSelected();
			}
		});
		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, table, seasonTabs);
		split.setResizeWeight(0.6);
		add(split, BorderLayout.CENTER);
		frame.addGlassPaneListener(this);
	}

	/** Stores the seasons of the video left and shows those of the video selected in the listing. */
	@Override
	public void valueChanged(ListSelectionEvent event) {
		if (event.getValueIsAdjusting())
			return;
		MediaObject video = table.getItemAt(table.getSelectedRow());
		if (video instanceof VideoObject) {
			if (saveEpisodes())
				showEpisodes((VideoObject) video);
		}
	}

	/** Puts the episode editor into the season tab chosen and shows that season. */
	@Override
	public void stateChanged(ChangeEvent event) {
		int index = seasonTabs.getSelectedIndex();
		if (index < 0)
			return;
		JPanel tab = (JPanel) seasonTabs.getComponentAt(index);
		if (episodes.getParent() != tab) {
			tab.add(episodes, BorderLayout.CENTER);
			tab.revalidate();
		}
		episodes.setSelectedIndex(index);
	}

	/** Loads the seasons of a video into the editor, with one tab per season. */
	void showEpisodes(VideoObject video) {
		shown = video;
		seasonTabs.removeChangeListener(this);
		seasonTabs.setSelectedIndex(0);
		while (seasonTabs.getTabCount() > 1)
			seasonTabs.removeTabAt(1);
		((JPanel) seasonTabs.getComponentAt(0)).add(episodes, BorderLayout.CENTER);
		episodes.showEpisode(video, 0);
		seasonTabs.addChangeListener(this);
	}

	/**
	 * Stores the seasons and episodes of the video shown, when they changed:
	 * its stored seasons are removed, then each season is written and gives
	 * the key it was stored under to its episodes, which are written with the
	 * links of their actors.
	 *
	 * @return false if an edit can't be ended or the seasons could not be stored
	 */
	boolean saveEpisodes() {
		if (shown == null)
			return true;
		if (!episodes.finishEditing())
			return false;
		if (!episodes.hasChanges())
			return true;
		try {
			AppContext.getDatabase().deleteByKey(shown.getRowKey(), new String[] {
					SqlHelper.DELETE_EPISODE_LINKS, SqlHelper.DELETE_EPISODES, SqlHelper.DELETE_SEASONS });
			Season[] seasons = episodes.getItems();
			for (int i = 0; i < seasons.length; i++) {
				// the editor loads the seasons of a video by their numbers, 1 to their count
				seasons[i].setShowId(shown.getRowKey());
				seasons[i].setNumber(i + 1);
				seasons[i].trimEmptyEpisodes();
				seasons[i].computeRunningTime();
				long seasonKey = store(seasons[i].prepareSave());
				seasons[i].setSeasonId(seasonKey);
				for (int e = 0; e < seasons[i].getEpisodeCount(); e++) {
					EpisodeObject episode = seasons[i].getEpisode(e);
					episode.setDiskID(seasonKey);
					long episodeKey = store(episode.createInsertStmt());
					String[] actors = { episode.getActor1(), episode.getActor2(), episode.getActor3(), episode.getActor4(),
							episode.getActor5(), episode.getActor6(), episode.getActor7(), episode.getActor8(),
							episode.getActor9(), episode.getActor10() };
					for (int a = 0; a < actors.length; a++) {
						if (StringUtil.isBlank(actors[a]))
							continue;
						DatabaseLink link = new DatabaseLink(actors[a], a + 1);
						link.setLinkId(episodeKey);
						store(link.prepare());
					}
				}
			}
		} catch (SQLException e) {
			ErrorDialog.showError(settings.getString("video.episodes.saveError"), e);
			return false;
		}
		return true;
	}

	/** Runs a statement that stores a row. @return the key the row was stored under */
	private static long store(PreparedStatement statement) throws SQLException {
		try {
			statement.executeUpdate();
			return AppContext.getDatabase().getGeneratedKey(statement);
		} finally {
			statement.close();
		}
	}

	/** Adds the selected video to the videos opened lately, on the home panel. */
	void openSelected() {
		MediaObject video = table.getItemAt(table.getSelectedRow());
		if (video == null)
			return;
		frame.showBrowsePanel(true);
		frame.getHomePanel().getHistoryPanel().addVideo(video, true);
	}

	/**
	 * Runs the search form's criteria.
	 *
	 * @param text  the text entered, kept for the history
	 * @param force true to load even when the same criteria are shown
	 * @return the task that loads the videos
	 */
	public CancellableTask search(String text, boolean force) {
		String clause = form == null ? "" : form.buildQuery();
		if (!force && !stale && current != null && current.bookmarks.size() == 1
				&& clause.equals(current.bookmarks.elementAt(0)) && loaded) {
			return null;
		}
		links = new Vector();
		if (text != null && text.length() > 0)
			links.addElement(text);
		return createResource(clause, false);
	}

	/** Loads the videos that a query finds as a new entry of the window's history (nothing appends here). */
	@Override
	protected CancellableTask createResource(String query, boolean append) {
		HistoryEntry entry = new HistoryEntry();
		entry.bookmarks = new Vector();
		entry.bookmarks.addElement(query);
		entry.scrollPoint = new Point(0, 0);
		entry.flagged = true;
		MainFrame.getConfig(frame).addEntry(entry);
		navigate(entry);
		return task;
	}

	/** Loads the videos of a history entry (again, when it is flagged). */
	@Override
	public void navigate(HistoryEntry entry) {
		if (task != null && task.isRunning())
			task.cancel();
		// another entry, or changed videos, are read from the database again
		if (stale || entry != current)
			entry.flagged = true;
		stale = false;
		current = entry;
		loaded = false;
		frame.setBusy(true);
		task = new VideoLoadTask(this);
		task.setPayload(entry);
		task.start();
	}

	/** @return the number of videos listed */
	@Override
	public int getCount() {
		return itemCount;
	}

	/** @return the longest running time of the videos listed */
	@Override
	public int getMax() {
		int[] times = ResultTable.runningTimes(media, startIndex);
		int max = 0;
		for (int i = 0; i < times.length; i++)
			max = Math.max(max, times[i]);
		return max;
	}

	/** @return the shortest running time of the videos listed, 0 when none has one */
	@Override
	public int getMin() {
		int[] times = ResultTable.runningTimes(media, startIndex);
		if (times.length == 0)
			return 0;
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < times.length; i++)
			min = Math.min(min, times[i]);
		return min;
	}

	/** @return the running time of the videos listed, added up */
	@Override
	public int getTotal() {
		int[] times = ResultTable.runningTimes(media, startIndex);
		int total = 0;
		for (int i = 0; i < times.length; i++)
			total += times[i];
		return total;
	}

	@Override
	public ResultSelection getSelection() {
		return table;
	}

	/** @return false if the listing can't be left now (an edit that can't be ended, seasons not stored) */
	public boolean confirmClose() {
		table.commitEdit();
		return !table.isDirty() && saveEpisodes();
	}

	/**
	 * Selects the video with a key; while the listing loads, the video is
	 * selected when the load ends.
	 *
	 * @return its row, or -1
	 */
	public int locateRow(int key) {
		if (!loaded) {
			pendingKey = key;
			return -1;
		}
		int row = table.findRow(key);
		table.selectRow(row);
		return row;
	}

	/** Selects a row of the listing. */
	public void select(int row) {
		if (loaded)
			table.selectRow(row);
	}

	/** Marks that the videos changed: the next activation loads them again. */
	public void setStale(boolean stale) {
		this.stale = stale;
	}

	/** Loads the listing again if it is stale, and gives it the focus. */
	public void activate() {
		if (stale && current != null)
			navigate(current);
		table.requestFocus();
	}

	/** Stops the load and empties the listing before the panel is dropped. */
	public void release() {
		frame.removeGlassPaneListener(this);
		if (tree != null)
			frame.removeGlassPaneListener(tree);
		if (task != null && task.isRunning())
			task.cancel();
		table.saveLayout();
		table.clear();
		media = null;
		itemCount = 0;
		loaded = false;
	}

	/** @return the loaded videos from the first one shown on */
	private Vector listed() {
		Vector listed = new Vector();
		for (int i = startIndex; media != null && i < media.size(); i++)
			listed.addElement(media.elementAt(i));
		return listed;
	}

	/** Shows the loaded videos (in the tree too, when it is shown) and selects the video asked for meanwhile. */
	void showMedia() {
		Vector rows = listed();
		table.setRows(rows);
		if (tree != null)
			tree.setModel(new VideoTreeModel(rows));
		if (pendingKey != -1) {
			table.selectRow(table.findRow(pendingKey));
			pendingKey = -1;
		}
		AppLog.rootLog.debug("videos listed: " + rows.size());
	}

	/** Goes back to the row and scroll position kept in the history entry. */
	public void restoreView() {
		if (current == null)
			return;
		table.selectRow(current.page);
		if (current.scrollPoint != null)
			table.getTable().scrollRectToVisible(new java.awt.Rectangle(current.scrollPoint, table.getTable().getVisibleRect().getSize()));
	}

	/** Shows the listed videos as a tree with the video's detail editor, or as the table again. */
	void rotate() {
		if (tree == null) {
			tree = new TreeBrowserPane(frame, this, new VideoTreeModel(listed()), new VideoSchema(), new MediaObjectEditor());
			split.setTopComponent(tree);
		} else {
			frame.removeGlassPaneListener(tree);
			tree = null;
			split.setTopComponent(table);
		}
		host = tree == null ? table : tree;
		split.revalidate();
	}

	// ---------------------------------------------------------------- the view of the window

	/** Back and forward are enabled while the window's history has an entry there. */
	@Override
	public boolean updateState(ActionRequest request) {
		if (!frame.isAncestorOf(this))
			return false;
		String command = request.getCommand();
		if (CMD_BACK.equals(command))
			request.setEnabled(frame.getModel().hasPrevious());
		else if (CMD_FORWARD.equals(command))
			request.setEnabled(frame.getModel().hasNext());
		else if (CMD_TREE.equals(command))
			request.setEnabled(true);
		else
			return tree == null && table.updateState(request);
		return true;
	}

	/**
	 * Goes back or forward through the window's history, switches between the
	 * table and the tree; and after a change the window made to the listed
	 * videos (its flagged follow-up), reads the entry shown again in place.
	 */
	@Override
	public boolean handleAction(ActionRequest request) {
		if (!frame.isAncestorOf(this))
			return false;
		String command = request.getCommand();
		NavigationHistory history = frame.getModel();
		if (request.isFlagged()) {
			history.setFlagged(true);
			if (current != null) {
				current.setFrozen(true);
				stale = true;
				navigate(current);
			}
			return true;
		}
		if (CMD_BACK.equals(command) || CMD_FORWARD.equals(command)) {
			HistoryEntry entry = (HistoryEntry) (CMD_BACK.equals(command) ? history.previous() : history.next());
			if (entry != null)
				navigate(entry);
			return true;
		}
		if (CMD_TREE.equals(command)) {
			rotate();
			return true;
		}
		return tree == null && table.handleAction(request);
	}

	// ---------------------------------------------------------------- ImagePanel

	/** @return the size of an image of the selected video (0 the first, else the second), 0 when it has none */
	@Override
	public int getItemImageSize(int imageIndex) {
		MediaObject video = table.getItemAt(table.getSelectedRow());
		byte[] data = video == null ? null : imageIndex == 0 ? video.getImage1Data(false) : video.getImage2Data(false);
		return data == null ? 0 : data.length;
	}

	@Override
	public String getTitle() {
		return frame.getTitle();
	}

	/** @return the text searched for */
	@Override
	public String getSubtitle() {
		return form == null ? "" : form.getValue();
	}

	@Override
	public void refreshView() {
		table.refreshView();
	}

	@Override
	public void clearSelection() {
		table.clearSelection();
	}

	/** Enables the window's commands for the listing. */
	@Override
	public void updateState() {
		frame.updateActions();
	}

	// accessors of the load task

	static void setMedia(VideoPanel panel, Vector media) {
		panel.media = media;
	}

	static void setStartIndex(VideoPanel panel, int index) {
		panel.startIndex = index;
	}

	static void setItemCount(VideoPanel panel, int count) {
		panel.itemCount = count;
	}

	static int getResultCount(VideoPanel panel) {
		return panel.itemCount;
	}

	/** @return the row selected when the load was asked for */
	static int getPage(VideoPanel panel) {
		return Math.max(0, panel.table.getSelectedRow());
	}

	static Vector getLinks(VideoPanel panel) {
		return panel.links;
	}

	static void setLoaded(VideoPanel panel, boolean loaded) {
		panel.loaded = loaded;
		if (loaded)
			panel.showMedia();
	}

	static ResultTable getList(VideoPanel panel) {
		return panel.table;
	}

	static StatusBar getStatusBar(VideoPanel panel) {
		return panel.frame.getStatusBar();
	}

	static MainFrame getMainFrame(VideoPanel panel) {
		return panel.frame;
	}

	static Settings getSettings() {
		return settings;
	}
}
