/*
 * Builds a modal dialog where the user edits one stored database connection: a driver choice,
 * host, password, URL, user, path and key file. The dialog fills the form from `resources` keys
 * that start with `keyPrefix`, and it can try a live JDBC connection through `DriverManager`. On
 * OK it checks the inputs and writes them back under the same prefix. Every button and the driver
 * combo report to the single `actionPerformed`, which dispatches by event source. Choosing a
 * driver calls `applyDriverDefaults`, which overwrites the fields with preset values. All labels,
 * resource keys and messages are taken by index from the `decodedStrings` table, which is built
 * once in the static initializer.
 */
package com.cynedor.lookup;

import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.util.StringUtil2;
import com.cynedor.util.AppLog;
import com.cynedor.help.HelpManager;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.ValidatedComboBox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * The dialog is its own `ActionListener`, so each control it wires up reports back to the same
 * `actionPerformed` method.
 */
public class DatabaseConnectionDialog extends ButtonDialog implements ActionListener {
    /**
     * Prepended to every per-connection resource key when fields are loaded and saved, so dialogs
     * given different prefixes keep separate stored settings.
     */
    private String keyPrefix;

    // controls
    private JPanel formPanel;

    /**
     * Its selected index is the driver number passed to `applyDriverDefaults`; index 0 means
     * restore the values captured in the default fields.
     */
    private ValidatedComboBox driverChooser;

    private ContextTextField hostField;

    private JPasswordField passwordField;

    private ContextTextField urlField;

    private ContextTextField userField;

    private ContextTextField pathField;

    private ActionButton pathBrowseButton;

    private ContextTextField keyFileField;

    private ActionButton keyBrowseButton;

    private ActionButton testButton;

    // driver defaults
    private String defaultHost;

    private String defaultPassword;

    private String defaultUrl;

    private String defaultUser;

    private String defaultPath;

    private String defaultKeyFile;

    /**
     * Modal dialog owned by the main window, titled from a `Settings` string. `keyPrefix` is
     * assigned before `buildLayout` because the layout reads the initial field values through keys
     * built from it.
     */
    public DatabaseConnectionDialog(MainWindow mainWindow, String keyPrefix) {
        super(mainWindow, Settings.getInstance().getString(decodedStrings[41]), true);
        this.keyPrefix = keyPrefix;
        buildLayout();
    }

    /**
     * Same as the other constructor but owned by another dialog, so it can be opened from inside
     * an existing modal dialog.
     */
    public DatabaseConnectionDialog(BaseDialog owner, String keyPrefix) {
        super(owner, Settings.getInstance().getString(decodedStrings[36]), true);
        this.keyPrefix = keyPrefix;
        buildLayout();
    }

    /**
     * Lays out a label/field grid, one row per setting, with an extra browse button in a third
     * column on the path and key-file rows. A single `GridBagConstraints` is reused, so every
     * property is reset before each component; otherwise values such as `fill` or `weightx` would
     * leak from the previous control. Labels get `weightx` 0 and fields get 1, so extra width goes
     * only to the fields.
     */
    private void buildLayout() {
        setSizeCentered(400, 300);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        int row = 0;
        int col = 0;
        formPanel = new JPanel(gridbag);

        // driver
        int driverLabelIndex = 65;
        LocalizedLabel driverLabel = new LocalizedLabel(decodedStrings[driverLabelIndex]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 10);
        gridbag.setConstraints(driverLabel, c);
        formPanel.add(driverLabel);

        col++;
        // Index 0 is selected before this dialog is added as a listener, so no selection event
        // reaches `applyDriverDefaults` while the form is still being built.
        driverChooser = new ValidatedComboBox(resources.getStringArray(decodedStrings[1]));
        driverChooser.setSelectedIndex(0);
        driverChooser.addActionListener(this);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 0);
        gridbag.setConstraints(driverChooser, c);
        formPanel.add(driverChooser);

