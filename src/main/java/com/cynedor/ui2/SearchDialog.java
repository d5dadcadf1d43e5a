/*
 * Builds the search dialog: the constructor sizes and centers the window, creates a TabbedPane
 * controller, adds five pages to it in a fixed order, then lays out the tabs and places the
 * controller above the WizardButtons row. Each page receives the dialog itself, and the static
 * getControls accessor lets pages reach the shared buttons. The dialog also acts as a
 * FilenameFilter. All title, key and tab texts come from a strings table that a static initializer
 * fills by unmasking packed runs before any instance is built.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.state.TabbedPane;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;

/**
 * Search dialog.
 */
public class SearchDialog extends ControlledDialog implements FilenameFilter {
    protected LocationPage searchTab;
    protected OutputPathPanel historyTab;
    protected OptionsPage optionsTab;
    protected ProgressPage advancedTab;
    protected BookmarksTab bookmarksTab;
    protected RangeProgressBar statusBar;

    protected String folderPath = null;

    /** The Back, Next, Finish and Cancel buttons under the pages. */
    protected WizardButtons controls;

    /**
     * Constructor
     *
     * @param window main window
     */
    public SearchDialog(MainWindow window) {
        super(window, Settings.getInstance().getString(strings[9]), true);
        centerOnScreen(resources.getDimension(strings[3], new Dimension(550, 450)));
        // The controller must exist before WizardButtons is built, since the buttons are given it;
        // the addTab calls below fix the page order.
        controller = new TabbedPane(SearchDialog.this, strings[2]);
        controls = new WizardButtons(this, controller);
        searchTab = new LocationPage(SearchDialog.this);
        controller.addTab(strings[5], searchTab);
        historyTab = new OutputPathPanel(SearchDialog.this);
        controller.addTab(strings[7], historyTab);
        optionsTab = new OptionsPage(SearchDialog.this);
        controller.addTab(strings[1], optionsTab);
        advancedTab = new ProgressPage(SearchDialog.this);
        controller.addTab(strings[4], advancedTab);
        bookmarksTab = new BookmarksTab(SearchDialog.this);
        controller.addTab(strings[6], bookmarksTab);
        // Called only after all five pages have been added.
        controller.layoutTabs();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(strings[8], controller);
        getContentPane().add(controls, BorderLayout.SOUTH);
        controls.update();
    }

    /** @return the wizard buttons the pages update */
    static WizardButtons getControls(SearchDialog dialog) {
        return dialog.controls;
    }

    private SearchDialog getThis() {
        return this;
    }


    /**
     * @see FilenameFilter#accept
     */
    @Override
    public boolean accept(File dir, String name) {
        // Matches the text anywhere in the name, not only as a suffix; dir is not consulted.
        if (name.indexOf(strings[0]) != -1) {
            return true;
        }
        return false;
    }


    public String getFolderPath() {
        return folderPath;
    }

    private static final int[] MASK = {101, 59, 23, 78, 5, 113, 94};

    private static final String[] strings = new String[10];

    static {
        // The first run starts at index 0 and returns the next free index, where the second run
        // begins, so the two runs fill the table back to back.
        int next = unpack("", 5, 21, 0);
        unpack("", 6, 119, next);
    }

    /**
     * Unmasks a run of length-prefixed strings into {@link #strings}, starting at the given index.
     * The length of the first string is passed in. Returns the next free index.
     */
    private static int unpack(String packed, int firstLength, int seed, int index) {
        // Each string after the first is preceded by one char holding its length, and the first
        // length is passed in. Example: firstLength 2 and packed "ab" + (char) 3 + "cde" yields
        // two entries, from "ab" then "cde", each unmasked.
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                // The key for char n is seed XOR MASK[n % 7]; n restarts at 0 for each string.
                // With seed 21 and n = 0, the key is 21 ^ 101 = 112.
                chars[n] = (char) (chars[n] ^ (seed ^ MASK[n % 7]));
            }
            strings[index++] = new String(chars).intern();
            pos += length;
            // Ends once pos reaches the end of packed; otherwise the next char is read as the
            // length of the following string.
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
}
