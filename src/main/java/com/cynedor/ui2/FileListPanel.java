package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.FileList;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class FileListPanel extends BasePanel implements ActionListener, ProgressListener {

	private JScrollPane scrollPane;
	private FileList fileList;
	private ActionButton browseButton;
	final StatisticsDialog owner;
	private CancellableTask loader;

	public FileListPanel(final StatisticsDialog frame) {
		super(Settings.getInstance().getString(strings[15]), Settings.getInstance().getString(strings[0]));
		final String[] texts = strings;
		this.owner = frame;

		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		frame.progressBar = new RangeProgressBar();
		frame.progressBar.setMessage(texts[2]);
		panel.add(frame.progressBar, texts[9]);

		this.fileList = new FileList(frame.handler.getModel());
		this.fileList.setSelectionMode(0);
		this.fileList.setLegend(frame.entries);
		this.scrollPane = new JScrollPane(this.fileList);
		panel.add(this.scrollPane, texts[13]);

		final JPanel spacer = new JPanel(new FlowLayout(1, 0, 0));
		spacer.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		this.browseButton = new ActionButton(Settings.getInstance().getString(texts[5]));
		this.browseButton.addActionListener(this);
		spacer.add(this.browseButton);
		panel.add(spacer, texts[8]);
		this.add(panel, texts[6]);
		this.ready = false;
		this.modified = false;

		final PropertyStore store = getSettings();
		store.put(texts[11], texts[16]);
	}

	@Override
	public void refresh() {
		final Settings[] next = AppContext.getSettingsArray();
		if (getSettings().get(strings[14]) != null) {
			return;
		}
		switch(((Integer) getSettings().get(strings[3])).intValue()) {
			case 1:
				owner.handler = new FileList(AppContext.getDatabase().queryKeys(AppContext.getDatabase().getTableName(), null));
				if (next == null) {
					break;
				}
				// FALL-THROUGH

			case 2:
				owner.handler = new FileList(AppContext.getCurrent().getSelectedEntry().getItems());
				if (next == null) {
					break;
				}
				// FALL-THROUGH

			case 3:
				owner.handler = new FileList(AppContext.getCurrent().getSelectedEntry().getVectorFor(false));
		}

		this.fileList.setModel(owner.handler.getModel());
		final Hashtable table = new Hashtable();

		final Vector recents = owner.recentFiles;
		int i = 0;
		int size = recents.size();
		final String suffix = strings[4];
		while (i < size) {
			String s = (String) recents.elementAt(i);
			if (s.endsWith(suffix)) {
				s = s.substring(s.indexOf("") + 1);
				int separator = s.indexOf("");
				table.put(s.substring(0, separator), s.substring(separator + 1, s.length() - 5));
			}
			i += 1;
			if (next != null) {
				break;
			}
		}

		owner.progressBar.setMaximum(owner.handler.getModel().getSize());
		this.loader = new TitleLoader(this, table);
		this.loader.setPayload(this);
		this.loader.start();
	}

	@Override
	public String getTitle() {
		return strings[7];
	}

	@Override
	public boolean apply(boolean grab) {
		if (grab) {
			owner.saveList(this.fileList, owner.listPath);
		}
		return true;
	}

	@Override
	public void onProgress(ResultEvent event) {
		ResultTask task = new ResultTask(this, event);
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (Exception x) {}
	}

	@Override
	public void fail(ResultEvent event) {
		Dialogs.reportError(owner.getDialog(), null, event.getMessage(), Settings.getInstance().getString(strings[17]));
	}

	@Override
	public java.awt.Component getComponent() {
		return owner.getDialog();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String path;
		final Settings[] all = AppContext.getSettingsArray();

		final Component src;
		if ((src = (Component) event.getSource()) == this.browseButton) {
			FileListDialog dialog = owner.getDialog();
			FileChooser chooser = new FileChooser(dialog, Settings.getInstance().getString(strings[10]), Settings.getInstance()
				.getString(strings[18]));
			chooser.setDialogKind(2);
			chooser.setDialogType(2);
			chooser.showDialog();
			if ((path = chooser.getSelectedPath()) != null) {
				Settings.getInstance().setString(strings[1], chooser.getDirectory().getPath());
				if (all == null) {
					owner.saveList(this.fileList, path);
				}
			}
		}
	}

	@Override
	public boolean canClose() {
		if (this.owner.pending != 0) {
			return true;
		}
		if (owner.confirmExit()) {
			owner.progressBar.setMessage(strings[12]);
			owner.progressBar.reset();
			if (loader != null) {
				loader.cancel();
			}
			return true;
		}
		return false;
	}

	/** Lets the wizard move on once the titles are read. */
	static void setDone(FileListPanel panel) {
		panel.ready = true;
	}

	/** @return the end of a line of the recent titles that the list page reads */
	static String getRecentSuffix() {
		return strings[4];
	}

	private static final String[] strings;
	// Decodes the string table: each part is split into XOR-masked segments,
	// every segment after the first being preceded by its length.
	static {
		final int[] mask = { 82, 113, 90, 80, 78, 26, 94 };
		final String[] parts = { "", "" };
		final char[] firstLengths = { '\u000e', '\u0011' };
		final int[] keys = { 57, 78 };
		final String[] words = new String[19];
		int idx = 0;
		for (int part = 0; part < parts.length; part++) {
			final String data = parts[part];
			final int len = data.length();
			int n = 0;
			char ch = firstLengths[part];
			for (;;) {
				final String seg = data.substring(n, n + ch);
				char[] buf = seg.toCharArray();
				int i = 0;
				do {
					buf[i] ^= keys[part] ^ mask[i % 7];
					i++;
				} while (i < buf.length);
				words[idx] = new String(buf).intern();
				idx++;
				n += ch;
				if (n >= len) {
					break;
				}
				ch = data.charAt(n);
				n++;
			}
		}
		strings = words;
	}
}
