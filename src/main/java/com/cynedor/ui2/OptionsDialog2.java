/*
 * Modal dialog that shows five pages in a tabbed controller with a wizard button bar beneath,
 * taking its title, tab names and resource keys from a string table decoded in a static
 * initializer. The constructor creates the controller first, then the buttons bound to it, then
 * the pages, each given this dialog as owner. It lays out the tabs before adding the controller
 * and buttons to the content pane. Static accessors let the pages reach the buttons, a backup-path
 * builder and one page's title label.
 */
package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.state.TabbedPane;
import com.cynedor.util.Settings;

public class OptionsDialog2 extends ControlledDialog {
    /**
     * Nine entries, filled once by the static initializer and read by fixed index in the
     * constructor.
     */
    private static final String[] labels;

    static {
        String[] decoded = new String[9];
        int count = 0;
        // Each block holds length-prefixed segments that are XOR-decoded in turn
        String encodedStrings = "";
        int encodedLength = encodedStrings.length();
        // The first segment is 3 characters long; each later length is the char value of the
        // character after the previous segment.
        int segmentLength = 3;
        // Starts at -1 because each pass increments pos first, which skips the length character.
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            String encoded = encodedStrings.substring(pos, pos + segmentLength);
            {
                char[] chars = encoded.toCharArray();
                // Both blocks use the same key; at index 0 the effective mask is 123 ^ 31 = 100.
                int key = 123;
                int i = 0;
                do {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 31;
                            break;
                        case 1:
                            mask = 79;
                            break;
                        case 2:
                            mask = 119;
                            break;
                        case 3:
                            mask = 114;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 108;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                decoded[count++] = new String(chars).intern();
            }
            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encodedStrings.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            encodedStrings = "";
            encodedLength = encodedStrings.length();
            // The second block starts with a 6-character segment, and the loop ends once that
            // block is used up.
            segmentLength = 6;
            pos = -1;
        }
        labels = decoded;
    }

    // Dialog pages and components
    protected ProfileInfoPage generalTab;
    protected PathPage storageTab;
    protected TitleLabelHolder networkTab;
    protected WorkerDialog fontTab;
    protected CacheInfoPanel colorTab;
    protected RangeProgressBar shortcutsTab;
    protected FileChooser statusTab;

    /**
     * Set to false at the end of construction and reported by isModified.
     */
    protected boolean modified;
    /** The Back, Next, Finish and Cancel buttons under the pages. */
    protected WizardButtons controls;
    protected int retryCount;
    protected int pageSize;
    protected int rowCount;

    public OptionsDialog2() {
        super(AppContext.getCurrent(), Settings.getInstance().getString(OptionsDialog2.labels[1]), true);

        // The size is read from resources under a table key with a default of 550 by 450, and the
        // dialog is centered at that size.
        centerOnScreen(resources.getDimension(OptionsDialog2.labels[6], new Dimension(550, 450)));

        // Create the tabbed pane and add the pages
        controller = new TabbedPane(this, OptionsDialog2.labels[2]);
        // Created right after the controller because the buttons are bound to it.
        controls = new WizardButtons(this, controller);

        generalTab = new ProfileInfoPage(this);
        controller.addTab(OptionsDialog2.labels[3], generalTab);

        storageTab = new PathPage(this);
        controller.addTab(OptionsDialog2.labels[5], storageTab);

        networkTab = new TitleLabelHolder(this);
        controller.addTab(OptionsDialog2.labels[7], networkTab);

        fontTab = new WorkerDialog(this);
        controller.addTab(OptionsDialog2.labels[0], fontTab);

        colorTab = new CacheInfoPanel(this);
        controller.addTab(OptionsDialog2.labels[8], colorTab);

        // Called once, after all five tabs have been added.
        controller.layoutTabs();

        // Add the tabs to the dialog
        getContentPane().setLayout(new BorderLayout());
        // The controller is added with a constraint string from the table rather than a
        // BorderLayout constant.
        getContentPane().add(OptionsDialog2.labels[4], controller);
        getContentPane().add(controls, BorderLayout.SOUTH);
        controls.update();

        // Initially, the dialog is not modified
        modified = false;
    }

    public boolean isModified() {
        return modified;
    }

    /** @return the wizard buttons the pages update */
    static WizardButtons getControls(OptionsDialog2 dialog) {
        // Static so the pages can reach this dialog's buttons through the dialog they are given.
        return dialog.controls;
    }

    /** @return the path of a copy of the database, for the given name */
    static String buildBackupPath(OptionsDialog2 dialog, String name) {
        return dialog.buildBackupPath(name);
    }

    /** @return the title label of the summary page */
    static javax.swing.JLabel getTitleLabel(OptionsDialog2 dialog) {
        // Delegates to a static accessor on the page type and reads from the page held in
        // networkTab.
        return TitleLabelHolder.getTitleLabel(dialog.networkTab);
    }

    /**
     * Keeps the parent directory and trims the file name at the first match of one search text. It
     * appends a type name derived from the database's column count, trims at the last match of
     * another text and resolves the result to an absolute path. When name has no parent, the new
     * File takes the file name alone, relative to the working directory.
     */
    private String buildBackupPath(String name) {
        File file = new File(name);
        String parent = file.getParent();
        String filename = file.getName();
        int index = filename.indexOf("");
        if (index != -1) {
            filename = filename.substring(0, index);
        }
        filename += "" + FileChooser.typeName(AppContext.getDatabase().getColumnCount());
        int lastIndex = (filename).lastIndexOf("");
        if (lastIndex != -1) {
            filename = filename.substring(0, lastIndex);
        }
        return new File(parent, filename).getAbsolutePath();
    }
    private OptionsDialog2 asDialog() {
        return this;
    }
}
