package com.cynedor.albums.ui;

import com.cynedor.ui.MainWindow;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ReaderDatabase;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The information window of the music library: one page about the open
 * database (name, folder, driver, version, size, last change) and one about
 * what it holds (albums, tracks, loans). The page shown last comes back when
 * the window is shown again.
 */
public class LibraryPreferencesDialog extends MainWindow implements ChangeListener {

	static final String BOUNDS_KEY = "albums.info.bounds";
	static final String PAGE_KEY = "albums.info.page";
	/** the tables counted on the contents page; their labels are "albums.info.count." + table */
	static final String[] COUNTED = { "album", "track", "loan" };

	private final JTabbedPane pages = new JTabbedPane();
	private final JTextArea databaseText = new JTextArea(10, 50);
	private final JTextArea contentsText = new JTextArea(10, 50);

	public LibraryPreferencesDialog(LibraryWindow owner) {
		super(settings.getString("albums.info.title"));
		pages.addTab(settings.getString("albums.info.database"), page(databaseText));
		pages.addTab(settings.getString("albums.info.contents"), page(contentsText));
		pages.addChangeListener(this);
		getContentPane().add(pages, BorderLayout.CENTER);
		setCenteredBounds(560, 380);
		restoreBounds(BOUNDS_KEY);
	}

	private static JScrollPane page(JTextArea text) {
		text.setEditable(false);
		text.setFont(new Font("Monospaced", Font.PLAIN, text.getFont().getSize()));
		return new JScrollPane(text);
	}

	/** Shows the window in front at the page shown last, read when it was last refreshed. */
	public void showCurrentPage() {
		int page = settings.getInt(PAGE_KEY, 0);
		pages.setSelectedIndex(page >= 0 && page < pages.getTabCount() ? page : 0);
		if (databaseText.getText().length() == 0)
			refresh();
		toFront();
		pages.requestFocus();
	}

	/** Reads the information from the database again. */
	public void refresh() {
		ReaderDatabase database = AppContext.getDatabase();
		databaseText.setText(describeDatabase(database));
		databaseText.setCaretPosition(0);
		contentsText.setText(describeContents(database));
		contentsText.setCaretPosition(0);
	}

	/** Keeps the page chosen for the next time. */
	@Override
	public void stateChanged(ChangeEvent e) {
		settings.setInt(PAGE_KEY, pages.getSelectedIndex());
	}

	/** @return the lines about the database itself, or the closed-database line */
	static String describeDatabase(ReaderDatabase database) {
		if (database == null || !database.getConnected())
			return settings.getString("albums.info.closed");
		StringBuffer lines = new StringBuffer();
		line(lines, "albums.info.name", database.getName());
		line(lines, "albums.info.path", database.getPath());
		line(lines, "albums.info.driver", database.getDriverName() + " " + database.getDriverVersion());
		line(lines, "albums.info.version", Integer.valueOf(database.getVersion()));
		line(lines, "albums.info.size", Long.valueOf(database.getDataSize()));
		line(lines, "albums.info.updated", database.getLastUpdateDate());
		return lines.toString();
	}

	/** @return the lines that count what the database holds, or the closed-database line */
	static String describeContents(ReaderDatabase database) {
		if (database == null || !database.getConnected())
			return settings.getString("albums.info.closed");
		StringBuffer lines = new StringBuffer();
		for (int i = 0; i < COUNTED.length; i++)
			line(lines, "albums.info.count." + COUNTED[i], Integer.valueOf(database.countRecords(COUNTED[i])));
		return lines.toString();
	}

	private static void line(StringBuffer lines, String key, Object value) {
		lines.append(settings.formatMessage(key, new Object[] { value == null ? "" : value }));
		lines.append('\n');
	}

	/** Hides the window and keeps its place. */
	@Override
	public void closeWindow() {
		saveBounds(BOUNDS_KEY, false);
		setVisible(false);
	}
}
