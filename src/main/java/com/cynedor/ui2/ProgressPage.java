package com.cynedor.ui2;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class ProgressPage extends BasePanel implements ProgressListener {

	final SearchDialog owner;
	private CancellableTask worker;
	private String filePath;
	private boolean renamePending = false;

	private static final String strings[];

	public ProgressPage(final SearchDialog owner) {

		super(Settings.getInstance().getString(strings[13]), Settings.getInstance().getString(strings[4]));
		this.owner = owner;
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 10));
		this.owner.statusBar = new RangeProgressBar(0, 100);
		panel.add(this.owner.statusBar, strings[2]);

		add(panel, strings[1]);
		this.ready = false;
		complete = false;
		getSettings().put(strings[12], strings[11]);

	}

	@Override
	public void refresh() {

		// The task is not started while this value is set
		Object value = getSettings().get(strings[7]);
		if (value != null) {
			return;
		}
		worker = new TaskRunner(this);
		worker.setPayload(this);
		worker.start();
	}

	@Override
	public String getTitle() {

		return strings[9];
	}

	@Override
	public boolean apply(boolean forward) {

		return true;
	}

	@Override
	public void onProgress(final ResultEvent result) {

		ResultRunnable runnable = new ResultRunnable(this, result);
		try {
			// Handle the result on the event dispatch thread
			SwingUtilities.invokeAndWait(runnable);
		} catch (Exception e) {
		}
	}

	@Override
	public void fail(ResultEvent result) {

		Settings settings[] = AppContext.getSettingsArray();

		String msg = strings[15] + getSettings().get(strings[14]) + strings[0]
				+ getSettings().get(strings[6]) + strings[3];
		if (result.getError() != null) {
			AppLog.rootLog.debug(result.getError(), result.getError());

			String exmsg = result.getError().getMessage();
			if (StringUtil.isBlank(exmsg) || exmsg.indexOf(strings[10]) == -1) {
				ErrorDialog.showErrorIn(this.owner, msg + result.getMessage(), result.getError());
			} else {
				Dialogs.reportError(this.owner, null, msg + Settings.getInstance().getString(strings[8]),
						Settings.getInstance().getString(strings[17]));
				if (settings != null) {
					ErrorDialog.showErrorIn(this.owner, msg + result.getMessage(), result.getError());
				}
			}
			if (settings == null) {
				return;
			}
		}
		Dialogs.reportError(this.owner, null, msg + result.getMessage(), Settings.getInstance()
				.getString(strings[5]));
	}

	@Override
	public Component getComponent() {

		return this.owner;
	}

	/**
	 * If a rename has been deferred, performs it.
	 */
	public void renameTempFile() {

		if (!this.renamePending) {
			return;
		}
		File file = new File(this.filePath);
		String path = file.getName();
		File dest = new File(file.getParentFile(), path.substring(0, path.length() - 4));
		// the open catalogue is closed before its files may be replaced
		ReaderDatabase old = AppContext.getDatabase();
		old.disconnect(false);
		File kept = new File(dest.getPath() + ".old");
		if (dest.exists()) {
			// If target exists, move it aside; it is deleted once the restored folder takes its place
			dest.renameTo(kept);
		}
		if (file.renameTo(dest)) FileUtils.deleteRecursively(kept); else kept.renameTo(dest);

		// the restored catalogue, named after the folder it was backed up from, becomes the open one
		File catalogue = new File(dest, new File(LocationPage.getDatabasePath(owner.searchTab)).getName());
		if (!AppContext.getCurrent().openPath(catalogue.getAbsolutePath(), false, null)) {
			// the restored catalogue did not open: the closed one opens again, as after a backup
			old.openFile(old.getPath(), false, false);
			old.onOpened();
		}
	}

	@Override
	public boolean canClose() {

		this.owner.statusBar.setMessage(strings[16]);
		this.owner.statusBar.reset();
		if (this.worker != null) {
			worker.cancel();
		}
		return true;
	}

	static String setFilePath(ProgressPage page, String filePath) {

		page.filePath = filePath;
		return filePath;
	}

	static String getFilePath(ProgressPage page) {

		return page.filePath;
	}

	static boolean setRenamePending(ProgressPage page, boolean renamePending) {

		page.renamePending = renamePending;
		return renamePending;
	}

	static boolean setDone(ProgressPage page, boolean done) {

		page.ready = done;
		return done;
	}

	static {
		// Decodes the string table from two blocks of length-prefixed entries
		String decoded[] = new String[18];
		int msgCt = 0;
		String string = "";
		int len = string.length();
		char tp = '\u0005';
		int mask = 14;
		boolean lastBlock = false;
		int ci = -1;
		while (true) {
			ci++;
			char[] chars = string.substring(ci, ci + tp).toCharArray();
			int pos = 0;
			do {
				int xorValue;
				switch (pos % 7) {
				case 0:
					xorValue = 38;
					break;
				case 1:
					xorValue = 100;
					break;
				case 2:
					xorValue = 76;
					break;
				case 3:
					xorValue = 20;
					break;
				case 4:
					xorValue = 79;
					break;
				case 5:
					xorValue = 92;
					break;
				default:
					xorValue = 31;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (mask ^ xorValue));
				pos++;
			} while (pos < chars.length);
			decoded[msgCt++] = new String(chars).intern();
			if ((ci += tp) < len) {
				tp = string.charAt(ci);
				continue;
			}
			if (lastBlock) {
				break;
			}
			string = "";
			len = string.length();
			tp = '\u0012';
			ci = -1;
			mask = 61;
			lastBlock = true;
		}
		strings = decoded;
	}
}
