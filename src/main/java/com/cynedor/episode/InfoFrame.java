package com.cynedor.episode;

import com.cynedor.ui.MainWindow;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ReaderDatabase;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The window with the information about the open video database: its name,
 * place, driver, version and size, and how many videos, episodes and loans it holds.
 */
public class InfoFrame extends MainWindow {

	static final String BOUNDS_KEY = "video.info.bounds";

	private final JTextArea text = new JTextArea(14, 50);

	public InfoFrame(MainFrame owner) {
		super(com.cynedor.util.Settings.getInstance().getString("video.info.title"));
		text.setEditable(false);
		text.setFont(new Font("Monospaced", Font.PLAIN, text.getFont().getSize()));
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		setCenteredBounds(560, 380);
		restoreBounds(BOUNDS_KEY);
	}

	/** Shows the window in front, with the information read when it was last refreshed. */
	public void display() {
		if (text.getText().length() == 0)
			refresh();
		toFront();
		text.requestFocus();
	}

	/** Reads the information from the database again. */
	public void refresh() {
		text.setText(describe(AppContext.getDatabase()));
		text.setCaretPosition(0);
	}

	/** @return the lines that describe a database, or the closed-database line */
	static String describe(ReaderDatabase database) {
		if (database == null || !database.getConnected())
			return settings.getString("video.info.closed");
		StringBuffer lines = new StringBuffer();
		line(lines, "video.info.name", database.getName());
		line(lines, "video.info.path", database.getPath());
		line(lines, "video.info.driver", database.getDriverName() + " " + database.getDriverVersion());
		line(lines, "video.info.version", Integer.valueOf(database.getVersion()));
		line(lines, "video.info.size", Long.valueOf(database.getDataSize()));
		for (int i = 0; i < HomePanel.COUNTED.length; i++) {
			line(lines, "video.home.count." + HomePanel.COUNTED[i],
					Integer.valueOf(database.countRecords(HomePanel.COUNTED[i])));
		}
		line(lines, "video.info.updated", database.getLastUpdateDate());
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
