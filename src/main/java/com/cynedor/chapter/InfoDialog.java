package com.cynedor.chapter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ReaderDatabase;

/**
 * The database information window of the book catalogue: the name, folder
 * and size of the open catalogue, its number of books, the books listed,
 * its last change, and the schema and driver versions. The window stays
 * open beside the main window; refresh reads the values again.
 */
public class InfoDialog extends ButtonDialog implements ActionListener {
    /** Resource keys of the rows, in order. */
    static final String[] ROWS = { "info.name", "info.path", "info.size", "info.records", "info.listed",
            "info.updated", "info.schema", "info.driver" };

    private final MainFrame owner;
    private final JLabel[] values = new JLabel[ROWS.length];

    public InfoDialog(MainFrame owner) {
        super(owner, "info.title", false);
        this.owner = owner;
        JPanel grid = new JPanel(new GridBagLayout());
        grid.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < ROWS.length; i++) {
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridy = i;
            c.insets = new Insets(2, 0, 2, 10);
            grid.add(new LocalizedLabel(ROWS[i]), c);
            values[i] = new JLabel();
            c.gridx = 1;
            c.weightx = 1.0;
            grid.add(values[i], c);
        }
        getContentPane().add(grid, "Center");
        okButton.addActionListener(this);
        helpButton.addActionListener(this);
        panel.remove(cancelButton);
        refresh();
        pack();
        recenter();
    }

    /** Reads the values of the open catalogue again. */
    public void refresh() {
        ReaderDatabase db = AppContext.getDatabase();
        String[] texts = new String[ROWS.length];
        if (db == null) {
            texts[0] = resources.getString("info.none");
        } else {
            texts[0] = db.getDatabaseName();
            texts[1] = db.getPath();
            texts[2] = formatSize(db.getDataSize());
            texts[3] = "" + db.countRecords(db.getTableName());
            ResultsPanelImpl results = MainFrame.getResultsPanel(owner);
            texts[4] = "" + (results == null ? 0 : results.getItems().size());
            Date updated = db.getLastUpdateDate();
            texts[5] = updated == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(updated);
            texts[6] = "" + db.getSchemaVersion();
            String driver = db.getDriverName();
            texts[7] = driver == null ? "" : driver + " " + db.getDriverVersion();
        }
        for (int i = 0; i < ROWS.length; i++) {
            values[i].setText(texts[i] == null ? "" : texts[i]);
        }
    }

    /** @return a size in bytes as kB or MB; empty when unknown (negative) */
    static String formatSize(long bytes) {
        if (bytes < 0) {
            return "";
        }
        if (bytes < 1024 * 1024) {
            return ((bytes + 1023) / 1024) + " kB";
        }
        return String.format("%.1f MB", Double.valueOf(bytes / (1024.0 * 1024.0)));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == helpButton) {
            HelpManager.launchViewTopic(this, "info");
            return;
        }
        setVisible(false);
    }
}
