/*
 * The settings tab that shows and stores the server's three ports. The constructor lays out one
 * row per port and fills the fields through loadSettings. save runs validateInput first, so a
 * rejected entry leaves every stored key unchanged. Validation parses each field with
 * AppUtils.parsePort, reports the first fault in an error dialog and moves focus to that field.
 */
package com.cynedor.app.lifecycle;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.TitledPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JPanel;

/**
 * The application tab of the server settings window: the ports of the database server, of
 * the control port and of the client service (blank: the client service is off).
 */
class ApplicationPage extends SettingsPage {

    /**
     * Shown by loadSettings when the settings hold no value under the port keys.
     */
    static final int DEFAULT_DATABASE_PORT = 9001;
    static final int DEFAULT_CONTROL_PORT = 9010;

    private static final String ERROR_TITLE = "Server settings";

    private final String settingPrefix;

    protected ContextTextField databasePortField;
    protected ContextTextField controlPortField;
    protected ContextTextField clientPortField;

    public ApplicationPage(MainFrame owner, String prefix) {
        super(prefix, "Application");
        this.settingPrefix = prefix;

        JPanel contentPanel = new JPanel(new GridBagLayout());
        TitledPanel portPanel = new TitledPanel(new GridBagLayout(), "Ports");
        GridBagConstraints c = new GridBagConstraints();
        databasePortField = new ContextTextField(6, 5);
        controlPortField = new ContextTextField(6, 5);
        clientPortField = new ContextTextField(6, 5);
        addRow(portPanel, c, 0, "Database server port", databasePortField);
        addRow(portPanel, c, 1, "Control port", controlPortField);
        addRow(portPanel, c, 2, "Client service port (blank: off)", clientPortField);

        // c still carries the last row's values from addRow (gridx 1, gridy 2, weightx 0.1), so
        // each constraint the panel placement needs is set again here.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 5, 10);
        c.weightx = 0.1;
        c.weighty = 0.1;
        contentPanel.add(portPanel, c);
        add(contentPanel, "North");
        loadSettings();
    }

    // one label and its field
    private static void addRow(JPanel panel, GridBagConstraints c, int y, String label, ContextTextField field) {
        // Every constraint used is set on each call because one constraints object serves all
        // rows. The label column gets weight 0, so extra width goes to the field column.
        c.gridy = y;
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 20, 5, 5);
        c.weightx = 0.0;
        panel.add(new LocalizedLabel(label), c);
        c.gridx = 1;
        c.insets = new Insets(0, 5, 5, 10);
        c.weightx = 0.1;
        panel.add(field, c);
    }

    @Override
    public void loadSettings() {
        databasePortField.setText("" + settings.getInt(DatabaseServerThread.getPortKey(), DEFAULT_DATABASE_PORT));
        controlPortField.setText("" + settings.getInt(RemoteControlThread.getPortKey(), DEFAULT_CONTROL_PORT));
        // The client port is kept as text, not a number, so that blank (service off) can be stored
        // and shown as an empty field.
        clientPortField.setText(settings.getString(ReaderApp.getClientPortKey(), ""));
    }

    /**
     * The database and control ports must be valid port numbers, the client port blank or
     * valid, and no two of the ports the same.
     */
    @Override
    public boolean validateInput() {
        if (!super.validateInput()) {
            return false;
        }
        // parsePort gives -1 for blank text, non-digits, more than five characters or a value
        // outside 1 to 65535: "70000" gives -1, " 9001 " gives 9001.
        int databasePort = AppUtils.parsePort(databasePortField.getText());
        if (databasePort == -1) {
            return reject(databasePortField, "The database server port must be a number from 1 to 65535.");
        }
        int controlPort = AppUtils.parsePort(controlPortField.getText());
        if (controlPort == -1) {
            return reject(controlPortField, "The control port must be a number from 1 to 65535.");
        }
        // The ports must also differ from one another: a database port of 9001 and a control port
        // of 9001 are rejected here.
        if (controlPort == databasePort) {
            return reject(controlPortField, "The control port must differ from the database server port.");
        }
        String client = clientPortField.getText().trim();
        // A blank client port skips both the range check and the clash check.
        if (client.length() > 0) {
            int clientPort = AppUtils.parsePort(client);
            if (clientPort == -1) {
                return reject(clientPortField, "The client service port must be blank or a number from 1 to 65535.");
            }
            if (clientPort == databasePort || clientPort == controlPort) {
                return reject(clientPortField, "The client service port must differ from the other ports.");
            }
        }
        return true;
    }

    /**
     * Always returns false, so each check can return its result directly. Selecting the text lets
     * the user type over the rejected value.
     */
    private boolean reject(ContextTextField field, String message) {
        Dialogs.reportError(this, null, message, ERROR_TITLE);
        field.selectAll();
        field.requestFocus();
        return false;
    }

    @Override
    public boolean save() {
        if (!validateInput()) {
            return false;
        }
        // validateInput has just passed, so parsePort cannot return -1 in these calls.
        settings.setInt(DatabaseServerThread.getPortKey(), AppUtils.parsePort(databasePortField.getText()));
        // the server listens on one key, this window sends to the other
        settings.setInt(RemoteControlThread.getPortKey(), AppUtils.parsePort(controlPortField.getText()));
        settings.setInt(MainFrame.getControlPortKey(), AppUtils.parsePort(controlPortField.getText()));
        // Stored trimmed, so text made only of spaces is saved as blank and the service stays off.
        settings.setString(ReaderApp.getClientPortKey(), clientPortField.getText().trim());
        return true;
    }

    @Override
    public String getHelpTopic() {
        // The topic is the settings prefix given to the constructor followed by "application".
        return settingPrefix + "application";
    }
}
