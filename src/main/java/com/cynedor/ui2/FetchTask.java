package com.cynedor.ui2;

import javax.swing.SwingUtilities;

import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.StringUtil;

/**
 * Reads the link of each selected entry of the results window over HTTP and
 * writes what came of it (the size of the page, or the error) into the
 * window's result column; stops when cancelled.
 */
class FetchTask extends CancellableTask {
    final ResultsWindow owner;
    final int[] rows;

    FetchTask(ResultsWindow owner, int[] rows) {
        this.owner = owner;
        this.rows = rows;
    }

    public Object computeResult() {
        BookTableModel model = (BookTableModel) owner.resultTable.getModel();
        for (int i = 0; i < rows.length && !isCancelled(); i++) {
            final int row = rows[i];
            String link = model.getObject(row).getUserKey();
            String result;
            if (StringUtil.isBlank(link)) {
                result = "";
            } else {
                try {
                    String page = owner.connection.getContents(link);
                    result = String.valueOf(page == null ? 0 : page.length());
                } catch (Exception e) {
                    AppLog.rootLog.debug(e, e);
                    result = e.getMessage() == null ? e.toString() : e.getMessage();
                }
            }
            final String value = result;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    owner.resultTable.getModel().setValueAt(value, row, owner.column);
                }
            });
        }
        return null;
    }

    public void onFinished() {
        owner.statusBar.setActive(false);
        owner.setActionState(false);
        owner.showCount();
    }
}