        // host
        row++;
        col = 0;
        int hostLabelIndex = 54;
        LocalizedLabel hostLabel = new LocalizedLabel(decodedStrings[hostLabelIndex]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 10);
        gridbag.setConstraints(hostLabel, c);
        formPanel.add(hostLabel);

        col++;
        // Each text field starts with the stored value for this prefix, or empty if none is
        // stored; the second argument is the column width.
        hostField = new ContextTextField(resources.getString(keyPrefix + decodedStrings[63],
                ""), 20);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 0);
        gridbag.setConstraints(hostField, c);
        formPanel.add(hostField);

        // password
        row++;
        col = 0;
        int passwordLabelIndex = 30;
        LocalizedLabel passwordLabel = new LocalizedLabel(decodedStrings[passwordLabelIndex]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 10);
        gridbag.setConstraints(passwordLabel, c);
        formPanel.add(passwordLabel);

        col++;
        // The password is read through `getSecret` rather than `getString`, and the same pair is
        // used to save it in `saveSettings`.
        passwordField = new JPasswordField(resources.getSecret(keyPrefix
                + decodedStrings[32]), 20);
        // Copies the host field's font so the password row looks like the other text rows; this
        // needs `hostField` to be created first.
        passwordField.setFont(hostField.getFont());
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 0);
        gridbag.setConstraints(passwordField, c);
        formPanel.add(passwordField);

        // url
        row++;
        col = 0;
        int urlLabelIndex = 62;
        LocalizedLabel urlLabel = new LocalizedLabel(decodedStrings[urlLabelIndex]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 10);
        gridbag.setConstraints(urlLabel, c);
        formPanel.add(urlLabel);

        col++;
        urlField = new ContextTextField(resources.getString(keyPrefix + decodedStrings[64],
                ""), 40);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 0);
        gridbag.setConstraints(urlField, c);
        formPanel.add(urlField);

        // user
        row++;
        col = 0;
        int userLabelIndex = 34;
        LocalizedLabel userLabel = new LocalizedLabel(decodedStrings[userLabelIndex]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 10);
        gridbag.setConstraints(userLabel, c);
        formPanel.add(userLabel);

        col++;
        userField = new ContextTextField(resources.getString(keyPrefix
                + decodedStrings[19], ""), 20);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 0);
        gridbag.setConstraints(userField, c);
        formPanel.add(userField);

        // path
        row++;
        col = 0;
        int pathLabelIndex = 20;
        LocalizedLabel pathLabel = new LocalizedLabel(decodedStrings[pathLabelIndex]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 10);
        gridbag.setConstraints(pathLabel, c);
        formPanel.add(pathLabel);

        col++;
        pathField = new ContextTextField(resources.getString(keyPrefix
                + decodedStrings[47], ""), 40);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 0);
        gridbag.setConstraints(pathField, c);
        formPanel.add(pathField);

        col++;
        int pathButtonIndex = 27;
        // Browse buttons sit in column 2 with `fill` NONE and `weightx` 0, so they keep their
        // natural size while the field beside them stretches.
        pathBrowseButton = new ActionButton(decodedStrings[pathButtonIndex]);
        pathBrowseButton.addActionListener(this);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(0, 5, 0, 10);
        gridbag.setConstraints(pathBrowseButton, c);
        formPanel.add(pathBrowseButton);

        // key file
        row++;
        col = 0;
        int keyFileLabelIndex = 10;
        LocalizedLabel keyFileLabel = new LocalizedLabel(decodedStrings[keyFileLabelIndex]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 10);
        gridbag.setConstraints(keyFileLabel, c);
        formPanel.add(keyFileLabel);

        col++;
        keyFileField = new ContextTextField(resources.getString(keyPrefix
                + decodedStrings[67], ""), 40);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.insets = new Insets(2, 10, 2, 0);
        gridbag.setConstraints(keyFileField, c);
        formPanel.add(keyFileField);

        col++;
        int keyButtonIndex = 70;
        keyBrowseButton = new ActionButton(decodedStrings[keyButtonIndex]);
        keyBrowseButton.addActionListener(this);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(0, 5, 0, 10);
        gridbag.setConstraints(keyBrowseButton, c);
        formPanel.add(keyBrowseButton);

        // test button
        row++;
        col = 0;
        int testButtonIndex = 2;
        testButton = new ActionButton(decodedStrings[testButtonIndex]);
        testButton.addActionListener(this);
        // The test button spans all three columns and is anchored NORTH, which centres it under
        // the form.
        c.anchor = GridBagConstraints.NORTH;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(5, 5, 10, 10);
        gridbag.setConstraints(testButton, c);
        formPanel.add(testButton);

        // add to dialog
        int layoutIndex = 42;
        // The form panel goes into the content pane under a layout constraint taken from the
        // string table.
        getContentPane().add(formPanel, decodedStrings[layoutIndex]);

        // listen to buttons
        okButton.addActionListener(this);
        helpButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // save driver defaults
        defaultHost = resources.getString(decodedStrings[33], "");
        defaultPassword = resources.getSecret(decodedStrings[13]);
        defaultUrl = resources.getString(decodedStrings[23], "");
        defaultUser = resources.getString(decodedStrings[61], "");
        defaultPath = resources.getString(decodedStrings[66], "");
        defaultKeyFile = resources.getString(decodedStrings[43], "");

        // adjust size
        pack();
    }

    /**
     * Package-level static accessor that hands out the given dialog's host field.
     */
    static ContextTextField getHostField(DatabaseConnectionDialog dialog) {
        return dialog.hostField;
    }

    // ---------------------------------------------------
    // public methods
    // ---------------------------------------------------
    @Override
    public void setVisible(boolean show) {
        // The focus request is started before `super.setVisible`, because showing a modal dialog
        // blocks until it is hidden; a request started after that call would run only once the
        // dialog had closed.
        if (show)
            new DelayedFocusRequest(this).start();
        super.setVisible(show);
    }

    /**
     * Tries to open a real connection from the current field values in two stages. If the driver
     * class cannot be loaded, or `SQLException` is thrown while connecting or reading metadata, it
     * reports an error and returns false without further steps. On success it shows the URL,
     * driver name and driver version, closes the connection and returns true.
     */
    public boolean testConnection() {
        // load driver
        try {
            Database.loadDriverClass(userField.getText().trim(), pathField
                    .getText().trim());
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            Object[] args = {e1.getMessage()};
            int driverErrorIndex = 37;
            Dialogs.reportError(this, null, resources.formatMessage(decodedStrings[driverErrorIndex], args),
                    resources.getString(decodedStrings[26]));
            return false;
        }
        // connect
        try {
            // Connection properties are one fixed key/value pair plus the host text and the
            // password; the password `char[]` is turned into a `String` because `Properties`
            // stores strings.
            Properties properties = new Properties();
            properties.setProperty(decodedStrings[11], decodedStrings[38]);
            properties.setProperty(decodedStrings[14], hostField.getText()
                    .trim());
            properties.setProperty(decodedStrings[60], new String(
                    passwordField.getPassword()));
            Connection connection = DriverManager.getConnection(urlField
                    .getText().trim(), properties);

            // report success
            DatabaseMetaData metaData = connection.getMetaData();
            // Message arguments in order: the connection URL wrapped by `StringUtil.wrapLines`,
            // then the driver name, then the driver version.
            Object args[] = {StringUtil.wrapLines(metaData.getURL()),
                    metaData.getDriverName(), metaData.getDriverVersion()};
            int successIndex = 18;
            String detail = resources.formatMessage(decodedStrings[successIndex], args);
            AppLog.rootLog.debug(detail);
            Dialogs.showInformation(this, null, detail, resources
                    .getString(decodedStrings[55]));

            // clean up
            connection.close();
            return true;
        } catch (SQLException e) {
            // The full exception goes to the debug log, while the user sees only its message
            // formatted into the error text.
            AppLog.rootLog.debug(e, e);
            Object[] args = {e.getMessage()};
            int connectErrorIndex = 7;
            Dialogs.reportError(this, null, resources.formatMessage(decodedStrings[connectErrorIndex], args),
                    resources.getString(decodedStrings[12]));
            return false;
        }
    }

    /**
     * Checks URL, then user, then key file, and stops at the first blank one: it reports the
     * error, moves focus to that field and returns false. For example, if URL and user are both
     * blank, only the URL error is shown and the user field is never checked. Host, password and
     * path are not checked.
     */
    public boolean validateInputs() {
        // url
        if (StringUtil.isBlank(urlField.getText().trim())) {
            int urlErrorIndex = 22;
            Dialogs.reportError(this, null, resources.getString(decodedStrings[urlErrorIndex]),
                    resources.getString(decodedStrings[12]));
            urlField.requestFocus();
            return false;
        }
        // user
        if (StringUtil.isBlank(userField.getText().trim())) {
            int userErrorIndex = 56;
            Dialogs.reportError(this, null, resources.getString(decodedStrings[userErrorIndex]),
                    resources.getString(decodedStrings[12]));
            userField.requestFocus();
            return false;
        }
        // key file
        if (StringUtil.isBlank(keyFileField.getText().trim())) {
            int keyFileErrorIndex = 46;
            Dialogs.reportError(this, null, resources.getString(decodedStrings[keyFileErrorIndex]),
                    resources.getString(decodedStrings[12]));
            keyFileField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Fills the form with preset values for the chosen driver. The path field and its browse
     * button are re-enabled first, so a choice made after driver 1 (which disables them) gets them
     * back. An index with no case leaves the fields unchanged apart from that re-enabling.
     */
    public void applyDriverDefaults(int driver) {
        // enable defaults for driver
        pathField.setEnabled(true);

        Settings[] testModeTest = Database.getSettingsCache();
        pathBrowseButton.setEnabled(true);
        Settings[] testModeTest2 = testModeTest;
        switch (driver) {
        case 0:
            // restore the saved defaults
            hostField.setText(defaultHost);
            passwordField.setText(defaultPassword);
            urlField.setText(defaultUrl);
            userField.setText(defaultUser);
            pathField.setText(defaultPath);
            keyFileField.setText(defaultKeyFile);
            if (testModeTest2 == null) {
                return;
            }
        case 1:
            // For this driver the path cannot be edited or browsed; it is set to a fixed resource
            // value instead.
            pathField.setEnabled(false);
            pathBrowseButton.setEnabled(false);
            urlField.setText(resources.getString(decodedStrings[57]));
            userField.setText(resources.getString(decodedStrings[17]));
            pathField.setText(resources.getString(decodedStrings[40]));
            // The key file is built by joining a base directory from resources with a relative
            // path whose separators are first converted to the local platform form.
            keyFileField.setText(FileUtils.joinPath(resources
                    .getString(decodedStrings[21]), FileUtils.toLocalSeparators(resources
                    .getString(decodedStrings[44]))));
            if (testModeTest2 == null) {
                return;
            }
        case 2:
            urlField.setText(resources.getString(decodedStrings[48]));
            userField.setText(resources.getString(decodedStrings[58]));
            // The path is the first entry under the base directory that matches the resource list
            // string; see `findMatchingValue`.
            pathField.setText(findMatchingValue(resources
                    .getString(decodedStrings[68]), resources
                    .getString(decodedStrings[45])));
            keyFileField.setText(FileUtils.joinPath(resources
                    .getString(decodedStrings[4]), FileUtils.toLocalSeparators(resources
                    .getString(decodedStrings[9]))));
            if (testModeTest2 == null) {
                return;
            }
        case 3:
            urlField.setText(resources.getString(decodedStrings[25]));
            userField.setText(resources.getString(decodedStrings[50]));
            pathField.setText(FileUtils.joinPath(resources
                    .getString(decodedStrings[4]), FileUtils.toLocalSeparators(resources
                    .getString(decodedStrings[51]))));
            keyFileField.setText(FileUtils.joinPath(resources
                    .getString(decodedStrings[4]), FileUtils.toLocalSeparators(resources
                    .getString(decodedStrings[52]))));
            if (testModeTest2 == null) {
                return;
            }
        case 4:
            urlField.setText(resources.getString(decodedStrings[31]));
            userField.setText(resources.getString(decodedStrings[39]));
            pathField.setText(resources.getString(decodedStrings[59]));
            keyFileField.setText(FileUtils.joinPath(resources
                    .getString(decodedStrings[4]), FileUtils.toLocalSeparators(resources
                    .getString(decodedStrings[53]))));
            if (testModeTest2 == null) {
                return;
            }
        case 5:
            urlField.setText(resources.getString(decodedStrings[0]));
            userField.setText(resources.getString(decodedStrings[49]));
            pathField.setText(resources.getString(decodedStrings[28]));
            keyFileField.setText(FileUtils.joinPath(resources
                    .getString(decodedStrings[4]), FileUtils.toLocalSeparators(resources
                    .getString(decodedStrings[29]))));
            break;
        default:
        }
    }

    /**
     * Returns `prefix` unchanged when `list` is blank. Otherwise it joins a base directory from
     * resources with `prefix` and lists the names in that folder. It returns the full path of the
     * first child for which `StringUtil2.indexOfIgnoreCase(child, list)` is not -1. If nothing
     * matches, or any exception is thrown while listing, it falls back to the bare `prefix`, not
     * the joined parent path. For example, children `[a, b]` where only `b` matches give
     * `parent/b`.
     */
    protected String findMatchingValue(String prefix, String list) {
        Settings[] testModeTest = Database.getSettingsCache();
        if (StringUtil.isBlank(list))
            return prefix;

        // list matching values from the file system
        String parent = FileUtils.joinPath(resources.getString(decodedStrings[4]),
                FileUtils.toLocalSeparators(prefix));
        try {
            String[] children = FileUtils.listNames(parent);
            int i = 0;
            do {
                if (i >= children.length) {
                    return prefix;
                }
                if (StringUtil2.indexOfIgnoreCase(children[i], list) != -1)
                    return FileUtils.joinPath(parent, children[i]);
                i++;
            } while (testModeTest == null);
            return prefix;
        } catch (Exception e) {
        }
        return prefix;
    }

    /**
     * Writes every field under `keyPrefix`. Text values are trimmed before storing; the password
     * is stored as a secret exactly as typed, with no trimming.
     */
    public void saveSettings() {
        resources.setString(keyPrefix + decodedStrings[8], hostField
                .getText().trim());
        resources.setSecret(keyPrefix + decodedStrings[6],
                new String(passwordField.getPassword()));
        resources.setString(keyPrefix + decodedStrings[5], urlField
                .getText().trim());
        resources.setString(keyPrefix + decodedStrings[16], userField
                .getText().trim());
        resources.setString(keyPrefix + decodedStrings[3], pathField
                .getText().trim());
        resources.setString(keyPrefix + decodedStrings[24], keyFileField
                .getText().trim());
    }

    // ---------------------------------------------------
    // ActionListener interface methods
    // ---------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent event) {
        Settings[] testModeTest = Database.getSettingsCache();
        // Sources are compared by identity against the dialog's own controls, so a component that
        // is not listed here does nothing.
        Component source = (Component) event.getSource();
        Settings[] testModeTest2 = testModeTest;
        // OK stays open if validation fails. Otherwise the inherited `hidden` flag is set and
        // settings are saved before `dispose`, so the values are stored before the window goes
        // away.
        if (source == okButton) {
            if (!validateInputs())
                return;
            hidden = true;
            saveSettings();
            dispose();
            if (testModeTest2 == null) {
                return;
            }
        }
        if (source == helpButton) {
            dispose();
            if (testModeTest2 == null) {
                return;
            }
        }
        if (source == cancelButton) {
            int helpTopicIndex = 69;
            HelpManager.launchViewTopic(this, decodedStrings[helpTopicIndex]);
            if (testModeTest2 == null) {
                return;
            }
        }
        if (source == pathBrowseButton) {
            // The chooser opens at the current path text, and the field changes only when the
            // chooser returns a non-null selection, so cancelling leaves the old value.
            FileChooser browser = new FileChooser(null, resources
                    .getString(decodedStrings[15]), pathField.getText().trim());
            browser.resetFilters();
            browser.setDialogType(1);
            browser.showDialog();
            if (browser.getSelectedPath() != null) {
                String path = browser.getSelectedPath();

                pathField.setText(path);
            }
            if (testModeTest2 == null) {
                return;
            }
        }
        if (source == keyBrowseButton) {
            // Same flow as the path browser but for the key file, with an extra selection mode set
            // before the chooser is shown.
            FileChooser browser = new FileChooser(null, resources
                    .getString(decodedStrings[35]), keyFileField.getText().trim());
            browser.resetFilters();
            browser.setDialogType(1);
            browser.setSelectionMode(1);
            browser.showDialog();
            if (browser.getSelectedPath() != null) {
                String path = browser.getSelectedPath();

                keyFileField.setText(path);
            }
            if (testModeTest2 == null) {
                return;
            }
        }
        // The connection test runs only after the same checks OK uses, so a blank URL, user or key
        // file is reported instead of tried.
        if (source == testButton) {
            if (!validateInputs())
                return;
            testConnection();
            if (testModeTest2 == null) {
                return;
            }
        }
        // A change of driver loads that driver's presets, replacing whatever the user had typed.
        if (source == driverChooser)
            applyDriverDefaults(driverChooser.getSelectedIndex());
    }

    /**
     * Fixed-size table of labels, resource keys and messages, looked up by numeric index
     * throughout the class; the indices used elsewhere must stay in step with the order in which
     * entries are filled.
     */
    private static final String[] decodedStrings;

    static {
        // Holds 71 entries, filled in order by the two passes below.
        final String[] decoded = new String[71];
        int strIndex = 0;
        String str = "";
        int length = str.length();
        // `c` holds the length of the entry about to be read; the first entry of the first block
        // has a fixed length. Each later entry's length is the character just before it.
        char c = 17;
        int startIndex = -1;
        string: while (true) {
            int key = 74;
            startIndex++;
            // `startIndex` starts at -1 and is incremented first, so each read begins just after
            // the length character that was consumed.
            String encoded = str.substring(startIndex, startIndex + c);
            int index = -1;
            while (true) {
                char[] chars = encoded.toCharArray();
                int len = chars.length;
                int i = 0;
                // each character is xored with the block key and a 7-entry mask
                do {
                    int mask;
                    switch (i % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 82;
                        break;
                    }
                    // Each character is XORed with the block key combined with a mask chosen by
                    // position modulo 7, so the mask pattern repeats every seven characters.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < len);
                // Interning makes each table entry share the canonical string instance for its
                // value.
                String value = new String(chars).intern();
                // `index` is -1 while reading the first block, where the default branch also
                // switches to the second block once the first is used up; it is 0 in the second
                // block, which ends the outer loop when its last entry is read.
                switch (index) {
                case 0:
                    decoded[strIndex++] = value;
                    if ((startIndex += c) < length) {
                        c = str.charAt(startIndex);
                        break;
                    }
                    break string;
                default:
                    decoded[strIndex++] = value;
                    if ((startIndex += c) < length) {
                        c = str.charAt(startIndex);
                        continue string;
                    }
                    // switch to the second encoded block
                    str = "";
                    length = str.length();
                    c = 7;
                    startIndex = -1;
                    break;
                }
                key = 76;
                startIndex++;
                encoded = str.substring(startIndex, startIndex + c);
                index = 0;
            }
        }
        // The table is published to the static field only after both blocks have been read.
        decodedStrings = decoded;
    }
}
