package com.cynedor.episode;

import com.cynedor.history.NavigationHistory;
import com.cynedor.ui.StatusBar;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.QueryParameters;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The videos opened lately, shown on the home panel. Each opened video is
 * added to the list as a search condition (its key); the list is kept in the
 * window's history, where the listing goes back and forward through it.
 */
public class HistoryPanel extends JPanel {

	private static Settings settings = Settings.getInstance();

	private final MainFrame frame;
	private final ResultTable table = new ResultTable();

	/** the condition of the video being added */
	private String bookmark;
	/** the videos found for the conditions of the list, and their number */
	private Vector results;
	private int count;
	/** the titles of the videos added, in order */
	private Vector links = new Vector();
	/** true when nothing found is not to be reported */
	private boolean silent;
	/** true while found videos wait to be shown */
	private boolean pending;
	/** the update running, and the one it took over from */
	private CancellableTask task;
	private CancellableTask pendingTask;

	public HistoryPanel(MainFrame frame) {
		super(new BorderLayout());
		this.frame = frame;
		table.setLayoutKey("video.history");
		table.restoreLayout();
		setBorder(BorderFactory.createTitledBorder(settings.getString("video.history")));
		add(table, BorderLayout.CENTER);
	}

	/**
	 * Adds an opened video to the list and reads the list again.
	 *
	 * @param quiet true if a failed update is not reported
	 */
	public void addVideo(MediaObject video, boolean quiet) {
		bookmark = "video.id = " + QueryParameters.mark(video.getRowKey());
		links.addElement(video.getTitle());
		silent = quiet;
		pendingTask = task;
		task = new HistoryUpdateTask(this);
		frame.setBusy(true);
		task.start();
	}

	/** Shows the videos found, if any wait. */
	public void notifyChanged() {
		if (!pending)
			return;
		pending = false;
		table.setRows(results);
	}

	// accessors of the update task

	static NavigationHistory getHistory(HistoryPanel panel) {
		return panel.frame.getModel();
	}

	static MainFrame getFrame(HistoryPanel panel) {
		return panel.frame;
	}

	static String getBookmark(HistoryPanel panel) {
		return panel.bookmark;
	}

	static void setCount(HistoryPanel panel, int count) {
		panel.count = count;
	}

	static int getIndex(HistoryPanel panel) {
		return panel.count;
	}

	static void setResults(HistoryPanel panel, Vector results) {
		panel.results = results;
	}

	static Vector getLinks(HistoryPanel panel) {
		return panel.links;
	}

	/** @return the position of the list in its history */
	static int getPage(HistoryPanel panel) {
		return panel.frame.getModel().size();
	}

	static StatusBar getStatusBar(HistoryPanel panel) {
		return panel.frame.getStatusBar();
	}

	static boolean isSilent(HistoryPanel panel) {
		return panel.silent;
	}

	static CancellableTask getTask(HistoryPanel panel) {
		return panel.task;
	}

	static CancellableTask getPendingTask(HistoryPanel panel) {
		return panel.pendingTask;
	}

	static void setPending(HistoryPanel panel, boolean pending) {
		panel.pending = pending;
	}

	static Settings getSettings() {
		return settings;
	}
}
