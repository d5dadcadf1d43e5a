package com.cynedor.albums.ui;

import com.cynedor.action.ActionRequest;
import com.cynedor.common.GlassPaneListener;
import com.cynedor.history.HistoryEntry;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ImagePanel;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.ui2.ResultsPanelInterface;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * The album images of the music window: the covers of the albums that the
 * last search found. A search runs in the background and fills the covers
 * when it is done; each search is kept in the window's history. A double
 * click opens the album in the browse view. As an ImagePanel the covers are
 * the viewer that the export wizard writes out.
 */
public class AlbumImagePanel extends ImagePanel implements ResultsPanelInterface, GlassPaneListener {

	private final LibraryWindow frame;
	private final SearchCriteriaPanel searchForm;
	private final Settings settings = Settings.getInstance();
	private final AlbumCoverList covers = new AlbumCoverList();
	private final JLabel countLabel = new JLabel(" ");
	/** the criteria of the last search, null before the first */
	private String lastSearch;
	/** the search running, if any */
	private CancellableTask task;
	/** the album to select once the running search is done, -1 for none */
	private long pendingKey = -1;

	public AlbumImagePanel(LibraryWindow frame, SearchCriteriaPanel searchForm) {
		super(frame, searchForm);
		setLayout(new BorderLayout());
		this.frame = frame;
		this.searchForm = searchForm;
		form = searchForm;
		host = covers;
		covers.getList().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && covers.hasSelection())
					AlbumImagePanel.this.frame.showBrowsePanel(false);
			}
		});
		add(covers, BorderLayout.CENTER);
		add(countLabel, BorderLayout.SOUTH);
		frame.addGlassPaneListener(covers);
		frame.addGlassPaneListener(this);
	}

	/**
	 * Searches the albums for what the search form holds (every album when the
	 * text is blank) and shows their covers when done.
	 *
	 * @param text  the text entered
	 * @param force true to stop a search still running
	 * @return the task that runs the search
	 */
	public CancellableTask loadQuery(String text, boolean force) {
		if (task != null && task.isRunning()) {
			if (!force)
				return task;
			task.cancel();
		}
		String criteria = StringUtil.isBlank(text) || searchForm == null ? "" : searchForm.buildQuery();
		lastSearch = criteria;
		frame.getStatusBar().setStatus("albums.searching");
		return createResource(criteria, false);
	}

	/** Starts the search for the albums that match the criteria. */
	@Override
	protected CancellableTask createResource(String query, boolean append) {
		task = new SearchTask(query);
		task.start();
		return task;
	}

	/** Loads the albums that match the criteria, then shows them. */
	private class SearchTask extends CancellableTask {
		private final String criteria;

		SearchTask(String criteria) {
			this.criteria = criteria;
		}

		@Override
		public Object computeResult() {
			ReaderDatabase db = AppContext.getDatabase();
			if (db == null || !db.getConnected())
				return new Vector();
			// a blank condition matches every album
			Vector where = new Vector();
			where.addElement(criteria == null ? "" : criteria);
			Vector found = db.loadMedia(where);
			return found == null ? new Vector() : found;
		}

		@Override
		public void onFinished() {
			if (isCancelled())
				return;
			Vector found = (Vector) getValue();
			HistoryEntry entry = new HistoryEntry();
			entry.links = found;
			entry.page = 0;
			entry.scrollPoint = new Point(0, 0);
			entry.bookmarks = new Vector();
			frame.getModel().addEntry(entry);
			setAlbums(found);
			frame.getStatusBar().showFormatted("albums.found", new Object[] { Integer.valueOf(found.size()) });
			frame.setBusy(false);
		}
	}

	// shows a set of albums, selecting the pending one if it is there, else the first
	private void setAlbums(Vector found) {
		covers.setRows(found);
		LibraryWindow.getAlbumTable(frame).setRows(found);
		updateState();
		long key = covers.findRow(pendingKey) == -1 ? -1L : pendingKey;
		pendingKey = -1;
		covers.setSelectedKey(key, true);
	}

	/**
	 * Selects the album with this key now, and again once the next search is
	 * done (the one running, or the one that follows).
	 *
	 * @return the place of the album, -1 if it is not shown (yet)
	 */
	public int locate(int recordKey) {
		pendingKey = recordKey;
		if (task != null && task.isRunning())
			return -1;
		int row = covers.findRow(recordKey);
		if (row != -1)
			covers.selectRow(row);
		return row;
	}

	/**
	 * Shows the covers again: forced, the last search runs again; else the
	 * covers are only drawn again.
	 */
	public void refresh(boolean force) {
		if (!force || lastSearch == null) {
			covers.updateView();
			return;
		}
		covers.saveLayout();
		covers.restoreLayout();
		long key = covers.getSelectedKey();
		if (task != null && task.isRunning())
			task.cancel();
		frame.getStatusBar().setStatus("albums.searching");
		createResource(lastSearch, false);
		if (key != -1)
			pendingKey = key;
	}

	/** The covers can always be left; a search still running is stopped. */
	public boolean canClose() {
		if (task != null && task.isRunning())
			task.cancel();
		return true;
	}

	/** Stops the search, keeps the cover size and leaves the window. */
	public void release() {
		canClose();
		covers.saveLayout();
		frame.removeGlassPaneListener(covers);
		frame.removeGlassPaneListener(this);
	}

	/**
	 * After a change the window made to the listed albums (the flagged
	 * follow-up of the copies dialog), marks the history and reads the list again.
	 */
	@Override
	public boolean handleAction(ActionRequest request) {
		if (request.getSource() != frame || !request.isFlagged())
			return false;
		frame.getModel().setFlagged(true);
		refresh(true);
		return true;
	}

	/** The covers (registered apart) enable the commands. */
	@Override
	public boolean updateState(ActionRequest request) {
		return false;
	}

	// ---------------------------------------------------------------- ImagePanel

	/** Counts the albums shown, for the label and the export of their images. */
	@Override
	public void updateState() {
		itemCount = covers.getRowCount();
		countLabel.setText(settings.formatMessage("albums.count", new Object[] { Integer.valueOf(itemCount) }));
	}

	/** @return the size at which the covers show the albums' images */
	@Override
	public int getItemImageSize(int imageIndex) {
		return covers.getCoverSize();
	}

	@Override
	public String getTitle() {
		return frame.getTitle();
	}

	@Override
	public String getSubtitle() {
		return countLabel.getText();
	}

	@Override
	public void refreshView() {
		covers.refreshView();
	}

	@Override
	public void clearSelection() {
		covers.clearSelection();
	}

	// ---------------------------------------------------------------- Controller

	/** Shows the albums of a history entry, with its album selected. */
	@Override
	public void navigate(HistoryEntry entry) {
		if (entry == null)
			return;
		covers.setRows(entry.links);
		covers.selectRow(entry.page);
	}

	/** @return the number of albums shown */
	@Override
	public int getCount() {
		return covers.getRowCount();
	}

	@Override
	public ResultSelection getSelection() {
		return covers;
	}

	// ---------------------------------------------------------------- ViewController

	/** @return the smallest user number of the albums shown (0 if none) */
	@Override
	public int getMin() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < covers.getRowCount(); i++) {
			int number = covers.getItemAt(i).getUserNumber();
			if (number >= 0)
				min = Math.min(min, number);
		}
		return min == Integer.MAX_VALUE ? 0 : min;
	}

	/** @return the largest user number of the albums shown (0 if none) */
	@Override
	public int getMax() {
		int max = 0;
		for (int i = 0; i < covers.getRowCount(); i++)
			max = Math.max(max, covers.getItemAt(i).getUserNumber());
		return max;
	}

	/** @return the number of albums in the library */
	@Override
	public int getTotal() {
		ReaderDatabase db = AppContext.getDatabase();
		return db == null ? 0 : db.countRecords(db.getTableName());
	}
}
