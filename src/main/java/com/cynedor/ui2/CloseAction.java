package com.cynedor.ui2;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.SettingsPage;

/**
 * Preference page for what happens when the program closes: whether it asks
 * first, whether it backs the database up, and how many backups it keeps.
 */
public class CloseAction extends SettingsPage implements ItemListener {

    /** Setting: ask before the program closes. */
    public static final String KEY_CONFIRM = "close.confirm";
    /** Setting: back the database up when the program closes. */
    public static final String KEY_BACKUP = "close.backup";
    /** Setting: the number of backups kept. */
    public static final String KEY_BACKUP_COUNT = "close.backupCount";
    /** The number of backups kept unless set. */
    public static final int DEFAULT_BACKUP_COUNT = 3;
    /** The most backups that can be kept. */
    public static final int MAX_BACKUP_COUNT = 20;

    private final LocalizedCheckBox confirmBox;
    private final LocalizedCheckBox backupBox;
    private final NumberSpinner countSpinner;

    public CloseAction() {
        super("close.group", null);
        JPanel options = new JPanel(new GridBagLayout());
        confirmBox = new LocalizedCheckBox("close.confirm.label", KEY_CONFIRM);
        place(options, confirmBox, 0, 0, 2);
        backupBox = new LocalizedCheckBox("close.backup.label", settings.getBoolean(KEY_BACKUP, true));
        backupBox.addItemListener(this);
        place(options, backupBox, 0, 1, 2);
        place(options, new LocalizedLabel("close.backupCount.label"), 0, 2, 1);
        countSpinner = new NumberSpinner(new SpinnerNumberModel(
                getBackupCount(settings.getInt(KEY_BACKUP_COUNT, DEFAULT_BACKUP_COUNT)), 1, MAX_BACKUP_COUNT, 1));
        place(options, countSpinner, 1, 2, 1);
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = 3;
        filler.weightx = 1.0;
        filler.weighty = 1.0;
        options.add(new JPanel(), filler);
        add(options, "Center");
        countSpinner.setEnabled(backupBox.isSelected());
    }

    // adds a component at a cell of the page's grid
    private static void place(JPanel panel, Component component, int x, int y, int width) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        c.insets = new Insets(10, 10, 0, 10);
        panel.add(component, c);
    }

    /** @return the stored number of backups, kept within 1 and MAX_BACKUP_COUNT */
    public static int getBackupCount(int stored) {
        return Math.max(1, Math.min(MAX_BACKUP_COUNT, stored));
    }

    /** The number of backups only counts when backups are made. */
    @Override
    public void itemStateChanged(ItemEvent e) {
        countSpinner.setEnabled(backupBox.isSelected());
    }

    @Override
    public boolean save() {
        if (!validateInput()) {
            return false;
        }
        settings.setBoolean(KEY_CONFIRM, confirmBox.isSelected());
        settings.setBoolean(KEY_BACKUP, backupBox.isSelected());
        settings.setInt(KEY_BACKUP_COUNT, getBackupCount(((Number) countSpinner.getValue()).intValue()));
        return true;
    }

    @Override
    public String getHelpTopic() {
        return "close";
    }
}
