/*
 * Builds the clean-up choices from the open document's item list, then on OK hands the chosen
 * borrower ids and the compact flag to a CleanupTask. The task calls back finished, which marks
 * the clean-up done and disposes the dialog. That makes setVisible in run return, so run unlocks
 * the frame and reloads the document only after a clean-up that finished. The compact choice is
 * kept in the settings between uses.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.TitledPanel;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Cleans up the open loan database: clears the loans of the selected
 * borrowers of the list, or of every borrower in it, and compacts the
 * database afterwards if asked. When the dialog closes the window is
 * unlocked and its list read again.
 */
public class CleanupDialog extends ButtonDialog implements Runnable, ActionListener {

    /** Settings key: compact the database after a clean-up. */
    private static final String COMPACT_KEY = "cleanup.compact";

    private final MainFrame frame;
    private final ItemListPanel list;
    private RadioButton selectedRadio;
    private RadioButton allRadio;
    private LocalizedCheckBox compactBox;
    private boolean cleaned;

    public CleanupDialog(MainFrame frame) {
        super(frame, "Clean up", true);
        this.frame = frame;
        // The list is null when no document is open. Each later use checks for null first, and
        // with no list the dialog still opens with nothing to clear.
        this.list = frame.currentDocument == null ? null : frame.currentDocument.getModel().getItemList();
        Settings settings = Settings.getInstance();
        TitledPanel loansPanel = new TitledPanel(new GridLayout(0, 1), "Clear the loans of");
        // A selection makes the selected borrowers the default. Without one, every borrower is
        // preselected, and that radio is disabled when the list is empty or missing.
        boolean hasSelection = list != null && list.getSelectedCount() > 0;
        selectedRadio = new RadioButton("the selected borrowers", hasSelection);
        selectedRadio.setEnabled(hasSelection);
        allRadio = new RadioButton("every borrower in the list", !hasSelection);
        allRadio.setEnabled(list != null && list.getRowCount() > 0);
        ButtonGroup group = new ButtonGroup();
        group.add(selectedRadio);
        group.add(allRadio);
        loansPanel.add(selectedRadio);
        loansPanel.add(allRadio);
        compactBox = new LocalizedCheckBox("Compact the database");
        // With no stored setting the box starts checked.
        compactBox.setSelected(settings.getBoolean(COMPACT_KEY, true));
        JPanel main = new JPanel(new BorderLayout(5, 5));
        main.add(loansPanel, BorderLayout.CENTER);
        main.add(compactBox, BorderLayout.SOUTH);
        getContentPane().add(main, BorderLayout.CENTER);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.setVisible(false);
        pack();
        centerOnScreen(getSize());
    }

    /** Shows the dialog; when it closes, the window is unlocked and its list read again. */
    public void run() {
        setVisible(true);
        frame.setLocked(false);
        if (cleaned && frame.currentDocument != null) {
            frame.currentDocument.reload(true);
        }
    }

    public void actionPerformed(ActionEvent e) {
        Component source = (Component) e.getSource();
        if (source == cancelButton) {
            dispose();
            return;
        }
        if (source != okButton) {
            return;
        }
        long[] borrowers = chosenBorrowers();
        boolean compact = compactBox.isSelected();
        Settings settings = Settings.getInstance();
        // The choice is stored before the confirmation, so it is kept even if the user then
        // answers no.
        settings.setBoolean(COMPACT_KEY, compact);
        // The question is asked only when there are borrowers to clear, e.g. "3 borrowers: clear
        // their loans?" with the default text. With none, the task still runs and can only
        // compact. Answering no leaves the dialog open.
        if (borrowers.length > 0 && !Dialogs.confirmYesNo(this, borrowers.length + " "
                + settings.getString("cleanup.confirm", "borrowers: clear their loans?"), getTitle())) {
            return;
        }
        // OK is disabled so a second click cannot start another task while this one runs.
        okButton.setEnabled(false);
        setBusy(true);
        new CleanupTask(this, borrowers, compact).start();
    }

    /** @return the ids of the borrowers whose loans are cleared */
    private long[] chosenBorrowers() {
        // An empty array means no loans are cleared.
        if (list == null || !(selectedRadio.isSelected() || allRadio.isSelected())) {
            return new long[0];
        }
        int[] rows;
        if (selectedRadio.isSelected()) {
            rows = list.getSelectedRows();
        } else {
            rows = new int[list.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = i;
            }
        }
        // Rows whose item is null are skipped, and the array is trimmed to the ids found. For
        // example, 5 rows with one null item give 4 ids.
        long[] ids = new long[rows.length];
        int count = 0;
        for (int i = 0; i < rows.length; i++) {
            Item2 borrower = list.getItem(rows[i]);
            if (borrower != null) {
                ids[count++] = borrower.getId();
            }
        }
        long[] result = new long[count];
        System.arraycopy(ids, 0, result, 0, count);
        return result;
    }

    /** Called on the event thread when the clean-up is over. */
    void finished(int borrowers) {
        // run checks this flag after the dialog closes, so a cancelled dialog does not reload the
        // document.
        cleaned = true;
        setBusy(false);
        frame.getStatusBar().setStatus(borrowers + " "
                + Settings.getInstance().getString("cleanup.done", "borrowers cleaned up"));
        dispose();
    }

    /** Clears the loans of the borrowers, then compacts the database. */
    static class CleanupTask extends CancellableTask {
        private final CleanupDialog dialog;
        private final long[] borrowers;
        private final boolean compact;

        CleanupTask(CleanupDialog dialog, long[] borrowers, boolean compact) {
            this.dialog = dialog;
            this.borrowers = borrowers;
            this.compact = compact;
        }

        @Override
        public Object computeResult() {
            // Without a database nothing is cleared or compacted.
            ReaderDatabase db = AppContext.getDatabase();
            if (db == null) {
                return null;
            }
            // A cancel stops the loop between borrowers. Compaction below still runs if it was
            // asked for.
            for (int i = 0; i < borrowers.length && !isCancelled(); i++) {
                db.deleteLoanRecords(borrowers[i]);
            }
            if (compact) {
                db.checkpoint();
            }
            return null;
        }

        @Override
        public void onFinished() {
            // The count reported is the number of ids given to the task, not the number actually
            // cleared.
            dialog.finished(borrowers.length);
        }
    }
}
