/*
 * Page of a tools dialog that offers three check boxes, with labels and settings keys taken from a
 * string table built once in a static initializer. The constructor lays the boxes out in a grid
 * and registers the page as their item listener, so each toggle recomputes the inherited ready
 * flag and asks the owner's button bar to update. refresh applies the same rule and also disables
 * the second box unless the database mode is 1. apply checks each selected option's target path
 * against the data, collection or install directory before writing the three flags and one fixed
 * value into the shared settings map.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.FileUtils;

/**
 * A page with three check box options; it can only be applied while at least
 * one of them is selected.
 */
class CheckOptionsPanel extends BasePanel implements ItemListener {
    /**
     * The three options all start selected. The page is ready only while at least one of them is
     * selected and no settings array is active.
     */
    protected LocalizedCheckBox autoBackup;
    protected LocalizedCheckBox autoUpdate;
    protected LocalizedCheckBox autoIndex;
    /**
     * Owner dialog: its button bar is updated after each change to the ready state, and it is the
     * parent of the error dialogs shown by apply.
     */
    final ToolsDialog owner;
    /**
     * Position-indexed table of lookup keys, settings keys and texts; it is filled once by the
     * static initializer and only read after that.
     */
    private static final String[] labels;

    static {
        // Holds 22 entries, and count advances by one per decoded segment, so the segments in both
        // blocks must total at most 22.
        String[] decoded = new String[22];
        int count = 0;
        // Each block holds length-prefixed segments that are XOR-decoded in turn
        String encodedStrings = "";
        int encodedLength = encodedStrings.length();
        // Length of the first segment; each later length is the char value of the character that
        // follows the previous segment.
        int segmentLength = 17;
        // Starts at -1 because every pass first increments pos, which skips the length character
        // in front of each later segment.
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            String encoded = encodedStrings.substring(pos, pos + segmentLength);
            {
                char[] chars = encoded.toCharArray();
                // The key differs per block, and each character is XORed with key ^ mask, where
                // the mask cycles through seven values by index.
                int key = secondBlock ? 61 : 68;
                int i = 0;
                do {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 5;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 114;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 12;
                            break;
                    }
                    // For the first block, index 0 uses 68 ^ 5 = 65, and index 7 reuses that value
                    // because i % 7 wraps around.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                // Interned, so an entry equal to a string literal elsewhere shares that literal's
                // instance.
                decoded[count++] = new String(chars).intern();
            }
            // pos now points at the character after the segment, which supplies the next segment's
            // length.
            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encodedStrings.charAt(pos);
                continue;
            }
            // When the first block runs out, the loop switches to the second block with its own
            // key and start length; when the second runs out, the loop stops.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            encodedStrings = "";
            encodedLength = encodedStrings.length();
            segmentLength = 18;
            pos = -1;
        }
        labels = decoded;
    }

    /**
     * Builds the three check boxes and a filler row in a grid, then adds the grid to this page
     * under a constraint key taken from the table.
     */
    public CheckOptionsPanel(ToolsDialog dialog) {
        // Both base-class arguments are localized texts looked up through Settings by key.
        super(Settings.getInstance().getString(CheckOptionsPanel.labels[18]), Settings.getInstance().getString(CheckOptionsPanel.labels[19]));
        this.owner = dialog;

        JPanel contentPanel = new JPanel();
        GridBagLayout gbLayout = new GridBagLayout();
        GridBagConstraints gbConstraints = new GridBagConstraints();
        contentPanel.setLayout(gbLayout);

        // row 0
        int row = 0;
        int col = 0;
        autoBackup = new LocalizedCheckBox(CheckOptionsPanel.labels[10], true);
        // Each box reports to this page, so itemStateChanged runs on every toggle.
        autoBackup.addItemListener(this);
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        gbConstraints.gridx = col;
        gbConstraints.gridy = row;
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.gridheight = 1;
        gbConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The first row gets a 15-pixel top inset, and the rows below get 5.
        gbConstraints.insets = new Insets(15, 10, 5, 15);
        gbConstraints.weightx = 0.1;
        gbConstraints.weighty = 0.;
        gbLayout.setConstraints(autoBackup, gbConstraints);
        contentPanel.add(autoBackup);

        // row 1
        row++;
        col = 0;
        autoUpdate = new LocalizedCheckBox(CheckOptionsPanel.labels[13], true);
        autoUpdate.addItemListener(this);
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        gbConstraints.gridx = col;
        gbConstraints.gridy = row;
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.gridheight = 1;
        gbConstraints.fill = GridBagConstraints.HORIZONTAL;
        gbConstraints.insets = new Insets(5, 10, 5, 15);
        gbConstraints.weightx = 0.1;
        gbConstraints.weighty = 0.;
        gbLayout.setConstraints(autoUpdate, gbConstraints);
        contentPanel.add(autoUpdate);

        // row 2
        row++;
        col = 0;
        autoIndex = new LocalizedCheckBox(CheckOptionsPanel.labels[5], true);
        autoIndex.addItemListener(this);
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        gbConstraints.gridx = col;
        gbConstraints.gridy = row;
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.gridheight = 1;
        gbConstraints.fill = GridBagConstraints.HORIZONTAL;
        gbConstraints.insets = new Insets(5, 10, 5, 15);
        gbConstraints.weightx = 0.1;
        gbConstraints.weighty = 0.;
        gbLayout.setConstraints(autoIndex, gbConstraints);
        contentPanel.add(autoIndex);

        // row 3
        row++;
        col = 0;
        // The empty label in the last row takes all of the vertical weight (0.1 against 0 for the
        // boxes), which keeps the boxes packed at the top.
        LocalizedLabel filler = new LocalizedLabel();
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        gbConstraints.gridx = col;
        gbConstraints.gridy = row;
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.gridheight = GridBagConstraints.REMAINDER;
        gbConstraints.fill = GridBagConstraints.BOTH;
        gbConstraints.insets = new Insets(15, 0, 0, 0);
        gbConstraints.weightx = 0.0;
        gbConstraints.weighty = 0.1;
        gbLayout.setConstraints(filler, gbConstraints);
        contentPanel.add(filler);

        // add to this panel
        add(contentPanel, CheckOptionsPanel.labels[2]);

        // The page starts out ready because all three boxes begin selected.
        ready = true;
        ready = true;
    }

    /**
     * Update the page state from the selected options.
     */
    @Override
    public void refresh() {
        // Read before the rule is applied, so a non-null array blocks readiness even when options
        // are selected.
        Settings[] runnable = AppContext.getSettingsArray();
        // The button bar is updated both before and after the recompute.
        ToolsDialog.getControls(owner).update();
        // At least one option must be selected, and no settings may be active
        if (autoBackup.isSelected() || autoUpdate.isSelected() || autoIndex.isSelected()) {
            ready = true;
            // Example: with only the third box selected and a null array, ready is true; with the
            // same selection and a non-null array, it is false.
            if (runnable != null) {
                ready = false;
            }
        } else {
            ready = false;
        }
        // The second option is only available for collection format 1
        if (AppContext.getDatabase().getMode() != 1) {
            // The box is both cleared and disabled, so the user cannot turn the option back on in
            // any other mode.
            autoUpdate.setSelected(false);
            autoUpdate.setEnabled(false);
        }
        ToolsDialog.getControls(owner).update();
    }

    /**
     * When respond is false, returns true at once and skips all checks and storage. Otherwise each
     * selected option's target path is checked in turn; the first match reports an error to the
     * owner and returns false with nothing stored.
     */
    @Override
    public boolean apply(boolean respond) {
        if (!respond) {
            return true;
        }
        // Reject a target path that lies under the data path
        if (autoBackup.isSelected()) {
            // The test below is a case-insensitive prefix match, so a target equal to the data
            // directory is rejected as well.
            String path = Settings.getDataDirectory();
            String backupPath = FileUtils.joinPath((String) getSettings().get(CheckOptionsPanel.labels[11]), CheckOptionsPanel.labels[14]);
            // Example: with a data directory of C:\Data, a backupPath beginning c:\data\ is
            // rejected after lowercasing, while one beginning D:\ passes.
            if (backupPath.toLowerCase().startsWith(path.toLowerCase())) {
                Dialogs.reportError(owner, null, Settings.getInstance().getString(CheckOptionsPanel.labels[20]),
                        Settings.getInstance().getString(CheckOptionsPanel.labels[4]));
                return false;
            }
        }
        // Reject a target path that lies under the collection path
        if (autoUpdate.isSelected()) {
            // The second and third checks build the same target from the same settings key and
            // differ only in the directory they compare against.
            String collectionPath = AppContext.getDatabase().getPath();
            String zipPath = (String) getSettings().get(CheckOptionsPanel.labels[7]);
            String referencePath = FileUtils.joinPath(zipPath, CheckOptionsPanel.labels[9]);
            if (referencePath.toLowerCase().startsWith(collectionPath.toLowerCase())) {
                Dialogs.reportError(owner, null, Settings.getInstance().getString(CheckOptionsPanel.labels[17]), Settings.getInstance().getString(CheckOptionsPanel.labels[0]));
                return false;
            }
        }
        // Reject a target path that lies under the program path
        if (autoIndex.isSelected()) {
            AppContext.getDatabase().getPath();
            String zipPath = (String) getSettings().get(CheckOptionsPanel.labels[7]);
            String referencePath = FileUtils.joinPath(zipPath, CheckOptionsPanel.labels[9]);
            // Compared against the program's install directory.
            if (referencePath.toLowerCase().startsWith(Settings.getInstallDirectory().toLowerCase())) {
                Dialogs.reportError(owner, null, Settings.getInstance().getString(CheckOptionsPanel.labels[16]), Settings.getInstance().getString(CheckOptionsPanel.labels[0]));
                return false;
            }
        }
        // Store the selected options
        getSettings().put(CheckOptionsPanel.labels[3], new Boolean(autoBackup.isSelected()));
        getSettings().put(CheckOptionsPanel.labels[1], new Boolean(autoUpdate.isSelected()));
        getSettings().put(CheckOptionsPanel.labels[8], new Boolean(autoIndex.isSelected()));
        // Reached only after every selected option has passed its check; a fixed value from the
        // table is stored under a fourth key next to the three flags.
        getSettings().put(CheckOptionsPanel.labels[21], CheckOptionsPanel.labels[15]);
        return true;
    }

    /**
     * The title comes straight from the table, not through the Settings lookup used for the
     * base-class texts.
     */
    @Override
    public String getTitle() {
        return CheckOptionsPanel.labels[12];
    }

    /**
     * Applies the same readiness rule as refresh on each check box toggle, but leaves the second
     * box's enabled state alone, then updates the button bar once.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        Settings[] runnable = AppContext.getSettingsArray();
        // At least one option must be selected, and no settings may be active
        if (autoBackup.isSelected() || autoUpdate.isSelected() || autoIndex.isSelected()) {
            ready = true;
            if (runnable != null) {
                ready = false;
            }
        } else {
            ready = false;
        }
        ToolsDialog.getControls(owner).update();
    }
}
