/*
 * A preference page with a single check box, read from and written to the settings under
 * Database.BACKUP_ON_CLOSE_KEY. The box starts from the stored value, and save writes it back only
 * after validateInput passes.
 */
package com.cynedor.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import com.cynedor.lookup.Database;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.SettingsPage;

/**
 * Preference page for what happens when the program closes: whether the
 * database is backed up as it is closed (lookup/Database.disconnect).
 */
public class CloseAction extends SettingsPage {

    private final LocalizedCheckBox backupBox;

    public CloseAction() {
        super("close.group", null);
        JPanel options = new JPanel(new GridBagLayout());
        // Defaults to checked when the key has never been stored.
        backupBox = new LocalizedCheckBox("close.backup.label", settings.getBoolean(Database.BACKUP_ON_CLOSE_KEY, true));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(10, 10, 0, 10);
        options.add(backupBox, c);
        // The empty panel in the row below takes all the spare space, so the check box stays at
        // the top-left of the page.
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = 1;
        filler.weightx = 1.0;
        filler.weighty = 1.0;
        options.add(new JPanel(), filler);
        add(options, "Center");
    }

    @Override
    public boolean save() {
        if (!validateInput()) {
            return false;
        }
        settings.setBoolean(Database.BACKUP_ON_CLOSE_KEY, backupBox.isSelected());
        return true;
    }

    @Override
    public String getHelpTopic() {
        return "close";
    }
}
