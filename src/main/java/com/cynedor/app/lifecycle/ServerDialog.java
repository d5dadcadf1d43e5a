package com.cynedor.app.lifecycle;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui2.ReaderDatabase;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows one database that the running server serves: it connects to the database through the
 * server (MainFrame.createTabContent) and lists its name, its number, its schema version and
 * the date of its last change, and backs it up (BackupTask) with the progress on its bar. The
 * dialog is modal; closing it drops the connection.
 */
class ServerDialog extends BaseDialog implements ActionListener {

    private final ActionButton okButton;
    private final ActionButton backupButton;
    private final RangeProgressBar progressBar = new RangeProgressBar();
    private final String controlPort;
    private final String key;
    private ReaderDatabase database;

    /**
     * @param owner the settings window
     * @param controlPort the control port of the running server
     * @param key the tab key of the database (MainFrame.primaryTabKey ...)
     */
    ServerDialog(MainFrame owner, String controlPort, String key) {
        super(owner, "Served database", true);
        this.controlPort = controlPort;
        this.key = key;

        JPanel infoPanel = new JPanel(new GridBagLayout());
        database = owner.createTabContent(key, controlPort);
        if (database == null) {
            addRow(infoPanel, 0, "Database", "not served");
        } else {
            addRow(infoPanel, 0, "Database", database.getDatabaseName());
            addRow(infoPanel, 1, "Number", "" + database.getPageNumber());
            addRow(infoPanel, 2, "Schema version", "" + database.getSchemaVersion());
            Date changed = database.getLastUpdateDate();
            addRow(infoPanel, 3, "Last change", changed == null ? "" : DateFormat.getDateTimeInstance().format(changed));
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 4;
            c.gridwidth = 2;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(5, 15, 5, 15);
            infoPanel.add(progressBar, c);
        }
        getContentPane().add(infoPanel, "Center");

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 10));
        okButton = new ActionButton("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        backupButton = new ActionButton("Back up");
        backupButton.addActionListener(this);
        backupButton.setEnabled(database != null);
        buttonPanel.add(backupButton);
        getContentPane().add(buttonPanel, "South");
        getRootPane().setDefaultButton(okButton);

        pack();
        centerOnWindow(owner);
    }

    // one label and its value
    private static void addRow(JPanel panel, int y, String label, String value) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = y;
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(y == 0 ? 15 : 0, 15, 5, 5);
        panel.add(new LocalizedLabel(label), c);
        c.gridx = 1;
        c.insets = new Insets(y == 0 ? 15 : 0, 5, 5, 15);
        c.weightx = 0.1;
        panel.add(new JLabel(value == null ? "" : value), c);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            setVisible(false);
        } else if (e.getSource() == backupButton) {
            // the served file is the location that the server reported for the catalogue
            backupButton.setEnabled(false);
            BackupController controller = new BackupController(new BackupController.Target(this,
                    controlPort, database, key, database.getResource()), progressBar);
            BackupTask task = new BackupTask(controller);
            task.setPayload(controller);
            task.start();
        }
    }

    /** Closes the window and the connection to the database. */
    @Override
    public void dispose() {
        if (database != null) {
            database.disconnect(false);
            database = null;
        }
        super.dispose();
    }
}
