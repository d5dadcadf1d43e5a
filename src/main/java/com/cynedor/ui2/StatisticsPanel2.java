/*
 * Builds a statistics page for a StatisticsDialog: a GridBagLayout grid of four caption/value
 * label pairs, a caption-less label, and a button whose press calls AppLog.openLogDirectory.
 * refresh copies the model size into the dialog's itemCount and writes it, with the dialog's
 * totalSize, totalPages and totalWords, into the value labels. apply writes page settings, the
 * dialog location and the window size back into the shared Settings. Keys and caption texts come
 * from a strings table that a static initializer fills before any panel is built.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Statistics panel
 *
 */
class StatisticsPanel2 extends BasePanel implements ActionListener {
    private LocalizedLabel countLabel,
            sizeLabel,
            pagesLabel,
            wordsLabel;
    private ActionButton clearButton;
    final StatisticsDialog dialog;

    /**
     * Constructor
     *
     * @param d parent dialog
     */
    StatisticsPanel2(StatisticsDialog d) {
        // Both BasePanel arguments are Settings lookups keyed from the strings table.
        super(Settings.getInstance().getString(strings[6]), Settings.getInstance().getString(strings[8]));
        dialog = d;
        GridBagLayout grid = new GridBagLayout();
        // One GridBagConstraints object is reused for every component; setConstraints stores a
        // copy, so later edits to c do not move components already placed.
        GridBagConstraints c = new GridBagConstraints();
        int row = 0;
        int inset = 10;

        // The braces only scope textComponent; row advances after each caption/value pair, so the
        // four pairs occupy grid rows 0 to 3.
        JPanel countPanel = new JPanel(grid); {
            LocalizedLabel textComponent = new LocalizedLabel(strings[13]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 0, inset);
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(textComponent, c);
            countPanel.add(textComponent);

            countLabel = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            // The value column gets a 50-pixel left inset to space it from its caption; the right
            // inset of 10 comes from inset.
            c.insets = new Insets(0, 50, 0, inset);
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(countLabel, c);
            countPanel.add(countLabel);
            ++row;

            textComponent = new LocalizedLabel(strings[10]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            // Rows after the first get a 5-pixel top inset, so the first pair sits flush at the
            // top.
            c.insets = new Insets(5, 0, 0, inset);
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(textComponent, c);
            countPanel.add(textComponent);

            sizeLabel = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(5, 50, 0, inset);
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(sizeLabel, c);
            countPanel.add(sizeLabel);
            ++row;

            textComponent = new LocalizedLabel(strings[9]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(5, 0, 0, inset);
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(textComponent, c);
            countPanel.add(textComponent);

            pagesLabel = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(5, 50, 0, inset);
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(pagesLabel, c);
            countPanel.add(pagesLabel);
            ++row;


            textComponent = new LocalizedLabel(strings[15]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(5, 0, 0, inset);
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(textComponent, c);
            countPanel.add(textComponent);

            wordsLabel = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(5, 50, 0, inset);
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(wordsLabel, c);
            countPanel.add(wordsLabel);
            ++row;

            // This label on row 4 keeps the insets of the previous pair, (5, 50, 0, 10), because
            // c.insets is not reset in this block.
            textComponent = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(textComponent, c);
            countPanel.add(textComponent);
            ++row;

            // The button spans both columns (gridwidth 2) on row 5, centered, with a 20-pixel top
            // gap.
            clearButton = new ActionButton(Settings.getInstance().getString(strings[5]));
            clearButton.addActionListener(StatisticsPanel2.this);
            c.anchor = GridBagConstraints.CENTER;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 2;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(20, 0, 0, 0);
            c.weightx = 0;
            c.weighty = 0;
            grid.setConstraints(clearButton, c);
            countPanel.add(clearButton);
        }
        add(strings[7], countPanel);
        // Seeds an empty string under one strings key in the page settings map.
        getSettings().put(strings[12], "");
    }


    /**
     * Refresh the page.
     */
    @Override
    public void refresh() {
        // itemCount is recomputed from the handler's model on every refresh, while the three
        // totals are shown as the dialog holds them; the + "" turns each number into its decimal
        // text.
        dialog.itemCount = dialog.handler.getModel().getSize();
        countLabel.setText(dialog.itemCount + "");
        sizeLabel.setText(dialog.totalSize + "");
        pagesLabel.setText(dialog.totalPages + "");
        wordsLabel.setText(dialog.totalWords + "");
    }

    /**
     * Get the page title.
     */
    @Override
    public String getTitle() {
        return strings[1];
    }

    /**
     * Save the settings of this page.
     *
     * @return always true
     */
    @Override
    public boolean apply(boolean forward) {
        // Requires the page settings entry under this key to hold an Integer, which is stored as
        // an int setting.
        Settings.getInstance().setInt(strings[11], ((Integer) getSettings().get(strings[0])).intValue());
        // The location path is saved only when the dialog has a location.
        if (dialog.location!=null)
            Settings.getInstance().setString(strings[14], dialog.location.getPath());
        // This Boolean entry is optional; when it is absent the stored setting is left unchanged.
        Boolean changes = (Boolean) getSettings().get(strings[2]);
        if (changes != null)
            Settings.getInstance().setBoolean(strings[4], changes.booleanValue());
        // The window size is saved on every apply; the forward flag is not consulted anywhere in
        // this method.
        Settings.getInstance().setDimension(strings[3], dialog.getWindow().getSize());
        return true;
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        // Only presses from clearButton are handled; other sources are ignored. The cast does not
        // affect the reference comparison.
        if ((Component) event.getSource() == clearButton) {
            AppLog.openLogDirectory();
        } 
    }

    private static final int[] MASK = {91, 101, 40, 44, 64, 41, 113};

    private static final String[] strings = new String[16];

    static {
        // The first run starts at index 0 and returns the next free index, where the second run
        // begins.
        int next = unpack("", 6, 80, 0);
        unpack("", 16, 125, next);
    }

    /**
     * Unmasks a run of length-prefixed strings into {@link #strings}, starting at the given index.
     * The length of the first string is passed in. Returns the next free index.
     */
    private static int unpack(String packed, int firstLength, int seed, int index) {
        // The first string's length comes from firstLength; each later string is preceded by one
        // char giving its length.
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                // The key for char n is seed XOR MASK[n % 7], restarting at n = 0 for each string.
                // With seed 80 and n = 0, the key is 80 ^ 91 = 11.
                chars[n] = (char) (chars[n] ^ (seed ^ MASK[n % 7]));
            }
            strings[index++] = new String(chars).intern();
            pos += length;
            // Ends once pos reaches the end of packed; otherwise the next char gives the following
            // string's length.
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
}
