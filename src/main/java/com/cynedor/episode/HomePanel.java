package com.cynedor.episode;

import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The home panel of the video window: the profile of the collection (its
 * name and how many videos, episodes and loans it holds) and the videos
 * opened lately. The profile index chooses the page shown first.
 */
public class HomePanel extends JPanel {

	/** the tables counted on the profile page, and the keys of their labels */
	static final String[] COUNTED = { "video", "episode", "loan" };

	private final Settings settings = Settings.getInstance();
	private final JTabbedPane pages = new JTabbedPane();
	private final JLabel nameLabel = new JLabel();
	private final JLabel[] countLabels = new JLabel[COUNTED.length];
	private final HistoryPanel historyPanel;

	public HomePanel(MainFrame frame) {
		super(new BorderLayout());
		historyPanel = new HistoryPanel(frame);
		JPanel profile = new JPanel(new GridLayout(COUNTED.length + 1, 1, 0, 6));
		profile.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		profile.add(nameLabel);
		for (int i = 0; i < COUNTED.length; i++) {
			countLabels[i] = new JLabel();
			profile.add(countLabels[i]);
		}
		JPanel profilePage = new JPanel(new BorderLayout());
		profilePage.add(profile, BorderLayout.NORTH);
		pages.addTab(settings.getString("video.home.profile"), profilePage);
		pages.addTab(settings.getString("video.home.history"), historyPanel);
		add(pages, BorderLayout.CENTER);
	}

	/** Reads the collection's counts before the panel is shown. */
	public void prepare() {
		ReaderDatabase database = AppContext.getDatabase();
		if (database == null || !database.getConnected()) {
			nameLabel.setText(settings.getString("video.home.closed"));
			for (int i = 0; i < countLabels.length; i++)
				countLabels[i].setText("");
			return;
		}
		nameLabel.setText(database.getName());
		for (int i = 0; i < COUNTED.length; i++) {
			countLabels[i].setText(settings.formatMessage("video.home.count." + COUNTED[i],
					new Object[] { Integer.valueOf(database.countRecords(COUNTED[i])) }));
		}
		historyPanel.notifyChanged();
	}

	/** Shows a page: 0 the profile, 1 the videos opened lately; another index shows the profile. */
	public void setProfile(int index) {
		pages.setSelectedIndex(index >= 0 && index < pages.getTabCount() ? index : 0);
	}

	/** The home panel holds no edits: it can always be left. */
	public boolean canClose() {
		return true;
	}

	/** Stops the update of the videos opened lately when the panel is left. */
	public void close() {
		CancellableTask task = HistoryPanel.getTask(historyPanel);
		if (task != null && task.isRunning())
			task.cancel();
	}

	/** Shows the first page with nothing selected. */
	public void reset() {
		pages.setSelectedIndex(0);
	}

	/** @return the list of the videos opened lately */
	public HistoryPanel getHistoryPanel() {
		return historyPanel;
	}
}
