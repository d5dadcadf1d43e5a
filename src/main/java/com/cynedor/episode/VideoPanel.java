package com.cynedor.episode;

import com.cynedor.history.HistoryEntry;
import com.cynedor.ui.StatusBar;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.ui2.ResultsPanelInterface;
import com.cynedor.ui2.ViewController;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
 * the seasons and episodes of the selected video are edited, one tab per season.
 */
public class VideoPanel extends JPanel implements ResultsPanelInterface, ViewController,
		ListSelectionListener, ChangeListener {

	private static Settings settings = Settings.getInstance();

	private final MainFrame frame;
	private final ResourceStrings form;
	private final ResultTable table = new ResultTable();
	/** one tab per season of the selected video; the episode editor sits in the tab shown */
	private final JTabbedPane seasonTabs = new JTabbedPane();
	private final EpisodePanel episodes;

	/** the videos of the last load, the first one shown and their number */
	private Vector media;
	private int startIndex;
	private int itemCount;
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
		super(new BorderLayout());
		this.frame = frame;
		this.form = form;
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
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, table, seasonTabs);
		split.setResizeWeight(0.6);
		add(split, BorderLayout.CENTER);
	}

	/** Shows the seasons of the video selected in the listing. */
	@Override
	public void valueChanged(ListSelectionEvent event) {
		if (event.getValueIsAdjusting())
			return;
		MediaObject video = table.getItemAt(table.getSelectedRow());
		if (video instanceof VideoObject)
			showEpisodes((VideoObject) video);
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
		seasonTabs.removeChangeListener(this);
		seasonTabs.setSelectedIndex(0);
		while (seasonTabs.getTabCount() > 1)
			seasonTabs.removeTabAt(1);
		((JPanel) seasonTabs.getComponentAt(0)).add(episodes, BorderLayout.CENTER);
		episodes.showEpisode(video, 0);
		seasonTabs.addChangeListener(this);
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
		HistoryEntry entry = new HistoryEntry();
		entry.bookmarks = new Vector();
		entry.bookmarks.addElement(clause);
		entry.scrollPoint = new Point(0, 0);
		entry.flagged = true;
		links = new Vector();
		if (text != null && text.length() > 0)
			links.addElement(text);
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
		int[] times = runningTimes(media, startIndex);
		int max = 0;
		for (int i = 0; i < times.length; i++)
			max = Math.max(max, times[i]);
		return max;
	}

	/** @return the shortest running time of the videos listed, 0 when none has one */
	@Override
	public int getMin() {
		int[] times = runningTimes(media, startIndex);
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
		int[] times = runningTimes(media, startIndex);
		int total = 0;
		for (int i = 0; i < times.length; i++)
			total += times[i];
		return total;
	}

	/** @return the running times of the videos from the start index on; a video without one is left out */
	static int[] runningTimes(Vector media, int start) {
		Vector known = new Vector();
		for (int i = Math.max(0, start); media != null && i < media.size(); i++) {
			Object value = ((MediaObject) media.elementAt(i)).getColumnValue("running_time");
			if (value == null)
				continue;
			try {
				known.addElement(Integer.valueOf(value.toString().trim()));
			} catch (NumberFormatException e) {
				// not a running time
			}
		}
		int[] times = new int[known.size()];
		for (int i = 0; i < times.length; i++)
			times[i] = ((Integer) known.elementAt(i)).intValue();
		return times;
	}

	@Override
	public ResultSelection getSelection() {
		return table;
	}

	/** @return false if the listing can't be left now (an edit that can't be ended) */
	public boolean confirmClose() {
		table.commitEdit();
		return !table.isDirty();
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
		if (task != null && task.isRunning())
			task.cancel();
		table.saveLayout();
		table.clear();
		media = null;
		itemCount = 0;
		loaded = false;
	}

	/** Shows the loaded videos and selects the video asked for meanwhile. */
	void showMedia() {
		Vector shown = new Vector();
		if (media != null) {
			for (int i = startIndex; i < media.size(); i++)
				shown.addElement(media.elementAt(i));
		}
		table.setRows(shown);
		if (pendingKey != -1) {
			table.selectRow(table.findRow(pendingKey));
			pendingKey = -1;
		}
		AppLog.rootLog.debug("videos listed: " + shown.size());
	}

	/** Goes back to the row and scroll position kept in the history entry. */
	public void restoreView() {
		if (current == null)
			return;
		table.selectRow(current.page);
		if (current.scrollPoint != null)
			table.getTable().scrollRectToVisible(new java.awt.Rectangle(current.scrollPoint, table.getTable().getVisibleRect().getSize()));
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
